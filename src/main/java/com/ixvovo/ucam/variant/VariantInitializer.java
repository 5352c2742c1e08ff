package com.ixvovo.ucam.variant;

import android.content.Context;

import com.ixvovo.ucam.utils.LogUtils;

/**
 * Flavour setup at application start. This build needs no setup beyond recording which variant
 * runs.
 */
public class VariantInitializer {
    private static final String TAG = "VariantInitializer";

    public static void initialize(Context context) {
        LogUtils.debug(TAG, "variant " + context.getPackageName() + ": launcher " + Build.LAUNCHERON.isOn()
                + ", panorama " + Build.PANORAMA.isOn() + ", push " + Build.XIAOMI_PUSH.isOn());
    }
}
