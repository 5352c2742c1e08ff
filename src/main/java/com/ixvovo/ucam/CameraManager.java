/*
 * Gives the modules a thin wrapper over android.hardware.Camera. CameraHolder.tryOpen builds a
 * CameraProxy when it opens a device, and CameraHolder later releases the Camera through
 * getCamera. Every proxy method passes its call straight to the camera, except
 * setDisplayOrientation, which first asks CameraHolder for a rotation the user corrected for this
 * camera id.
 */
package com.ixvovo.ucam;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.ixvovo.ucam.utils.LogUtils;

import java.io.IOException;

/**
 * Camera access for the modules. CameraHolder opens the device and hands it out as a CameraProxy.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";

    /**
     * Wraps one open android.hardware.Camera. The *Async calls run on the caller's thread.
     */
    public static class CameraProxy {
        private final Camera mCamera;
        /**
         * Kept so setDisplayOrientation can look up the corrected rotation for this camera.
         */
        private final int mCameraId;

        /**
         * Package-private, so only code in this package, such as CameraHolder.tryOpen, can wrap a
         * camera.
         */
        CameraProxy(Camera camera, int cameraId) {
            mCamera = camera;
            mCameraId = cameraId;
        }

        public Camera getCamera() {
            return mCamera;
        }

        public void lock() {
            mCamera.lock();
        }

        public void unlock() {
            mCamera.unlock();
        }

        public Camera.Parameters getParameters() {
            return mCamera.getParameters();
        }

        public void setParameters(Camera.Parameters params) {
            mCamera.setParameters(params);
        }

        /**
         * Makes the same call as setParameters, which runs at once on the calling thread.
         */
        public void setParametersAsync(Camera.Parameters params) {
            mCamera.setParameters(params);
        }

        public Camera.Size getSize(int width, int height) {
            // Camera.Size is an inner class, so it must be built from a Camera instance. No camera
            // setting changes.
            return mCamera.new Size(width, height);
        }

        /**
         * A preview rotation stored through CameraHolder.setPreviewRotation replaces the given
         * one.
         */
        public void setDisplayOrientation(int degrees) {
            int corrected = CameraHolder.instance().getPreviewRotation(mCameraId);
            // -1 means no correction is stored. For example, a stored 270 replaces a computed 90,
            // and without a stored value the given degrees pass through.
            mCamera.setDisplayOrientation(corrected != -1 ? corrected : degrees);
        }

        public void setPreviewDisplayAsync(SurfaceHolder holder) {
            // An IOException is only logged, and the method returns normally either way.
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                LogUtils.error(TAG, "setPreviewDisplay failed", e);
            }
        }

        public void startPreviewAsync() {
            mCamera.startPreview();
        }

        public void stopPreview() {
            mCamera.stopPreview();
        }

        public void setPreviewCallback(Camera.PreviewCallback cb) {
            mCamera.setPreviewCallback(cb);
        }

        public void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
            mCamera.setPreviewCallbackWithBuffer(cb);
        }

        public void addCallbackBuffer(byte[] buffer) {
            mCamera.addCallbackBuffer(buffer);
        }

        public void autoFocus(Camera.AutoFocusCallback cb) {
            mCamera.autoFocus(cb);
        }

        public void cancelAutoFocus() {
            mCamera.cancelAutoFocus();
        }

        public void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback cb) {
            mCamera.setAutoFocusMoveCallback(cb);
        }

        public void setErrorCallback(Camera.ErrorCallback cb) {
            mCamera.setErrorCallback(cb);
        }

        public void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
            mCamera.setZoomChangeListener(listener);
        }

        public void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
            mCamera.setFaceDetectionListener(listener);
        }

        public void startFaceDetection() {
            mCamera.startFaceDetection();
        }

        public void stopFaceDetection() {
            mCamera.stopFaceDetection();
        }

        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            mCamera.takePicture(shutter, raw, postview, jpeg);
        }
    }
}
