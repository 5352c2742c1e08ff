/*
 * Keeps the circle's centre as fractions of the view, clamped to 0..1, and a radius that is a
 * fraction of the width. Every touch event, down, move or up, moves the centre under the finger,
 * redraws and reports it, and onDraw scales the fractions back to pixels.
 */
package com.ixvovo.ucam.modules.magiclens.glprocess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circle over the preview for the warp and blur effects: a drag moves its centre, and the
 * listener gets centre and radius as fractions of the view's width and height.
 */
public class TouchView extends View {

    public interface OnTouchCircleListener {
        void onTouchCircle(float x, float y, float radius);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchCircleListener mListener;
    private float mX = 0.5f;
    private float mY = 0.5f;
    /**
     * No code shown changes the radius; on a 1080-wide view it draws as 324 px.
     */
    private float mRadius = 0.3f;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f);
        mPaint.setColor(Color.WHITE);
    }

    public void setOnTouchCircleListener(OnTouchCircleListener listener) {
        mListener = listener;
        listener.onTouchCircle(mX, mY, mRadius);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the sizes are 0 and would divide by zero, so the touch is refused.
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // A drag past the edge is clamped: x = 1200 on a 1080-wide view gives 1.11, stored as 1.
        mX = Math.min(1f, Math.max(0f, event.getX() / getWidth()));
        mY = Math.min(1f, Math.max(0f, event.getY() / getHeight()));
        invalidate();
        if (mListener != null) {
            mListener.onTouchCircle(mX, mY, mRadius);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mX * getWidth(), mY * getHeight(), mRadius * getWidth(), mPaint);
    }
}
