package com.ixvovo.ucam.modules;

import android.view.ViewGroup;

import com.ixvovo.ucam.CameraActivity;

/**
 * Module 8: video recording with the picture-in-picture parameter on, the recording twin of
 * QCamPipModule. The parameter is set before the camera opens and restored before it closes.
 */
public class QCamVivModule extends VideoModule {

    QCamVivModule() {
        super(MODULE_QCAM_VIV);
    }

    @Override
    public String getName() {
        return "QCamViv";
    }

    @Override
    public void init(CameraActivity activity, ViewGroup container) {
        setQCamPipParameters();
        super.init(activity, container);
    }

    @Override
    public void onResumeAfterSuper() {
        // closeCamera restored the parameter, so it is set again when the camera is reopened.
        if (mCameraState == PREVIEW_STOPPED && mCameraStartUpThread == null) {
            setQCamPipParameters();
        }
        super.onResumeAfterSuper();
    }

    /**
     * The camera reopened for recording has its own parameters, so the mode is set on them too,
     * before they are applied.
     */
    @Override
    protected void updateCameraParametersPreference() {
        super.updateCameraParametersPreference();
        if (mParameters != null) {
            mParameters.set("qc-pip-mode", "On");
        }
    }

    @Override
    protected void closeCamera() {
        restoreQCamPipParameters();
        super.closeCamera();
    }
}
