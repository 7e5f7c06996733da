/*
 * Creates its Handler on its own thread once the looper is prepared, then counts down the caller's
 * latch; until then getHandler returns null.
 */
package com.seltavan.africaglam;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;

/**
 * A looper thread whose handler exists once its looper runs; the latch is then counted down.
 */
public class BackgroundThread extends HandlerThread {
    private final CountDownLatch mLatch;
    /**
     * Volatile so that callers woken by the latch see the handler.
     */
    private volatile Handler mHandler;

    public BackgroundThread(String name, CountDownLatch latch) {
        super(name);
        this.mLatch = latch;
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    protected void onLooperPrepared() {
        this.mHandler = new Handler(this.getLooper());
        this.mLatch.countDown();
    }
}
