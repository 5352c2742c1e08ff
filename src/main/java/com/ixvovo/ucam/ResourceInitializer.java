package com.ixvovo.ucam;

import android.content.Context;
import android.content.res.Resources;

import com.ixvovo.ucam.utils.LogUtils;

/**
 * Loads the app's resource table at application start, so the first screen does not pay for it.
 */
public class ResourceInitializer {
    private static final String TAG = "ResourceInitializer";

    public static void initializeResource(Context context) {
        Resources res = context.getResources();
        LogUtils.debug(TAG, "resources loaded: density " + res.getDisplayMetrics().density
                + ", locale " + res.getConfiguration().locale);
    }
}
