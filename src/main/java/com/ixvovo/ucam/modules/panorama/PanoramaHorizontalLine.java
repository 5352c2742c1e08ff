package com.ixvovo.ucam.modules.panorama;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The level guide of the panorama sweep: a fixed line through the middle and a dot. The dot moves
 * along the line with the sweep position and away from it with the tilt measured since the last
 * reset, so keeping the dot on the line keeps the sweep level.
 */
public class PanoramaHorizontalLine extends View {
    /** View pixels per preview pixel of sweep position. */
    private static final float POSITION_SCALE = 1f / 8;
    /** View pixels (per density unit) per degree of tilt. */
    private static final float DP_PER_DEGREE = 4f;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private boolean mHasReference;
    private int mRefAzimuth;
    private int mRefPitch;
    private int mAzimuth;
    private int mPitch;
    private float mTilt;
    private double mPosition;

    public PanoramaHorizontalLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(2 * mDensity);
        mDotPaint.setColor(Color.YELLOW);
    }

    /** Landscape sweeps turn the azimuth, so the tilt is the pitch. */
    public void setLandscapeAngle(int azimuth, int pitch) {
        takeReading(azimuth, pitch);
        mTilt = mPitch - mRefPitch;
        invalidate();
    }

    /** Sweeps in any orientation: the reading that turned less is the tilt, the other the sweep. */
    public void setAllAngle(int azimuth, int pitch) {
        takeReading(azimuth, pitch);
        float azimuthDelta = angleDelta(mAzimuth, mRefAzimuth);
        float pitchDelta = mPitch - mRefPitch;
        mTilt = Math.abs(azimuthDelta) < Math.abs(pitchDelta) ? azimuthDelta : pitchDelta;
        invalidate();
    }

    public void setPanoramaPosition(double pixels) {
        mPosition = pixels;
        invalidate();
    }

    /** The current pose becomes level and the dot goes back to the middle. */
    public void resetDotPosition() {
        mRefAzimuth = mAzimuth;
        mRefPitch = mPitch;
        mTilt = 0;
        mPosition = 0;
        invalidate();
    }

    /** Forgets the reference; the next reading becomes level. */
    public void clear() {
        mHasReference = false;
        mTilt = 0;
        mPosition = 0;
        invalidate();
    }

    private void takeReading(int azimuth, int pitch) {
        mAzimuth = azimuth;
        mPitch = pitch;
        if (!mHasReference) {
            mHasReference = true;
            mRefAzimuth = azimuth;
            mRefPitch = pitch;
        }
    }

    /** a - b in -180..180 degrees. */
    private static float angleDelta(int a, int b) {
        int d = ((a - b) % 360 + 360) % 360;
        return d > 180 ? d - 360 : d;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = 5 * mDensity;
        canvas.drawLine(0, h / 2, w, h / 2, mLinePaint);
        float x = (float) (w / 2 - mPosition * POSITION_SCALE);
        float y = h / 2 + mTilt * DP_PER_DEGREE * mDensity;
        x = Math.max(radius, Math.min(w - radius, x));
        y = Math.max(radius, Math.min(h - radius, y));
        canvas.drawCircle(x, y, radius, mDotPaint);
    }
}
