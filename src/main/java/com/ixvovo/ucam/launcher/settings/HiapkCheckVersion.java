/*
 * A no-op checker: the constructor ignores its context, and check and onDestroy do nothing.
 */
package com.ixvovo.ucam.launcher.settings;

import android.content.Context;

public class HiapkCheckVersion {
    public HiapkCheckVersion(Context context) {
    }

    public void check() {
    }

    public void onDestroy() {
    }
}
