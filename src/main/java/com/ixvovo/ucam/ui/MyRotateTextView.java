package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text turns against the device orientation so that it stays upright, turning
 * about the view's centre.
 */
public class MyRotateTextView extends TextView {
    private static final String TAG = "MyRotateTextView";

    private int mDegree;

    public MyRotateTextView(Context context) {
        super(context);
    }

    public MyRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The device orientation in degrees (0, 90, 180 or 270). */
    public void setOrientation(int orientation) {
        int degree = (360 - orientation % 360) % 360;
        if (degree != mDegree) {
            mDegree = degree;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.rotate(mDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
