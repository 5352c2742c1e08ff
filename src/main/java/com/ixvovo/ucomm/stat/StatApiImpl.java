/*
 * Declares the contract for statistics reporting: named events with a label or a parameter map,
 * resume and pause hooks, CY_-prefixed variants that take an Activity, error reports, online
 * config refresh and key lookup, and begin/end event markers.
 */
package com.ixvovo.ucomm.stat;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Package-private, so only classes in com.ixvovo.ucomm.stat can implement or reference it.
 */
interface StatApiImpl {

    void onEvent(Context context, String eventId,String label);

    /**
     * Takes a raw Map, unlike the CY_onEvent overload below, whose map is typed String to String.
     */
    void onEvent(Context context, String eventId,Map params);

    void onResume(Context context);

    void onPause(Context context);

    void CY_launchApp(Context context);

    void CY_onEvent(Activity context, String eventId);

    void CY_onResume(Activity context);

    void CY_onPause(Activity context);

    void reportError(Context context, String error);

    void updateOnlineConfig(Context context);

    String getConfigParams(Context context, String key);

    void CY_onEvent(Activity activity, String id, Map<String, String> params);

    void onEventBegin(Context context, String id, String label);

    void onEventEnd(Context context, String id, String label);
}
