package com.ixvovo.ucam.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The recording time shown while a video is recorded; its text stays upright as the device turns.
 */
public class RotateTimeTextView extends MyRotateTextView {
    private static final String TAG = "RotateTimeTextView";

    public RotateTimeTextView(Context context) {
        super(context);
    }

    public RotateTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
