package com.ixvovo.ucam.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ixvovo.ucam.haiwai.R;

/**
 * Base of the camera's own preferences read from the preference XML: a title, and the
 * ComboPreferences every value is kept in.
 */
public abstract class CameraPreference {

    private final Context mContext;
    private final String mTitle;

    public CameraPreference(Context context, AttributeSet attrs) {
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraPreference, 0, 0);
        mTitle = a.getString(R.styleable.CameraPreference_title);
        a.recycle();
    }

    public String getTitle() {
        return mTitle;
    }

    public ComboPreferences getSharedPreferences() {
        return ComboPreferences.get(mContext);
    }

    /** Drops the cached value so the next read comes from the stored preferences. */
    public abstract void reloadValue();
}
