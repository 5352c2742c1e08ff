/*
 * Stand-in for the analytics service: its client library and servers can't be had here, so
 * this back end logs each event and sends nothing.
 */
package com.ixvovo.ucomm.stat;

import android.app.Activity;
import android.content.Context;

import com.ixvovo.ucam.utils.LogUtils;

import java.util.Map;

/**
 * Analytics back end that only logs (stand-in, see the top of the file).
 */
class LoggingStatApiImpl implements StatApiImpl {
    private static final String TAG = "StatApi";

    @Override
    public void onEvent(Context context, String eventId, String label) {
        LogUtils.debug(TAG, "event " + eventId + " " + label);
    }

    @Override
    public void onEvent(Context context, String eventId, Map params) {
        LogUtils.debug(TAG, "event " + eventId + " " + params);
    }

    @Override
    public void onResume(Context context) {
        LogUtils.debug(TAG, "resume " + context);
    }

    @Override
    public void onPause(Context context) {
        LogUtils.debug(TAG, "pause " + context);
    }

    @Override
    public void CY_launchApp(Context context) {
        LogUtils.debug(TAG, "launch " + context.getPackageName());
    }

    @Override
    public void CY_onEvent(Activity context, String eventId) {
        LogUtils.debug(TAG, "event " + eventId);
    }

    @Override
    public void CY_onResume(Activity context) {
        LogUtils.debug(TAG, "resume " + context);
    }

    @Override
    public void CY_onPause(Activity context) {
        LogUtils.debug(TAG, "pause " + context);
    }

    @Override
    public void reportError(Context context, String error) {
        LogUtils.error(TAG, "error " + error);
    }

    @Override
    public void updateOnlineConfig(Context context) {
        LogUtils.debug(TAG, "no online config to update");
    }

    /** No online config exists, so no key has a value. */
    @Override
    public String getConfigParams(Context context, String key) {
        return null;
    }

    @Override
    public void CY_onEvent(Activity activity, String id, Map<String, String> params) {
        LogUtils.debug(TAG, "event " + id + " " + params);
    }

    @Override
    public void onEventBegin(Context context, String id, String label) {
        LogUtils.debug(TAG, "begin " + id + " " + label);
    }

    @Override
    public void onEventEnd(Context context, String id, String label) {
        LogUtils.debug(TAG, "end " + id + " " + label);
    }
}
