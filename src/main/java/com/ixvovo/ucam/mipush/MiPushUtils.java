/*
 * Stand-in for the push-message service: the service's client library can't be had here, so
 * this registers nothing and receives nothing; each call is only logged.
 */
package com.ixvovo.ucam.mipush;

import android.content.Context;

import com.ixvovo.ucam.utils.LogUtils;

/**
 * Push-service wrapper (stand-in, see the top of the file).
 */
public class MiPushUtils {
    private static final String TAG = "MiPushUtils";

    public static void useOfficial() {
        LogUtils.debug(TAG, "useOfficial: no push service in this build");
    }

    public static void setLogger(Context context) {
        LogUtils.debug(TAG, "setLogger: no push service in this build");
    }

    public static void registerPush(Context context, String appId, String appKey) {
        LogUtils.debug(TAG, "registerPush " + appId + ": not registered, no push service in this build");
    }

    public static void setAlias(Context context, String alias, String category) {
        LogUtils.debug(TAG, "setAlias " + alias + ": not sent, no push service in this build");
    }
}
