/*
 * Exposes the camera's zoom as a CameraParam over zoom indices: get and set work on the index,
 * getMax gives its upper bound, and getSupported maps each index to its ratio. isSupported guards
 * set and getSupported against null params and cameras without zoom.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import java.util.List;

/**
 * Zoom index; getSupported gives the zoom ratios (100 = 1x) by index.
 */
public class Zoom extends CameraParam<Integer> {

    private Zoom(int cid) {
        super(cid);
    }

    public static Zoom instance(int cameraId) {
        return new Zoom(cameraId);
    }

    public boolean isSupported(Camera.Parameters params) {
        return params != null && params.isZoomSupported();
    }

    public Integer getMax(Camera.Parameters params) {
        return params.getMaxZoom();
    }

    @Override
    public Integer get(Camera.Parameters params) {
        return params.getZoom();
    }

    /** Indices outside 0..max are not written. */
    @Override
    public void set(Camera.Parameters params, Integer value) {
        // Example with a max of 30: values 0 to 30 are written, and -1 or 31 are dropped silently.
        // Without zoom support, params stay untouched.
        if (isSupported(params) && value >= 0 && value <= params.getMaxZoom()) {
            params.setZoom(value);
        }
    }

    @Override
    public Integer getDefault(Camera.Parameters params) {
        return 0;
    }

    @Override
    public List<Integer> getSupported(Camera.Parameters params) {
        return isSupported(params) ? params.getZoomRatios() : null;
    }
}
