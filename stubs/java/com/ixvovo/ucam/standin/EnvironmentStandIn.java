/*
 * Stand-in (Robolectric shadow) for the device's shared storage state, android.os.Environment:
 * Robolectric reports the external storage as removed unless a test says otherwise, while a phone
 * has it mounted. This one reports it mounted; the folders are Robolectric's own.
 */
package com.ixvovo.ucam.standin;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class EnvironmentStandIn extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
