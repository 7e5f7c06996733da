/*
 * After the normal measure, a portrait size is swapped so that width is the longer side: 1080x1920
 * becomes 1920x1080, while square and landscape sizes pass unchanged.
 */
package com.seltavan.africaglam.cocosextension;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * A GL view that is always laid out in landscape, also while the window is still in portrait.
 */
public class LandscapeGLSurfaceView extends Cocos2dxGLSurfaceView {
    public LandscapeGLSurfaceView(Context context) {
        super(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(this.getMeasuredWidth() < this.getMeasuredHeight()) {
            this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());
        }
    }
}
