package com.ixvovo.ucam.settings;

import android.view.View;
import android.view.ViewGroup;

import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.modules.NormalModule;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.utils.LogUtils;

/**
 * Module 19: lets the user correct the preview orientation of the current camera. Each tap on the
 * turn button turns the preview a quarter from what it shows; the choice is stored per camera under
 * sf_pref_camera_preview_rotate_key_<id>, which every module reads back on resume.
 */
public class ReviseCameraOrientation extends NormalModule implements View.OnClickListener {
    private static final String TAG = "ReviseCameraOrientation";
    private static final String KEY_PREFIX = "sf_pref_camera_preview_rotate_key_";
    private View mTurnButton;

    public ReviseCameraOrientation() {
        super(MODULE_REVISE_ORIENTATION);
    }

    @Override
    public String getName() {
        return "ReviseCameraOrientation";
    }

    @Override
    protected void initializeModuleControls() {
        super.initializeModuleControls();
        ViewGroup controls = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.revise_camera, mRootView, false);
        mRootView.addView(controls);
        mTurnButton = controls.getChildAt(0);
        mTurnButton.setOnClickListener(this);
    }

    @Override
    protected void addTouchReceivers(PreviewGestures previewGestures) {
        super.addTouchReceivers(previewGestures);
        previewGestures.addTouchReceiver(mTurnButton);
    }

    @Override
    public void onClick(View v) {
        if (v != mTurnButton) {
            super.onClick(v);
            return;
        }
        int degrees = (mPreferences.getInt(KEY_PREFIX + mCameraId, mCameraDisplayOrientation) + 90) % 360;
        LogUtils.debug(TAG, "camera %d preview turned to %d", mCameraId, degrees);
        mPreferences.getGlobal().edit().putInt(KEY_PREFIX + mCameraId, degrees).commit();
        CameraHolder.instance().setPreviewRotation(mCameraId, degrees);
        mActivity.resumeCamera(false);
    }
}
