/*
 * Draws the swatches as squares in a column at the right edge, vertically centred, with a white
 * frame inside the selected one. A touch is mapped from its y position to a swatch index, and only
 * ACTION_UP inside the column changes the pick and reports it. Swatch size is the smaller of an
 * eighth of the width and the height over seven plus two, so the column always leaves a margin. A
 * listener receives the current colour as soon as it registers.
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
 * Colour picker of the single-colour effect: a column of swatches at the right edge; tapping one
 * hands its colour (red, green, blue from 0 to 1) to the listener. Touches elsewhere pass through.
 */
public class SingleColorView extends View {

    public interface OnColorPickedListener {
        void onColorPicked(float[] rgb);
    }

    /**
     * Order gives each colour its index; index 0, red, is the first pick.
     */
    private static final int[] COLORS = {
            Color.RED, 0xffff8000, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xff9020ff
    };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorPickedListener mListener;
    private int mPicked = 0;

    public SingleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(4f);
        mFramePaint.setColor(Color.WHITE);
    }

    public void setOnColorPickedListener(OnColorPickedListener listener) {
        mListener = listener;
        // Reports the current colour at once so the receiver starts in step; the listener must not
        // be null here.
        listener.onColorPicked(toRgb(COLORS[mPicked]));
    }

    private float swatchSize() {
        // For a 1080x1920 view, min(1080/8 = 135, 1920/9 = 213.3) gives 135 px swatches.
        return Math.min(getWidth() / 8f, getHeight() / (float) (COLORS.length + 2));
    }

    private float top() {
        // Centres the column: (1920 - 135*7)/2 = 487.5 in that example.
        return (getHeight() - swatchSize() * COLORS.length) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float size = swatchSize();
        float left = getWidth() - size;
        // floor keeps a touch just above the column negative: (480 - 487.5)/135 floors to -1,
        // where a cast would give 0; y = 700 gives 1.57, so index 1, orange.
        int index = (int) Math.floor((event.getY() - top()) / size);
        // Returning false lets the touch reach views underneath; size is 0 before layout.
        if (size <= 0 || event.getX() < left || index < 0 || index >= COLORS.length) {
            return false;
        }
        // DOWN and MOVE inside a swatch are accepted so the gesture keeps coming, but only UP
        // picks.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mPicked = index;
            invalidate();
            if (mListener != null) {
                mListener.onColorPicked(toRgb(COLORS[index]));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = swatchSize();
        float left = getWidth() - size;
        for (int i = 0; i < COLORS.length; i++) {
            float y = top() + i * size;
            mPaint.setColor(COLORS[i]);
            canvas.drawRect(left, y, left + size, y + size, mPaint);
            if (i == mPicked) {
                // Inset by 2 px, half the 4 px stroke, so the frame stays inside its swatch.
                canvas.drawRect(left + 2, y + 2, left + size - 2, y + size - 2, mFramePaint);
            }
        }
    }

    private static float[] toRgb(int color) {
        // Scales each channel to 0..1, e.g. 0xffff8000 gives 1, 128/255 ≈ 0.502 and 0.
        return new float[] {Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f};
    }
}
