package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.utils.CameraUtils;

import java.util.List;

/**
 * Scene mode. Only values the camera lists are written.
 */
public class SceneMode extends CameraParam<String> {

    private SceneMode(int cid) {
        super(cid);
    }

    public static SceneMode instance(int cameraId) {
        return new SceneMode(cameraId);
    }

    /**
     * The landscape scene fixes focus at infinity, so no focus UI applies in it.
     */
    public static boolean landscapeNotSupportFocus() {
        return true;
    }

    @Override
    public String get(Camera.Parameters params) {
        return params.getSceneMode();
    }

    @Override
    public void set(Camera.Parameters params, String value) {
        if (CameraUtils.isSupported(value, getSupported(params))) {
            params.setSceneMode(value);
        }
    }

    /** Also answers for null params. */
    @Override
    public String getDefault(Camera.Parameters params) {
        return Camera.Parameters.SCENE_MODE_AUTO;
    }

    @Override
    public List<String> getSupported(Camera.Parameters params) {
        return (params == null) ? null : params.getSupportedSceneModes();
    }
}
