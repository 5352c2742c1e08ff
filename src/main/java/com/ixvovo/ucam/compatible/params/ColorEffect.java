/*
 * Reads and writes one camera's colour effect through Camera.Parameters. set first checks the
 * value against the camera's own list, so a value the camera does not list leaves the parameters
 * unchanged.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.utils.CameraUtils;

import java.util.List;

/**
 * Colour effect. Only values the camera lists are written.
 */
public class ColorEffect extends CameraParam<String> {

    private ColorEffect(int cid) {
        super(cid);
    }

    public static ColorEffect instance(int cameraId) {
        return new ColorEffect(cameraId);
    }

    @Override
    public String get(Camera.Parameters params) {
        return params.getColorEffect();
    }

    @Override
    public void set(Camera.Parameters params, String value) {
        if (CameraUtils.isSupported(value, getSupported(params))) {
            params.setColorEffect(value);
        }
    }

    /** Also answers for null params. */
    @Override
    public String getDefault(Camera.Parameters params) {
        return Camera.Parameters.EFFECT_NONE;
    }

    @Override
    public List<String> getSupported(Camera.Parameters params) {
        // Null params give null instead of throwing.
        return (params == null) ? null : params.getSupportedColorEffects();
    }
}
