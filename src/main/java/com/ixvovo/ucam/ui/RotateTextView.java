/*
 * Draws one line of white, horizontally centered text on a canvas rotated by a stored angle, on
 * top of whatever the TextView itself draws. setDegree stores the angle, the text's anchor point
 * and the size that onMeasure reports. setRotateText stores the string, which onDraw then fits to
 * 330 px by shrinking the font and, if that is not enough, cutting it with an ellipsis. Neither
 * setter triggers a redraw or relayout itself.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;

public class RotateTextView extends TextView {

    private String mRotateText;
    private int mTextViewX;
    private int mTextViewY;
    private Paint mTextPaint;
    private int mOrientation;
    private int mTextviewWidth;
    private int mTextviewHeight;
    private static final int VIEW_MAX_WIDTH = 330;
    private Context mContext;

    public RotateTextView(Context context) {
        super(context);
        mOrientation = 0 ;
        mContext = context;
        initRoteteTextView();
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        mOrientation = 0;
        mContext = context;
        initRoteteTextView();
    }
    public RotateTextView(Context context, AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        mOrientation = 0;
        mContext = context;
        initRoteteTextView();
    }

    public void initRoteteTextView() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(
                (int)mContext.getResources().getDimension(R.dimen.mode_hint_text_size));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Align.CENTER);
    }
    public void setDegree(int orientation, int textViewX, int textViewY, int textviewWidth,
            int textviewHeight) {
        mOrientation = orientation;
        mTextViewX = textViewX;
        mTextViewY = textViewY;
        mTextviewWidth = textviewWidth;
        mTextviewHeight = textviewHeight;
    }

    public void setRotateText(String text) {
        mRotateText = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width check uses mTextPaint at the normal size, so a shorter text set later is drawn
        // at the normal size again. The smaller size is only tried when that width exceeds 330 px.
        mTextPaint.setTextSize((int)mContext.getResources().getDimension(R.dimen.mode_hint_text_size));
        float strWidth = mTextPaint.measureText(mRotateText);
        if (strWidth > VIEW_MAX_WIDTH) {
            // Text too wide: use the smaller font size, and ellipsize if it still doesn't fit.
           mTextPaint.setTextSize((int)mContext.getResources()
                    .getDimension(R.dimen.mode_hint_text_size_small));
           float newWidth =mTextPaint.measureText(mRotateText);
           if (newWidth > VIEW_MAX_WIDTH) {
               float ellipWidth = mTextPaint.measureText("…");
               // Estimates the cut point by treating every character as equally wide, so the kept
               // share of the length is the room left after the ellipsis divided by the full
               // width. Example: 20 chars measuring 400 px with a 10 px ellipsis give 20 * 320 /
               // 400 = 16, so 16 chars plus "…" are drawn.
               int index = (int) (mRotateText.length() * (VIEW_MAX_WIDTH - ellipWidth) / newWidth);
               // The field itself is replaced, so later draws start from the shortened string
               // rather than the text given to setRotateText.
               mRotateText = mRotateText.substring(0, index) + "…";
           }
        }

        // Rotates about the canvas origin, the view's top-left corner, so mTextViewX and
        // mTextViewY are read in rotated coordinates; with Align.CENTER, x is the middle of the
        // text and y its baseline.
        canvas.rotate(-mOrientation);
        canvas.drawText(mRotateText,mTextViewX, mTextViewY, mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and uses only the size from setDegree, which stays 0
        // by 0 until that is called.
        setMeasuredDimension(mTextviewWidth, mTextviewHeight);
    }
}
