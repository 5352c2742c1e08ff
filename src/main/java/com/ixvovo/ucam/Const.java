package com.ixvovo.ucam;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Camera ids and the default values of some preferences.
 */
public class Const {

    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;

    /** Index into the JPEG-quality list: 2 high (CameraProfile), 1 normal. */
    private static String sDefaultJpegQuality = "2";

    /** Low-RAM devices default to normal JPEG quality. */
    public static void initialize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        sDefaultJpegQuality = (am != null && am.isLowRamDevice()) ? "1" : "2";
    }

    public static String defaultJpegQuality() {
        return sDefaultJpegQuality;
    }

    public static String defaultShutterSoundMute() {
        return "off";
    }

    /** "off", or a SimpleDateFormat pattern. */
    public static String defaultTimeStamp() {
        return "off";
    }

    public static String defaultTouchTakingPicture() {
        return "off";
    }
}
