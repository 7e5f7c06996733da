// Stand-in for the Cocos2d-x engine's activity: holds the GL view and runs GL tasks in order on one
// thread named "GLThread".
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Cocos2dxActivity extends Activity {
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "GLThread"));
    private static Context sContext;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        this.mGLSurfaceView = this.onCreateView();
        this.setContentView(this.mGLSurfaceView);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable task) {
        // Runs on one shared executor thread, not queued to the GL view's renderer as in
        // Cocos2d-x.
        sGLThread.execute(task);
    }
}
