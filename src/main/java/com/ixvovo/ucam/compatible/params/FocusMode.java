package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.utils.CameraUtils;

import java.util.List;

/**
 * Focus mode, plus the device focus capabilities the modules ask about.
 */
public class FocusMode extends CameraParam<String> {

    private FocusMode(int cid) {
        super(cid);
    }

    public static FocusMode instance(int cameraId) {
        return new FocusMode(cameraId);
    }

    /** Front cameras are fixed-focus. */
    public static boolean canFocusFrontCamera() {
        return false;
    }

    /**
     * Drivers reset the lens when the preview stops, so the focus UI is reset on every preview
     * start.
     */
    public static boolean canKeepPosWhenStopPreview() {
        return false;
    }

    public String getContinueFocusMode() {
        return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    }

    @Override
    public String get(Camera.Parameters params) {
        return params.getFocusMode();
    }

    @Override
    public void set(Camera.Parameters params, String value) {
        if (CameraUtils.isSupported(value, getSupported(params))) {
            params.setFocusMode(value);
        }
    }

    /** Auto when listed, else the first listed mode, else null. */
    @Override
    public String getDefault(Camera.Parameters params) {
        List<String> supported = getSupported(params);
        if (supported == null || supported.isEmpty()) {
            return null;
        }
        return supported.contains(Camera.Parameters.FOCUS_MODE_AUTO)
                ? Camera.Parameters.FOCUS_MODE_AUTO : supported.get(0);
    }

    @Override
    public List<String> getSupported(Camera.Parameters params) {
        return (params == null) ? null : params.getSupportedFocusModes();
    }
}
