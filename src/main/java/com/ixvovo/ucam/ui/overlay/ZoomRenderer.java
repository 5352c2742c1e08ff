package com.ixvovo.ucam.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ScaleGestureDetector;

/**
 * Zoom by pinch or by steps (the volume keys). It keeps the zoom index within 0..max of the
 * camera, tells its listener of each new index, and while zooming draws a ring whose size follows
 * the index, with the zoom ratio ("x1.5") upright for the device orientation.
 * A pinch moves the index by (scale factor - 1) x max: spreading the fingers to twice their
 * distance goes from no zoom to full zoom.
 */
public class ZoomRenderer extends OverlayRenderer implements ScaleGestureDetector.OnScaleGestureListener {
    private static final String TAG = "ZoomRenderer";

    /** Told when a zoom starts and ends, and of each new zoom index. */
    public interface OnZoomChangedListener {
        void onZoomStart();

        void onZoomEnd();

        void onZoomValueChanged(int index);
    }

    private OnZoomChangedListener mListener;
    private int mZoomMax;
    private int mZoomIndex;
    /** The index while pinching, kept as a fraction so that small scale steps add up. */
    private float mZoomPosition;
    /** The zoom ratio shown, in hundredths (150 = x1.5). */
    private int mZoomValue = 100;
    private int mRotation;
    private final float mMinRing;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ZoomRenderer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mMinRing = 40 * density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * density);
        mRingPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(20 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setVisible(false);
    }

    public void setOnZoomChangeListener(OnZoomChangedListener listener) {
        mListener = listener;
    }

    public void setZoomMax(int zoomMax) {
        mZoomMax = zoomMax;
    }

    /** The camera's current zoom index; the listener is not told. */
    public void setZoom(int index) {
        mZoomIndex = index;
        update();
    }

    /** The ratio to show, in hundredths (as Camera.Parameters.getZoomRatios gives it). */
    public void setZoomValue(int ratio) {
        mZoomValue = ratio;
        update();
    }

    /** For a camera without zoom: no range, and ratio x1.0. */
    public void resetZoomValue() {
        mZoomMax = 0;
        mZoomIndex = 0;
        mZoomValue = 100;
        update();
    }

    /** The device orientation the ratio text is kept upright for. */
    public void setRotation(int rotation) {
        mRotation = rotation;
        update();
    }

    public void onScaleBegin() {
        mZoomPosition = mZoomIndex;
        if (mListener != null) {
            mListener.onZoomStart();
        }
        setVisible(true);
    }

    /** Moves the zoom index by step, within the camera's range. */
    public void onScale(int step) {
        setIndex(mZoomIndex + step);
        mZoomPosition = mZoomIndex;
    }

    public void onScaleEnd() {
        setVisible(false);
        if (mListener != null) {
            mListener.onZoomEnd();
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        onScaleBegin();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mZoomPosition += (detector.getScaleFactor() - 1) * mZoomMax;
        mZoomPosition = Math.max(0, Math.min(mZoomMax, mZoomPosition));
        setIndex(Math.round(mZoomPosition));
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        onScaleEnd();
    }

    private void setIndex(int index) {
        index = Math.max(0, Math.min(mZoomMax, index));
        if (index != mZoomIndex) {
            mZoomIndex = index;
            if (mListener != null) {
                mListener.onZoomValueChanged(index);
            }
            update();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cx = (mLeft + mRight) / 2f;
        float cy = (mTop + mBottom) / 2f;
        float maxRing = Math.max(mMinRing, Math.min(mRight - mLeft, mBottom - mTop) / 2f - mMinRing / 4);
        float ring = mZoomMax > 0 ? mMinRing + (maxRing - mMinRing) * mZoomIndex / mZoomMax : mMinRing;
        canvas.drawCircle(cx, cy, mMinRing, mRingPaint);
        canvas.drawCircle(cx, cy, maxRing, mRingPaint);
        canvas.drawCircle(cx, cy, ring, mRingPaint);
        if (mZoomValue <= 0) {
            return;
        }
        String text = "x" + mZoomValue / 100 + "." + (mZoomValue / 10) % 10;
        canvas.save();
        canvas.rotate(-mRotation, cx, cy);
        canvas.drawText(text, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        canvas.restore();
    }
}
