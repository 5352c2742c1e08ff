/*
 * Draws a camera focus indicator as two rings of four arcs and runs a small state machine.
 * showStart sets the focusing state; showSuccess or showFail move a focusing indicator to
 * finishing with a green or red color and post mDisappear for one second later, which hides it and
 * returns it to idle. onDraw paints only while not idle, and during finishing each draw turns the
 * rings further, up to 60 degrees. The center is the point from setFocus, or the layout center
 * while that point is -1.
 */
package com.ixvovo.ucam.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.ixvovo.ucam.ui.FocusIndicator;
import com.ixvovo.ucam.utils.UiUtils;

/**
 * A class implements the focus indicator.
 * 
 */
public class FocusRenderer extends OverlayRenderer implements FocusIndicator {
    private static final float ROTATEDEGRESS = 60;
    private static final float PERDEGRESS = 10;


    // Focus indicator states
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHING = 2;
    private int mFocusX = -1;
    private int mFocusY = -1;
    volatile private int mState;
    // Hides the indicator and resets its state after showing success /
    // failure.
    private Runnable mDisappear = new Runnable() {
        public void run() {
            setVisible(false);
            mState = STATE_IDLE;
            mFocused = false;
            mIndex = 1;
        }
    };
    private Paint mFocusPaint;
    private int mSuccessColor;
    private int mFailColor;

    private int mFocusWidth, mFocusHeight;
    private int mCenterX, mCenterY;

    private boolean mFocused;
    private int mTouchOffset;

    private int mIndex =1;

    private boolean mBlockFocus;
    private int mInnerStroke,mOuterStroke;
    private volatile boolean mFocusCancelled;

    public FocusRenderer(Context context) {
        init(context);
    }

    private void init(Context context) {
        setVisible(false);
        mFocusPaint = new Paint();
        mFocusPaint.setAntiAlias(true);
        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setColor(Color.WHITE);
        mSuccessColor = Color.GREEN;
        mFailColor = Color.RED;
        mState = STATE_IDLE;
        mBlockFocus = false;

        context.getResources();

        // The indicator size is an eighth of the screen width, and only mFocusWidth feeds the
        // drawing. Example: a 1080 px screen gives 135.
        mFocusWidth = UiUtils.screenWidth()/8;
        mFocusHeight = UiUtils.screenWidth()/8;
        mInnerStroke = 1;
        mOuterStroke = 4;
        if (UiUtils.screenDensity() == 1.5f) {
            mOuterStroke = 2;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mState != STATE_IDLE) {
            drawFocus(canvas);
        }
    }

    @Override
    public void showStart() {
        // cancel "Focus Finished Aniamtion"
        cancelFocus();
        mState = STATE_FOCUSING;
        setVisible(true);

        mOverlay.removeCallbacks(mDisappear);
    }

    @Override
    public void showSuccess(boolean timeout) {
        // A result that arrives while not focusing, for example after clear or after a first
        // result, is ignored.
        if (mState == STATE_FOCUSING) {
            mState = STATE_FINISHING;
            mFocused = true;
            setVisible(true);

            mOverlay.postDelayed(mDisappear, 1000);

        }
    }

    @Override
    public void showFail(boolean timeout) {
        if (mState == STATE_FOCUSING) {
            mState = STATE_FINISHING;
            mFocused = false;
            setVisible(true);
            mOverlay.postDelayed(mDisappear, 1000);
        }
    }

    @Override
    public void clear() {
        cancelFocus();
        mOverlay.post(mDisappear);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        mCenterX = (right - left) / 2;
        mCenterY = (bottom - top) / 2;
    }

    @Override
    public boolean handlesTouch() {
        return true;
    }

    /**
     * Drops a pending mDisappear and returns to idle without hiding, leaving the caller to set the
     * next state; mIndex is not reset here.
     */
    private void cancelFocus() 
    {
        mFocusCancelled = true;
        mOverlay.removeCallbacks(mDisappear);
        mFocusCancelled = false;
        mFocused = false;
        mState = STATE_IDLE;
    }

    /**
     * Returns mIndex * 10 and then increments mIndex, capped at 60. The first finishing draws give
     * 10, 20 and 30 degrees, and from the sixth draw on the value stays 60 until mDisappear resets
     * mIndex to 1.
     */
    private float revertDegress()
    {
       float degress = mIndex++ * PERDEGRESS;
       if(degress >= ROTATEDEGRESS)
        degress = ROTATEDEGRESS;
       return degress;
    }

    private void drawFocus(Canvas canvas) {
       if (mBlockFocus)
        return;

       int cx = mFocusX;
       int cy = mFocusY;

       if (mFocusX == -1 || mFocusY == -1) {
           cx = mCenterX;
           cy = mCenterY;
       }

       // The color is saved here and restored at the end, so green or red lasts only for this draw
       // and the paint is white again for focusing.
       int temp = mFocusPaint.getColor();
       if (mState == STATE_FINISHING) {
           mFocusPaint.setColor(mFocused ? mSuccessColor : mFailColor);
       }


		mFocusPaint.setStrokeWidth(mOuterStroke);
		canvas.save();
        canvas.translate(cx, cy);
        if (mState == STATE_FINISHING) {
           canvas.rotate(revertDegress());
        }
		// The outer ring extends three quarters of mFocusWidth each way from the center, using
		// integer math, so 135 gives -101 to 101. Each arc covers 70 degrees, starting at 10, 100,
		// 190 and 280, which leaves four 20-degree gaps.
		RectF rec = new RectF(-mFocusWidth*3/ 4, -mFocusWidth*3 / 4, mFocusWidth * 3/ 4,mFocusWidth * 3/ 4);
		canvas.drawArc(rec, 10,70, false, mFocusPaint);
		canvas.drawArc(rec, 100,70, false, mFocusPaint);
		canvas.drawArc(rec, 190,70, false, mFocusPaint);
		canvas.drawArc(rec, 280,70, false, mFocusPaint);

		mFocusPaint.setStrokeWidth(mInnerStroke);
		RectF recn = new RectF(-mFocusWidth*1/ 4, -mFocusWidth*1 / 4, mFocusWidth * 1/ 4,mFocusWidth * 1/ 4);
		canvas.drawArc(recn, 10,70, false, mFocusPaint);
		canvas.drawArc(recn, 100,70, false, mFocusPaint);
		canvas.drawArc(recn, 190,70, false, mFocusPaint);
		canvas.drawArc(recn, 280,70, false, mFocusPaint);

		canvas.restore();
		mFocusPaint.setColor(temp);
    }

    public void setBlockFocus(boolean focusBlocked) {
       mBlockFocus = focusBlocked;
       if (focusBlocked) {
           clear();
       }
    }

    public void setFocus(int x, int y) 
    {
        mFocusX = x;
        mFocusY = y;
        // Float division gives the point as a fraction of the view size, and the result is only
        // logged. Before layout, mCenterX is 0, so the logged values become Infinity or NaN
        // instead of throwing.
        float xpercent = (float)x/mCenterX/2f;
        float ypercent = (float)y/mCenterY/2f;
        Log.d("FocusRenderer", "focous="+x+","+y+",xpercent="+xpercent+",ypercent="+ypercent);
    }

    public int getFocusWidth(){
        return mFocusWidth;
    }

    public int getFocusHeight(){
        return mFocusHeight;
    }

    /**
     * Setting -1 makes drawFocus fall back to the layout center; making the indicator visible
     * draws nothing while the state is idle.
     */
    public void resetPosition() {
        mFocusX = -1;
        mFocusY = -1;
        setVisible(true);
    }


}
