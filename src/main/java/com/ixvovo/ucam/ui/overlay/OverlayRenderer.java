package com.ixvovo.ucam.ui.overlay;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Something a RenderOverlay draws over the preview, inside the bounds the overlay lays it out in.
 * It draws only while visible; a renderer that handles touch is handed the overlay's touches.
 */
public abstract class OverlayRenderer {
    private static final String TAG = "OverlayRenderer";

    /** The overlay this renderer is on, or null before it is added. */
    protected RenderOverlay mOverlay;
    protected int mLeft, mTop, mRight, mBottom;
    private boolean mVisible = true;

    public void setVisible(boolean visible) {
        mVisible = visible;
        update();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public abstract void onDraw(Canvas canvas);

    public void layout(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public boolean handlesTouch() {
        return false;
    }

    /** A touch on the overlay; true if this renderer used it. */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void draw(Canvas canvas) {
        if (mVisible) {
            onDraw(canvas);
        }
    }

    /** Redraws the overlay this renderer is on. */
    protected void update() {
        if (mOverlay != null) {
            mOverlay.invalidate();
        }
    }
}
