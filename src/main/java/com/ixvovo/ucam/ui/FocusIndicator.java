package com.ixvovo.ucam.ui;

/**
 * What a focus indicator shows while the camera focuses: the start of a focus, then its success
 * or failure, and nothing once cleared.
 */
public interface FocusIndicator {
    void showStart();

    void showSuccess(boolean timeout);

    void showFail(boolean timeout);

    void clear();
}
