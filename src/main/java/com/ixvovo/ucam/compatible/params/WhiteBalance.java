/*
 * Adapts the camera's white balance mode to the CameraParam interface: reads go straight to
 * Camera.Parameters, writes pass only when the value is in the camera's supported list, and the
 * default is auto.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.utils.CameraUtils;

import java.util.List;

/**
 * White balance. Only values the camera lists are written.
 */
public class WhiteBalance extends CameraParam<String> {

    private WhiteBalance(int cid) {
        super(cid);
    }

    public static WhiteBalance instance(int cameraId) {
        return new WhiteBalance(cameraId);
    }

    @Override
    public String get(Camera.Parameters params) {
        return params.getWhiteBalance();
    }

    @Override
    public void set(Camera.Parameters params, String value) {
        // The check runs on getSupported's list, so a value the camera does not list leaves the
        // parameters unchanged, and the caller is not told.
        if (CameraUtils.isSupported(value, getSupported(params))) {
            params.setWhiteBalance(value);
        }
    }

    /** Also answers for null params. */
    @Override
    public String getDefault(Camera.Parameters params) {
        return Camera.Parameters.WHITE_BALANCE_AUTO;
    }

    @Override
    public List<String> getSupported(Camera.Parameters params) {
        // Null params give null rather than an exception.
        return (params == null) ? null : params.getSupportedWhiteBalance();
    }
}
