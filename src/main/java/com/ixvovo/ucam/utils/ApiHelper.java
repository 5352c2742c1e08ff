package com.ixvovo.ucam.utils;

import android.os.Build;

/**
 * Platform features known by SDK level. AFTER_X means level X or later.
 */
public class ApiHelper {

    public static final boolean AFTER_GINGERBREAD =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    public static final boolean AFTER_ICS =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static final boolean AFTER_JB =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static final boolean IS_ICS =
            Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
            || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

    /** Camera.startPreview may be called from inside the JPEG callback. */
    public static final boolean CAN_START_PREVIEW_IN_JPEG_CALLBACK =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /** Camera.Parameters focus and metering areas. */
    public static final boolean HAS_CAMERA_FOCUS_AREA =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static final boolean HAS_CAMERA_METERING_AREA =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /** Camera.setFaceDetectionListener. */
    public static final boolean HAS_FACE_DETECTION =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /** CamcorderProfile.QUALITY_480P and the other fine levels. */
    public static final boolean HAS_FINE_RESOLUTION_QUALITY_LEVELS =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /** DevicePolicyManager.getCameraDisabled. */
    public static final boolean HAS_GET_CAMERA_DISABLED =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /** View.setRotation. */
    public static final boolean HAS_VIEW_ROTATION_METHOD =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /** Camera zoom may change while the MediaRecorder runs. */
    public static final boolean HAS_ZOOM_WHEN_RECORDING =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
}
