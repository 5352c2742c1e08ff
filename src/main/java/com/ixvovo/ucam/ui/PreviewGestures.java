package com.ixvovo.ucam.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.ui.overlay.RenderOverlay;
import com.ixvovo.ucam.ui.overlay.ZoomRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the touches on the preview into the camera's gestures: a tap goes to the module's
 * onSingleTapUp at the point on the RenderOverlay, and zoom goes to the ZoomRenderer, by pinch
 * (zoom type 2) or by sliding one finger up or down (zoom type 1; one step for each touch slop
 * of travel). A touch that starts on a touch receiver is that view's alone, except on
 * the force-focus view, which shares its touches with the tap.
 * dispatchTouch returns true when it used the event, and the activity then goes no further.
 */
public class PreviewGestures {
    private static final String TAG = "PreviewGestures";
    public static final int ZOOM_TYPE_SLIDE = 1;
    public static final int ZOOM_TYPE_PINCH = 2;

    private final CameraModule mModule;
    private final ZoomRenderer mZoom;
    private final ScaleGestureDetector mScale;
    private final int mSlop;
    private final List<View> mReceivers = new ArrayList<View>();
    private RenderOverlay mOverlay;
    private View mForceFocusView;
    private int mZoomType = ZOOM_TYPE_PINCH;
    private boolean mEnabled = true;

    /** The gesture under way: its first finger went down on a receiver, on the preview, ... */
    private boolean mReceiverOwns;
    private boolean mMoved;
    private boolean mZooming;
    private float mDownX, mDownY;

    public PreviewGestures(Context context, CameraModule module, ZoomRenderer zoom) {
        mModule = module;
        mZoom = zoom;
        mScale = new ScaleGestureDetector(context, zoom);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRenderOverlay(RenderOverlay overlay) {
        mOverlay = overlay;
    }

    public void setZoomType(int type) {
        mZoomType = type;
    }

    /** A view whose touches are its own; null is ignored. */
    public void addTouchReceiver(View view) {
        if (view != null) {
            mReceivers.add(view);
        }
    }

    public void clearTouchReceivers() {
        mReceivers.clear();
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /** A receiver whose taps still focus, or null. */
    public void setForceFocusView(View view) {
        mForceFocusView = view;
    }

    public boolean dispatchTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mReceiverOwns = onReceiver(event);
            mMoved = false;
            mZooming = false;
            mDownX = event.getRawX();
            mDownY = event.getRawY();
        }
        if (!mEnabled || mReceiverOwns || mOverlay == null) {
            return false;
        }
        boolean shared = mForceFocusView != null && inside(mForceFocusView, mDownX, mDownY);
        if (mZoomType == ZOOM_TYPE_PINCH) {
            mScale.onTouchEvent(event);
            if (mScale.isInProgress()) {
                mZooming = true;
            }
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            mMoved = true;
        } else if (action == MotionEvent.ACTION_MOVE && !mMoved) {
            mMoved = Math.abs(event.getRawX() - mDownX) > mSlop
                    || Math.abs(event.getRawY() - mDownY) > mSlop;
            if (mMoved && mZoomType == ZOOM_TYPE_SLIDE && event.getPointerCount() == 1
                    && Math.abs(event.getRawY() - mDownY) > Math.abs(event.getRawX() - mDownX)) {
                mZooming = true;
                mZoom.onScaleBegin();
                mDownY = event.getRawY();
            }
        } else if (action == MotionEvent.ACTION_MOVE && mZooming && mZoomType == ZOOM_TYPE_SLIDE) {
            int steps = (int) ((mDownY - event.getRawY()) / mSlop);
            if (steps != 0) {
                mZoom.onScale(steps);
                mDownY -= steps * mSlop;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mZooming && mZoomType == ZOOM_TYPE_SLIDE) {
                mZoom.onScaleEnd();
                return !shared;
            }
            if (action == MotionEvent.ACTION_UP && !mMoved && !mZooming) {
                int[] origin = new int[2];
                mOverlay.getLocationOnScreen(origin);
                boolean used = mModule.onSingleTapUp(mOverlay, (int) event.getRawX() - origin[0],
                        (int) event.getRawY() - origin[1]);
                return used && !shared;
            }
        }
        return mZooming && !shared;
    }

    private boolean onReceiver(MotionEvent event) {
        for (View view : mReceivers) {
            if (view != mForceFocusView && view.isShown()
                    && inside(view, event.getRawX(), event.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private static boolean inside(View view, float rawX, float rawY) {
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        return rawX >= origin[0] && rawX < origin[0] + view.getWidth()
                && rawY >= origin[1] && rawY < origin[1] + view.getHeight();
    }
}
