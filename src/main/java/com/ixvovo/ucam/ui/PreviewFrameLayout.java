package com.ixvovo.ucam.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

/**
 * The frame around the preview: the largest area inside its parent's that has the preview's
 * aspect ratio. The ratio is width / height with the screen held in landscape; in portrait it is
 * used upside down.
 */
public class PreviewFrameLayout extends RelativeLayout {
    private static final String TAG = "PreviewFrameLayout";

    /** Told when the frame's size changes. */
    public interface OnSizeChangedListener {
        void onSizeChanged();
    }

    /** The screen's metrics, kept when a frame is made. */
    public static DisplayMetrics mMetrics;

    private double mAspectRatio;
    private OnSizeChangedListener mListener;

    public PreviewFrameLayout(Context context) {
        this(context, null);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMetrics = context.getResources().getDisplayMetrics();
        setAspectRatio(4.0 / 3.0);
    }

    public void setAspectRatio(double ratio) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ratio = 1 / ratio;
        }
        if (ratio != mAspectRatio) {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (width > height * mAspectRatio) {
            width = (int) (height * mAspectRatio + 0.5);
        } else {
            height = (int) (width / mAspectRatio + 0.5);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onSizeChanged();
        }
    }
}
