package com.ixvovo.ucam;

import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.overlay.FocusRenderer;
import com.ixvovo.ucam.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The focus state machine of the photo modules. A focus starts from the shutter (centre), a tap
 * on the preview or a detected face; doSnap() captures at once, or when a running focus ends.
 * A tap or face focus sets focus and metering areas, which are dropped 3 s after the focus ends.
 * The state is shown on the FocusRenderer; the module does the camera work through the Listener.
 */
public class FocusOverlayManager {
    private static final String TAG = "FocusOverlayManager";

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;

    public static final int FOCUS_TYPE_FACE = 1;
    public static final int FOCUS_TYPE_TOUCH = 2;
    /** A focus on the centre: shutter half-press, or the phone settled after a move. */
    public static final int FOCUS_TYPE_AUTO = 3;

    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;

    /**
     * The module's side of focusing: it drives the camera.
     */
    public interface Listener {
        /** Takes the picture; false when it could not start one. */
        boolean capture();

        void playFocusSound();

        void autoFocus(boolean isSnap);

        void cancelAutoFocus();

        void startFaceDetection();

        void stopFaceDetection();

        /** Pushes the focus and metering areas to the camera. */
        void setFocusParameters();
    }

    private final SharedPreferences mPreferences;
    private final String[] mDefaultFocusModes;
    private final Listener mListener;
    private final Handler mHandler;
    private Camera.Parameters mParameters;
    private FocusRenderer mFocusRenderer;
    private FaceView mFaceView;

    private int mState = STATE_IDLE;
    private int mFocusType;
    private String mOverrideFocusMode;
    private boolean mAeAwbLock;
    private List<Camera.Area> mFocusArea;
    private List<Camera.Area> mFaceFocusArea;
    private List<Camera.Area> mMeteringArea;

    private int mCameraId;
    private boolean mMirror;
    private int mDisplayOrientation;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /** Camera coordinates (-1000..1000) to preview view coordinates. */
    private final Matrix mMatrix = new Matrix();

    public FocusOverlayManager(SharedPreferences preferences, String[] defaultFocusModes,
            Camera.Parameters parameters, Listener listener, boolean mirror, Looper looper) {
        mPreferences = preferences;
        mDefaultFocusModes = defaultFocusModes;
        mParameters = parameters;
        mListener = listener;
        mMirror = mirror;
        mHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == RESET_TOUCH_FOCUS) {
                    cancelAutoFocus();
                    if (mFocusType == FOCUS_TYPE_TOUCH) {
                        mListener.startFaceDetection();
                    }
                }
            }
        };
    }

    public void setFocusRenderer(FocusRenderer renderer) {
        mFocusRenderer = renderer;
    }

    /**
     * The face view is paused while a tap focus runs, so faces do not cover its indicator.
     */
    public void setFaceView(FaceView faceView) {
        mFaceView = faceView;
    }

    public void setParameters(Camera.Parameters parameters) {
        mParameters = parameters;
    }

    public void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        updateMatrix();
    }

    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
        updateMatrix();
    }

    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        updateMatrix();
    }

    private void updateMatrix() {
        mMatrix.setScale(mMirror ? -1 : 1, 1);
        mMatrix.postRotate(mDisplayOrientation);
        mMatrix.postScale(mPreviewWidth / 2000f, mPreviewHeight / 2000f);
        mMatrix.postTranslate(mPreviewWidth / 2f, mPreviewHeight / 2f);
    }

    /**
     * Shutter half-press (or a settled phone): focuses on what the areas hold, centre by default.
     */
    public void handleAutoFocus(int focusType, boolean isSnap) {
        if (!needAutoFocusCall() || mState != STATE_IDLE) {
            return;
        }
        mFocusType = focusType;
        autoFocus(isSnap);
    }

    /**
     * A tap (type 2, x and y in preview pixels) or a face (type 1, x and y in camera
     * coordinates) becomes the focus and metering area. A new tap replaces a running tap focus.
     */
    public void handleAreaFocus(int focusType, int x, int y) {
        if (mPreviewWidth == 0 || mPreviewHeight == 0 || mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            return;
        }
        if (mState != STATE_IDLE) {
            if (focusType == FOCUS_TYPE_FACE) {
                return;
            }
            cancelAutoFocus();
        }
        float[] point = new float[] {x, y};
        if (focusType == FOCUS_TYPE_FACE) {
            mMatrix.mapPoints(point);
        }
        int size = mFocusRenderer != null ? mFocusRenderer.getFocusWidth()
                : Math.min(mPreviewWidth, mPreviewHeight) / 8;
        List<Camera.Area> focusArea = toArea(point[0], point[1], size);
        if (focusType == FOCUS_TYPE_FACE) {
            mFaceFocusArea = focusArea;
        } else {
            mFocusArea = focusArea;
            mListener.stopFaceDetection();
        }
        mMeteringArea = toArea(point[0], point[1], size * 3 / 2);
        mFocusType = focusType;
        if (mFocusRenderer != null) {
            mFocusRenderer.setFocus((int) point[0], (int) point[1]);
        }
        mListener.setFocusParameters();
        if (mParameters.getMaxNumFocusAreas() > 0 && needAutoFocusCall()) {
            autoFocus(false);
        } else {
            updateFocusUI();
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    /** A square of the given side round (x, y) in the preview, as a camera area. */
    private List<Camera.Area> toArea(float x, float y, int side) {
        float left = Math.max(0, Math.min(x - side / 2f, mPreviewWidth - side));
        float top = Math.max(0, Math.min(y - side / 2f, mPreviewHeight - side));
        RectF rect = new RectF(left, top, left + side, top + side);
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        inverse.mapRect(rect);
        Rect area = new Rect(clamp(Math.round(rect.left)), clamp(Math.round(rect.top)),
                clamp(Math.round(rect.right)), clamp(Math.round(rect.bottom)));
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(area, 1));
        return areas;
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    private void autoFocus(boolean isSnap) {
        LogUtils.debug(TAG, "start autofocus, camera " + mCameraId + ", type " + mFocusType);
        mListener.autoFocus(isSnap);
        mState = STATE_FOCUSING;
        if (mFaceView != null && mFocusType == FOCUS_TYPE_TOUCH) {
            mFaceView.pause();
        }
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Drops the tap or face areas and any running focus.
     */
    public void cancelAutoFocus() {
        boolean hadAreas = mFocusArea != null || mFaceFocusArea != null;
        clearAreas();
        if (mFocusRenderer != null) {
            mFocusRenderer.resetPosition();
        }
        mListener.cancelAutoFocus();
        if (hadAreas) {
            mListener.setFocusParameters();
        }
        if (mFaceView != null) {
            mFaceView.resume();
        }
        mAeAwbLock = false;
        mState = STATE_IDLE;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void clearAreas() {
        mFocusArea = null;
        mFaceFocusArea = null;
        mMeteringArea = null;
    }

    /**
     * The camera's answer to autoFocus. A snap that waited for it is taken now, in focus or not.
     */
    public void onAutoFocus(boolean focused, boolean shutterButtonPressed) {
        if (mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            mState = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            capture();
        } else if (mState == STATE_FOCUSING) {
            mState = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            if (focused && mFocusType == FOCUS_TYPE_TOUCH) {
                mListener.playFocusSound();
            }
            if (mFocusArea != null || mFaceFocusArea != null) {
                mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
            }
            if (shutterButtonPressed) {
                mAeAwbLock = true;
            }
        }
        // STATE_IDLE: the focus was cancelled before it ended.
    }

    /**
     * Continuous focus reports its moves; shown only when no other focus is on screen.
     */
    public void onAutoFocusMoving(boolean moving) {
        if (mFocusRenderer == null || mState != STATE_IDLE || mFocusArea != null) {
            return;
        }
        if (moving) {
            mFocusRenderer.showStart();
        } else {
            mFocusRenderer.showSuccess(false);
        }
    }

    /**
     * Captures now when focus is done or not needed, or once the running focus ends.
     */
    public void doSnap() {
        if (!needAutoFocusCall() || mState == STATE_IDLE || mState == STATE_SUCCESS
                || mState == STATE_FAIL) {
            capture();
        } else if (mState == STATE_FOCUSING) {
            mState = STATE_FOCUSING_SNAP_ON_FINISH;
        }
    }

    private void capture() {
        if (mListener.capture()) {
            mState = STATE_IDLE;
            clearAreas();
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
        }
    }

    public void updateFocusUI() {
        if (mFocusRenderer == null) {
            return;
        }
        if (mState == STATE_IDLE) {
            if (mFocusArea == null && mFaceFocusArea == null) {
                mFocusRenderer.clear();
            } else {
                mFocusRenderer.showStart();
            }
        } else if (mState == STATE_FOCUSING || mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            mFocusRenderer.showStart();
        } else if (mState == STATE_SUCCESS) {
            mFocusRenderer.showSuccess(false);
        } else {
            mFocusRenderer.showFail(false);
        }
    }

    public void clearFocusUI() {
        if (mFocusRenderer != null) {
            mFocusRenderer.clear();
        }
    }

    /** Back to the centre, where a shutter focus is shown. */
    public void resetFocusUiPos() {
        if (mFocusRenderer != null) {
            mFocusRenderer.resetPosition();
        }
    }

    public void onPreviewStarted() {
        mState = STATE_IDLE;
    }

    public void onCameraReleased() {
        mState = STATE_IDLE;
        clearAreas();
        updateFocusUI();
    }

    public void onPause() {
        mState = STATE_IDLE;
        clearAreas();
    }

    public void removeMessages() {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * The override (set for scene modes) wins; then "auto" while an area is set, else the focus
     * mode preference, else the first supported default. Unsupported modes fall back to auto.
     */
    public String getFocusMode() {
        if (mOverrideFocusMode != null) {
            return mOverrideFocusMode;
        }
        List<String> supported = mParameters.getSupportedFocusModes();
        String mode;
        if ((mFocusArea != null || mFaceFocusArea != null) && mParameters.getMaxNumFocusAreas() > 0) {
            mode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else {
            mode = mPreferences.getString("pref_camera_focusmode_key", null);
            if (mode == null) {
                for (String m : mDefaultFocusModes) {
                    if (supported != null && supported.contains(m)) {
                        mode = m;
                        break;
                    }
                }
            }
        }
        if (supported == null || !supported.contains(mode)) {
            mode = supported != null && supported.contains(Camera.Parameters.FOCUS_MODE_AUTO)
                    ? Camera.Parameters.FOCUS_MODE_AUTO : mParameters.getFocusMode();
        }
        return mode;
    }

    public void overrideFocusMode(String focusMode) {
        mOverrideFocusMode = focusMode;
    }

    /** Modes that never focus on request need no autoFocus call. */
    private boolean needAutoFocusCall() {
        String mode = getFocusMode();
        return !(Camera.Parameters.FOCUS_MODE_INFINITY.equals(mode)
                || Camera.Parameters.FOCUS_MODE_FIXED.equals(mode)
                || Camera.Parameters.FOCUS_MODE_EDOF.equals(mode));
    }

    public int getFocusState() {
        return mState;
    }

    public int getFocusType() {
        return mFocusType;
    }

    public boolean isFocusCompleted() {
        return mState == STATE_SUCCESS || mState == STATE_FAIL;
    }

    public boolean isFocusingSnapOnFinish() {
        return mState == STATE_FOCUSING_SNAP_ON_FINISH;
    }

    public boolean getAeAwbLock() {
        return mAeAwbLock;
    }

    public void setAeAwbLock(boolean lock) {
        mAeAwbLock = lock;
    }

    public List<Camera.Area> getFocusAreas() {
        return mFocusArea;
    }

    public List<Camera.Area> getFaceFocusArea() {
        return mFaceFocusArea;
    }

    public List<Camera.Area> getMeteringAreas() {
        return mMeteringArea;
    }
}
