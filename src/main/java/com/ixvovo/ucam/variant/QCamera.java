package com.ixvovo.ucam.variant;

import android.hardware.Camera;

import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.Utils;

/**
 * Vendor camera extensions set through Camera.Parameters: zero shutter lag ("zsl"), HDR
 * ("ae-bracket-hdr") and face detection ("face-detection"), each written only when the camera
 * lists the value under "<key>-values". Also counts the JPEGs one shutter press brings
 * ("num-snaps-per-shutter"), so the caller knows when a capture is complete.
 */
public class QCamera {
    private static final String TAG = "QCamera";

    private static final QCamera sInstance = new QCamera();

    private CameraManager.CameraProxy mCamera;
    private boolean mZslOn;
    private boolean mFaceDetectSupported;
    private int mPendingPictures;

    private QCamera() {
    }

    public static QCamera instance() {
        return sInstance;
    }

    public void initialize(CameraManager.CameraProxy camera) {
        mCamera = camera;
        mZslOn = false;
        mPendingPictures = 0;
        Camera.Parameters params = camera.getParameters();
        mFaceDetectSupported = params != null
                && CameraUtils.isSupported("on", Utils.split(params.get("face-detection-values")));
    }

    public void uninitialize() {
        mCamera = null;
        mZslOn = false;
        mFaceDetectSupported = false;
        mPendingPictures = 0;
    }

    public boolean isZSLMode() {
        return mZslOn;
    }

    public void setZSLMode(Camera.Parameters params, String value) {
        mZslOn = setVendor(params, "zsl", value) && "on".equals(value);
    }

    /** "on" asks the driver for its HDR bracketing, "off" for none. */
    public void setHDRMode(Camera.Parameters params, String value) {
        setVendor(params, "ae-bracket-hdr", "on".equals(value) ? "HDR" : "Off");
    }

    public void setFaceDetecteMode(Camera.Parameters params, String value) {
        setVendor(params, "face-detection", value);
    }

    public boolean isSupportFaceDetect() {
        return mFaceDetectSupported;
    }

    /** Called before takePicture: the number of JPEGs this press will bring. */
    public void prepareCapture() {
        mPendingPictures = 1;
        Camera.Parameters params = (mCamera == null) ? null : mCamera.getParameters();
        if (params != null && params.get("num-snaps-per-shutter") != null) {
            mPendingPictures = Math.max(1, params.getInt("num-snaps-per-shutter"));
        }
    }

    public void onPictureReceived() {
        if (mPendingPictures > 0) {
            mPendingPictures--;
        }
    }

    public boolean isCaptureCompleted() {
        return mPendingPictures == 0;
    }

    private boolean setVendor(Camera.Parameters params, String key, String value) {
        if (params == null || !CameraUtils.isSupported(value, Utils.split(params.get(key + "-values")))) {
            LogUtils.debug(TAG, key + " " + value + " not supported");
            return false;
        }
        params.set(key, value);
        return true;
    }
}
