package com.ixvovo.ucam.modules.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The panorama progress bar. While sweeping it grows from the middle toward the side being swept
 * (progress -100..100 of maxProgress); a sweep too fast or the wrong way is drawn with the fail
 * bitmap. While saving it fills from the left (or bottom) end up to the save progress. The bar lies along the
 * width for device orientations 0/180 and along the height for 90/270.
 */
public class PanoProgressBar extends View {
    private Bitmap mBackgroundBitmap;
    private Bitmap mProgressBitmap;
    private Bitmap mFailBitmap;
    private int mOrientation;
    private int mPanoramaState;
    private float mMaxProgress = 100;
    private float mProgress;
    private float mWrongProgress;
    private boolean mTooFast;
    private boolean mWrongDirection;
    private float mSaveProgress;
    private boolean mSaving;
    private final Rect mRect = new Rect();

    public PanoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sweep progress. With wrongDirection, progress is the last good value and wrongProgress the
     * place the sweep went back to; the part between them is drawn with the fail bitmap.
     */
    public void setProgress(float progress, boolean tooFast, boolean wrongDirection, float wrongProgress) {
        mProgress = progress;
        mTooFast = tooFast;
        mWrongDirection = wrongDirection;
        mWrongProgress = wrongProgress;
        mSaving = false;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setSaveProgress(float progress) {
        mSaveProgress = progress;
        mSaving = true;
        invalidate();
    }

    /** 0 idle (nothing drawn), 1 active. */
    public void setPanoramaState(int state) {
        mPanoramaState = state;
        invalidate();
    }

    /** Resets the progress and drops the bitmaps, which must be set again before use. */
    public void clear() {
        mProgress = 0;
        mWrongProgress = 0;
        mTooFast = false;
        mWrongDirection = false;
        mSaveProgress = 0;
        mSaving = false;
        mBackgroundBitmap = null;
        mProgressBitmap = null;
        mFailBitmap = null;
        invalidate();
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        invalidate();
    }

    public int getOrientation() {
        return mOrientation;
    }

    public boolean progressIsInitialized() {
        return mBackgroundBitmap != null && mProgressBitmap != null && mFailBitmap != null;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        mBackgroundBitmap = bitmap;
        invalidate();
    }

    public void setProgressBitmap(Bitmap bitmap) {
        mProgressBitmap = bitmap;
        invalidate();
    }

    public void setFailProgressBitmap(Bitmap bitmap) {
        mFailBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPanoramaState == 0 || !progressIsInitialized() || mMaxProgress <= 0) {
            return;
        }
        canvas.drawBitmap(mBackgroundBitmap, null, barRect(-mMaxProgress, mMaxProgress), null);
        if (mSaving) {
            canvas.drawBitmap(mProgressBitmap, null, barRect(
                    mMaxProgress - 2 * Math.min(mSaveProgress, mMaxProgress), mMaxProgress), null);
        } else if (mWrongDirection) {
            canvas.drawBitmap(mProgressBitmap, null, barRect(0, mProgress), null);
            canvas.drawBitmap(mFailBitmap, null, barRect(mProgress, mWrongProgress), null);
        } else {
            canvas.drawBitmap(mTooFast ? mFailBitmap : mProgressBitmap, null, barRect(0, mProgress), null);
        }
    }

    /**
     * The part of the bar between two progress values, the middle being 0 and the ends
     * -maxProgress / maxProgress. Negative values lie to the right, or toward the top.
     */
    private Rect barRect(float from, float to) {
        float low = Math.max(-mMaxProgress, Math.min(from, to));
        float high = Math.min(mMaxProgress, Math.max(from, to));
        if (mOrientation == 0 || mOrientation == 180) {
            float half = getWidth() / 2f;
            mRect.set((int) (half - high * half / mMaxProgress), 0,
                    (int) (half - low * half / mMaxProgress), getHeight());
        } else {
            float half = getHeight() / 2f;
            mRect.set(0, (int) (half + low * half / mMaxProgress),
                    getWidth(), (int) (half + high * half / mMaxProgress));
        }
        return mRect;
    }
}
