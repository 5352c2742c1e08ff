package com.ixvovo.ucam.modules;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The white flash laid over the preview at capture: fills the rectangle given in window
 * coordinates with white.
 */
public class FlashView extends View {
    private final Paint mPaint = new Paint();
    private final Rect mDrawRect = new Rect();

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * The rectangle is in window coordinates (getGlobalVisibleRect); it is moved into this
     * view's own coordinates before drawing.
     */
    public void setDrawRect(Rect rect) {
        int[] location = new int[2];
        getLocationInWindow(location);
        mDrawRect.set(rect);
        mDrawRect.offset(-location[0], -location[1]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mDrawRect, mPaint);
    }
}
