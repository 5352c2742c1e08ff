/*
 * Keeps a list of renderers, draws them over its children, lays each one out over the whole
 * overlay and passes touches on to them. addRenderer ignores duplicates and links the renderer
 * back to this view, so the renderer's update() redraws it. A renderer added before the first
 * layout gets a 0 x 0 area until onLayout runs.
 */
package com.ixvovo.ucam.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over the preview that the renderers (focus, zoom, grid) draw on, in the order they
 * were added. Each is laid out over the whole overlay; touches go to those that handle them.
 */
public class RenderOverlay extends FrameLayout {
    private static final String TAG = "RenderOverlay";

    private final List<OverlayRenderer> mRenderers = new ArrayList<OverlayRenderer>();

    public RenderOverlay(Context context) {
        this(context, null);
    }

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout marks itself as not drawing; clearing that flag lets this view draw its own
        // area.
        setWillNotDraw(false);
    }

    public void addRenderer(OverlayRenderer renderer) {
        if (mRenderers.contains(renderer)) {
            return;
        }
        mRenderers.add(renderer);
        renderer.mOverlay = this;
        renderer.layout(0, 0, getWidth(), getHeight());
        invalidate();
    }

    public void remove(OverlayRenderer renderer) {
        mRenderers.remove(renderer);
        // With the link cleared, the renderer's update no longer redraws this overlay.
        renderer.mOverlay = null;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (OverlayRenderer renderer : mRenderers) {
            // Bounds are relative to the overlay: one placed at (0, 100, 1080, 1540) lays each
            // renderer at (0, 0, 1080, 1440).
            renderer.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, then renderers in the order they were added, so later
        // renderers draw over earlier ones.
        super.dispatchDraw(canvas);
        for (OverlayRenderer renderer : mRenderers) {
            renderer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        for (OverlayRenderer renderer : mRenderers) {
            if (renderer.handlesTouch()) {
                // The non-short-circuit |= still calls each touch renderer after another has used
                // the event.
                handled |= renderer.onTouchEvent(event);
            }
        }
        return handled;
    }
}
