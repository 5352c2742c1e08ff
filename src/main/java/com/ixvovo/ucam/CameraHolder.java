package com.ixvovo.ucam;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ixvovo.ucam.utils.LogUtils;

/**
 * Owns the one open camera of the process. keep(ms) holds the camera open that long after
 * release(), so the next module can take it over: opening the same id in that time returns the
 * same proxy, otherwise it is closed when the time is up. Also answers how many cameras there are
 * and which way each faces, and keeps a corrected preview rotation per camera.
 */
public class CameraHolder {
    private static final String TAG = "CameraHolder";

    private static CameraHolder sHolder;

    private final CameraInfo[] mInfo;
    private final int[] mPreviewRotation;
    private int mBackCameraId = -1;

    private CameraManager.CameraProxy mCameraDevice;
    private int mCameraId = -1;
    private long mKeepBeforeTime;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mReleaseRunnable = new Runnable() {
        @Override
        public void run() {
            release();
        }
    };

    /**
     * Per-camera info: Camera.CameraInfo as the device reports it.
     */
    public static class CameraInfo extends Camera.CameraInfo {
    }

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
        int count = Camera.getNumberOfCameras();
        mInfo = new CameraInfo[count];
        mPreviewRotation = new int[count];
        for (int i = 0; i < count; i++) {
            mInfo[i] = new CameraInfo();
            Camera.getCameraInfo(i, mInfo[i]);
            mPreviewRotation[i] = -1;
            if (mBackCameraId == -1 && mInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mBackCameraId = i;
            }
        }
    }

    /**
     * Opens the camera, or hands back the one still open (kept) under the same id. Another id
     * closes the open camera first.
     */
    public synchronized CameraManager.CameraProxy tryOpen(int cameraId) throws CameraHardwareException {
        mHandler.removeCallbacks(mReleaseRunnable);
        mKeepBeforeTime = 0;
        if (mCameraDevice != null && mCameraId != cameraId) {
            closeCamera();
        }
        if (mCameraDevice == null) {
            try {
                LogUtils.debug(TAG, "open camera " + cameraId);
                mCameraDevice = new CameraManager.CameraProxy(Camera.open(cameraId), cameraId);
                mCameraId = cameraId;
            } catch (RuntimeException e) {
                LogUtils.error(TAG, "fail to connect camera " + cameraId, e);
                throw new CameraHardwareException(e);
            }
        }
        return mCameraDevice;
    }

    /**
     * Closes the camera, or, inside a keep time, closes it when that time is up.
     */
    public synchronized void release() {
        if (mCameraDevice == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (now < mKeepBeforeTime) {
            mHandler.removeCallbacks(mReleaseRunnable);
            mHandler.postAtTime(mReleaseRunnable, mKeepBeforeTime);
            return;
        }
        closeCamera();
    }

    /**
     * The next release() within ms keeps the camera open until then.
     */
    public synchronized void keep(int ms) {
        mKeepBeforeTime = SystemClock.uptimeMillis() + ms;
    }

    private void closeCamera() {
        LogUtils.debug(TAG, "release camera " + mCameraId);
        mCameraDevice.getCamera().release();
        mCameraDevice = null;
        mCameraId = -1;
    }

    public int getNumberOfCameras() {
        return mInfo.length;
    }

    public CameraInfo[] getCameraInfo() {
        return mInfo;
    }

    public boolean isFrontCamera(int cameraId) {
        return mInfo[cameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * @return the first back-facing camera, or -1 when there is none
     */
    public int getBackCameraId() {
        return mBackCameraId;
    }

    /**
     * Stores the preview rotation the user corrected for this camera; the proxy then turns the
     * preview by it instead of the computed display orientation.
     */
    public synchronized void setPreviewRotation(int cameraId, int degrees) {
        mPreviewRotation[cameraId] = degrees;
    }

    /**
     * @return the corrected preview rotation of the camera, or -1 when none is stored
     */
    synchronized int getPreviewRotation(int cameraId) {
        return mPreviewRotation[cameraId];
    }
}
