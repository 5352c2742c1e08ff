package com.ixvovo.ucam.utils;

import android.hardware.Camera;
import android.util.Log;

/**
 * The app's logging front: debug and error lines through android.util.Log. The varargs form
 * formats its message with String.format.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /** Logs every key=value pair of the parameters, one a line. */
    public static void dumpParameters(Camera.Parameters parameters) {
        for (String pair : parameters.flatten().split(";")) {
            Log.d(TAG, pair);
        }
    }
}
