package com.ixvovo.ucomm.stat;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Static front of the analytics: every call is handed on to the StatApiImpl back end.
 */
public class StatApi {

    private static final StatApiImpl sImpl = new LoggingStatApiImpl();

    /** The activity that last reported a CY_ event. */
    public static Activity CY_activity;

    public static void onEvent(Context context, String eventId, String label) {
        sImpl.onEvent(context, eventId, label);
    }

    public static void CY_onEvent(Activity activity, String eventId) {
        remember(activity);
        sImpl.CY_onEvent(activity, eventId);
    }

    public static void CY_onEvent(Activity activity, String eventId, Map<String, String> params) {
        remember(activity);
        sImpl.CY_onEvent(activity, eventId, params);
    }

    public static void CY_launchApp(Context context) {
        sImpl.CY_launchApp(context);
    }

    public static void reportError(Context context, String error) {
        sImpl.reportError(context, error);
    }

    /** The name a resource is reported under: its file name without folder and extension. */
    public static String getResourceName(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static void remember(Activity activity) {
        if (activity != null) {
            CY_activity = activity;
        }
    }
}
