package com.ixvovo.ucam.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shutter: tells its listener when it is pressed and released (to focus) and when it is
 * clicked (to shoot). Other touch handling, such as the long press of a burst, is left to the
 * listeners the modules set on the view.
 */
public class ShutterButton extends RotateImageView {
    private static final String TAG = "ShutterButton";

    /** Receives the shutter's press, release and click. */
    public interface OnShutterButtonListener {
        /** Called with true when the button is pressed and false when it is released. */
        void onShutterButtonFocus(boolean pressed);

        void onShutterButtonClick();
    }

    private OnShutterButtonListener mListener;
    private boolean mOldPressed;

    public ShutterButton(Context context) {
        super(context);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        mListener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        if (pressed != mOldPressed) {
            mOldPressed = pressed;
            if (mListener != null) {
                mListener.onShutterButtonFocus(pressed);
            }
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (mListener != null) {
            mListener.onShutterButtonClick();
        }
        return result;
    }
}
