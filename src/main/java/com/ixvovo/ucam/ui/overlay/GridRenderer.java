/*
 * Draws evenly spaced lines across the bounds the overlay gives it; setMode picks the grid and
 * asks the overlay to redraw.
 */
package com.ixvovo.ucam.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Composition lines over the preview. Mode 0 draws none; mode n divides the preview into n + 2
 * equal columns and rows (1: thirds, 2: quarters).
 */
public class GridRenderer extends OverlayRenderer {
    private static final String TAG = "GridRenderer";

    private final Paint mPaint = new Paint();
    private int mMode;

    public GridRenderer(Context context) {
        // Semi-transparent white, one dp wide.
        mPaint.setColor(Color.argb(160, 255, 255, 255));
        mPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setMode(int mode) {
        mMode = mode;
        update();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mMode <= 0) {
            return;
        }
        // Mode 1 gives 3 parts, so i runs 1 and 2: lines at one third and two thirds of the width
        // and height. The outer edges are never drawn.
        int parts = mMode + 2;
        float w = mRight - mLeft;
        float h = mBottom - mTop;
        for (int i = 1; i < parts; i++) {
            float x = mLeft + w * i / parts;
            float y = mTop + h * i / parts;
            canvas.drawLine(x, mTop, x, mBottom, mPaint);
            canvas.drawLine(mLeft, y, mRight, y, mPaint);
        }
    }
}
