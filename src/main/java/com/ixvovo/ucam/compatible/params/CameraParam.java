package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.Const;

import java.util.List;

/**
 * One camera parameter of one camera: reads, writes, default and supported values through
 * Camera.Parameters.
 */
public abstract class CameraParam<T> {

    protected final int mCameraId;

    protected CameraParam(int cameraId) {
        mCameraId = cameraId;
    }

    public abstract T get(Camera.Parameters params);

    public abstract void set(Camera.Parameters params, T value);

    public abstract T getDefault(Camera.Parameters params);

    public abstract List<T> getSupported(Camera.Parameters params);

    protected boolean isFrontCamera() {
        return mCameraId == Const.CAMERA_FRONT;
    }
}
