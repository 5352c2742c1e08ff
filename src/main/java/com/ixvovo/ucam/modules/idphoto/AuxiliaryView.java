/*
 * Draws the ID photo crop frame over the preview. Once setRect gives a frame, onDraw dims the four
 * bands around it and outlines it with a one-dp white stroke. It then stamps a cached L-shaped
 * mark at each corner by rotating the canvas about that corner. Before setRect is called nothing
 * is drawn. The mark's bitmap is built on first draw and kept until clearCornerBitmap frees it.
 */
package com.ixvovo.ucam.modules.idphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ID photo crop frame: the preview outside the frame is dimmed, the frame outlined, and an
 * L-shaped corner mark drawn at each corner.
 */
public class AuxiliaryView extends View {
    private final Paint mShadePaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mCornerSize;
    private Rect mRect;
    /** The top-left corner mark; the others are it turned. */
    private Bitmap mCornerBitmap;

    public AuxiliaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp in pixels, truncated; for example, density 1.5 gives 30.
        mCornerSize = (int) (20 * density);
        mShadePaint.setColor(0x99000000);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(density);
    }

    /** The frame, in this view's coordinates. */
    public void setRect(Rect rect) {
        // Copied, so later changes to the caller's Rect can't move the frame without a redraw.
        mRect = new Rect(rect);
        invalidate();
    }

    /** Frees the corner mark; it is made again at the next draw. */
    public void clearCornerBitmap() {
        if (mCornerBitmap != null) {
            mCornerBitmap.recycle();
            mCornerBitmap = null;
        }
    }

    private Bitmap cornerBitmap() {
        if (mCornerBitmap == null) {
            mCornerBitmap = Bitmap.createBitmap(mCornerSize, mCornerSize, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            // Arm thickness is a sixth of the mark, at least 2 px; a 30 px mark gets 5 px arms,
            // drawn as a top bar and a left bar meeting at the origin.
            int thick = Math.max(2, mCornerSize / 6);
            Canvas canvas = new Canvas(mCornerBitmap);
            canvas.drawRect(0, 0, mCornerSize, thick, paint);
            canvas.drawRect(0, 0, thick, mCornerSize, paint);
        }
        return mCornerBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRect == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Top and bottom bands span the full width, and the side bands only the height between
        // them, so no area is shaded twice.
        canvas.drawRect(0, 0, w, mRect.top, mShadePaint);
        canvas.drawRect(0, mRect.bottom, w, h, mShadePaint);
        canvas.drawRect(0, mRect.top, mRect.left, mRect.bottom, mShadePaint);
        canvas.drawRect(mRect.right, mRect.top, w, mRect.bottom, mShadePaint);
        canvas.drawRect(mRect, mLinePaint);

        Bitmap corner = cornerBitmap();
        int[][] corners = { { mRect.left, mRect.top }, { mRect.right, mRect.top },
                { mRect.right, mRect.bottom }, { mRect.left, mRect.bottom } };
        // Corner i is turned 90*i degrees clockwise about its point. The top-right mark's arms
        // then run left and down, and every mark's arms lie along the frame edges inside it.
        for (int i = 0; i < 4; i++) {
            // Save and restore keep each rotation to its own mark.
            canvas.save();
            canvas.rotate(90 * i, corners[i][0], corners[i][1]);
            canvas.drawBitmap(corner, corners[i][0], corners[i][1], null);
            canvas.restore();
        }
    }
}
