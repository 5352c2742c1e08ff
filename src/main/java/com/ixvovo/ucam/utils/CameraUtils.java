/*
 * Answers whether a camera feature is usable by reading string flags or supported-mode lists from
 * Camera.Parameters. Device-model checks from Models and API-level flags from ApiHelper can veto
 * features the parameters claim. openCamera checks device policy before asking CameraHolder to
 * open the hardware.
 */
package com.ixvovo.ucam.utils;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;

import com.ixvovo.ucam.CameraDisabledException;
import com.ixvovo.ucam.CameraHardwareException;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.compatible.Models;

import java.util.List;

public class CameraUtils {

    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String SCENE_MODE_HDR = "hdr";
    public static final String FOCUS_MODE_CONTINUOUS_PICTURE = "continuous-picture";

    private static final String AUTO_EXPOSURE_LOCK_SUPPORTED = "auto-exposure-lock-supported";
    private static final String AUTO_WHITE_BALANCE_LOCK_SUPPORTED = "auto-whitebalance-lock-supported";

    private static final String VIDEO_SNAPSHOT_SUPPORTED = "video-snapshot-supported";
    private static final String VIDEO_STABILIZATION_SUPPORTED = "video-stabilization-supported";

    public static final String RECORDING_HINT = "recording-hint";
    public static final String VIDEO_STABILIZATION = "video-stabilization";

    public static <T> boolean isSupported(T value, List<T> supported) {
        // A null list, which Camera.Parameters returns when a feature has no options, counts as
        // unsupported.
        return supported == null ? false : supported.contains(value);
    }

    public static boolean isAutoExposureLockSupported(Camera.Parameters parameters, int cameraid) {
        // The model exception for the front camera wins even when the parameters report support.
        if (Models.isQrd() && cameraid == Const.CAMERA_FRONT) {
            return false;
        }
        // The flag is a string, so only the exact value "true" counts; null parameters or a
        // missing key give false.
        return parameters != null ? TRUE.equals(parameters.get(AUTO_EXPOSURE_LOCK_SUPPORTED)) : false;
    }

    public static boolean isAutoWhiteBalanceLockSupported(Camera.Parameters parameters) {
        return parameters != null ? TRUE.equals(parameters.get(AUTO_WHITE_BALANCE_LOCK_SUPPORTED)) : false;
    }

    public static boolean isVideoSnapshotSupported(Camera.Parameters parameters) {
        // Unlike the lock checks, this has no null guard, so parameters must be non-null.
        return TRUE.equals(parameters.get(VIDEO_SNAPSHOT_SUPPORTED));
    }

    public static boolean isVideoStabilizationSupported(Camera.Parameters parameters) {
        return TRUE.equals(parameters.get(VIDEO_STABILIZATION_SUPPORTED));
    }

    public static boolean isCameraHdrSupported(Camera.Parameters params) {
        return isSupported(SCENE_MODE_HDR, params.getSupportedSceneModes());
    }

    public static boolean isMeteringAreaSupported(Camera.Parameters parameters, int cameraid) {
        // On the excluded models, metering areas are reported unsupported whatever the parameters
        // say.
        if ((Models.isOppoX() && cameraid == Const.CAMERA_FRONT)
                || Models.isQrd()) {
            return false;
        }
        // Needs API support, non-null parameters and at least one meterable area.
        return ApiHelper.HAS_CAMERA_METERING_AREA
                && (parameters != null) && parameters.getMaxNumMeteringAreas() > 0;
    }

    public static boolean isFocusAreaSupported(Camera.Parameters parameters, int cameraid) {
        // Every condition must hold: API support, no front camera on the excluded model, not the
        // listed board model, at least one focus area, and auto focus available.
        return ApiHelper.HAS_CAMERA_FOCUS_AREA
                && (!Models.isOppoX() || cameraid != Const.CAMERA_FRONT)
                && (!"sp7710ga".equals(Models.getModel()))
                && (parameters != null) && parameters.getMaxNumFocusAreas() > 0
                && isSupported(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes());
    }

    public static boolean isContinuousFocusSupported(Camera.Parameters parameters) {
        if (parameters != null) {
            return isSupported(FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getSupportedFocusModes());
        } else {
            return false;
        }
    }

    public static boolean isDynamicFocusSupported(Camera.Parameters parameters) {
        // Either continuous-picture or auto focus suffices; parameters must be non-null.
        return isSupported(FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getSupportedFocusModes())
                || isSupported(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes());
    }

    /**
    *    Camera disabled if by admin
    */
    public static boolean isCameraDisabled(Context context) {
        if (ApiHelper.HAS_GET_CAMERA_DISABLED) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Passing null asks whether any active admin has disabled the camera.
            return devicePolicyManager.getCameraDisabled(null);
        } else {
            return false;
        }
    }

    public static CameraManager.CameraProxy openCamera(Activity activity, int cameraId)
                throws CameraHardwareException, CameraDisabledException {
            // Checked first so policy blocks surface as CameraDisabledException before any
            // hardware open; tryOpen may still throw CameraHardwareException.
            if (isCameraDisabled(activity)) {
                throw new CameraDisabledException();
            }
            return CameraHolder.instance().tryOpen(cameraId);
    }

}
