/*
 * Shows a text view in its own window on the activity's window manager, centred at the bottom and
 * raised above it, letting focus and touches pass through. makeText builds the hint and sets its
 * text; show adds the window and cancel removes it, and mShown makes repeated calls do nothing.
 */
package com.ixvovo.ucam.ui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;

/**
 * A hint shown over the activity like a toast, but it stays until it is cancelled.
 */
public class OnScreenHint {
    private static final String TAG = "OnScreenHint";

    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private final TextView mView;
    private boolean mShown;

    private OnScreenHint(Activity activity) {
        mWindowManager = activity.getWindowManager();
        mView = (TextView) activity.getLayoutInflater().inflate(R.layout.on_screen_hint, null);
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        // Converts 80 dp to pixels: at density 2 the hint sits 160 pixels above the bottom edge.
        mParams.y = (int) (activity.getResources().getDisplayMetrics().density * 80);
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // The hint takes neither focus nor touches, so the activity beneath keeps its input.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    public static OnScreenHint makeText(Activity activity, String text) {
        OnScreenHint hint = new OnScreenHint(activity);
        hint.setText(text);
        return hint;
    }

    public void setText(String text) {
        mView.setText(text);
    }

    public void show() {
        // A view already in a window cannot be added again, so a second show is skipped.
        if (!mShown) {
            mWindowManager.addView(mView, mParams);
            mShown = true;
        }
    }

    public void cancel() {
        if (mShown) {
            mWindowManager.removeView(mView);
            mShown = false;
        }
    }
}
