package com.ixvovo.ucam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * An ImageView whose image turns against the device orientation so that it stays upright, either
 * at once or turning at a fixed speed.
 */
public class RotateImageView extends ImageView {
    private static final String TAG = "RotateImageView";
    /** Turning speed of the animation, in degrees per second. */
    private static final int DEGREES_PER_SECOND = 270;

    private int mCurrentDegree;
    private int mStartDegree;
    private int mTargetDegree;
    private long mAnimationStartTime;
    private long mAnimationEndTime;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the image to stay upright on a device turned by degrees (0, 90, 180 or 270).
     */
    public void setOrientation(int degrees, boolean animate) {
        int target = (360 - degrees % 360) % 360;
        if (target == mTargetDegree && mCurrentDegree == mTargetDegree) {
            return;
        }
        mTargetDegree = target;
        if (animate) {
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
            // Turn the shorter way round.
            int diff = (mTargetDegree - mCurrentDegree + 360) % 360;
            diff = diff > 180 ? diff - 360 : diff;
            mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / DEGREES_PER_SECOND;
        } else {
            mCurrentDegree = mTargetDegree;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int diff = (mTargetDegree - mStartDegree + 360) % 360;
                diff = diff > 180 ? diff - 360 : diff;
                int turned = (int) (diff * (time - mAnimationStartTime)
                        / (float) (mAnimationEndTime - mAnimationStartTime));
                mCurrentDegree = (mStartDegree + turned + 360) % 360;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }
        int saveCount = canvas.save();
        canvas.rotate(mCurrentDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
