package com.ixvovo.ucam.modules;

import android.view.ViewGroup;

import com.ixvovo.ucam.CameraActivity;

/**
 * Module 8: video recording with the picture-in-picture parameter on, the recording twin of
 * QCamPipModule. The parameter is set before the camera opens and restored before it closes.
 */
public class QCamVivModule extends VideoModule {

    QCamVivModule() {
        super(8);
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
        if (mCameraState == 0 && mCameraStartUpThread == null) {
            setQCamPipParameters();
        }
        super.onResumeAfterSuper();
    }

    @Override
    protected void closeCamera() {
        restoreQCamPipParameters();
        super.closeCamera();
    }
}
