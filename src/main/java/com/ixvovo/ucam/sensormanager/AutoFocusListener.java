package com.ixvovo.ucam.sensormanager;

import com.ixvovo.ucam.FocusOverlayManager;

/**
 * Dynamic focus: when the sensor sees the phone start to move the focus is dropped, and when it
 * settles again the centre is refocused, each time only if the module is idle.
 */
public class AutoFocusListener {
    private static final String TAG = "AutoFocusListener";

    /**
     * Asked before each refocus.
     */
    public interface OnAutoFocusListener {
        boolean isNeedFocus();
    }

    private final FocusOverlayManager mFocusManager;
    private OnAutoFocusListener mListener;
    private boolean mDynamicFocus;

    public AutoFocusListener(FocusOverlayManager focusManager) {
        mFocusManager = focusManager;
    }

    public void setListener(OnAutoFocusListener listener) {
        mListener = listener;
    }

    public void setDynamicFocus(boolean dynamicFocus) {
        mDynamicFocus = dynamicFocus;
    }

    /** The phone settled after a move. */
    public void onAutoFocus() {
        if (canFocus()) {
            mFocusManager.handleAutoFocus(FocusOverlayManager.FOCUS_TYPE_AUTO, false);
        }
    }

    /** The phone started to move. */
    public void cancelAutoFocus() {
        if (canFocus()) {
            mFocusManager.cancelAutoFocus();
        }
    }

    private boolean canFocus() {
        return mDynamicFocus && mListener != null && mListener.isNeedFocus();
    }
}
