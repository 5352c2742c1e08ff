/*
 * Stand-in (Robolectric shadow) for the device's storage figures, android.os.StatFs: Robolectric's
 * own shadow reports an empty disk unless a test registers one, so the camera would always find
 * its storage full. This one reports the real file system that holds the path, as the JVM sees
 * it (total and usable bytes).
 */
package com.ixvovo.ucam.standin;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@Implements(StatFs.class)
public class StatFsStandIn extends ShadowStatFs {
    private File mPath;

    @Implementation
    @Override
    protected void __constructor__(String path) {
        mPath = new File(path);
    }

    @Implementation
    @Override
    protected long getTotalBytes() {
        return mPath.getTotalSpace();
    }

    @Implementation
    @Override
    protected long getAvailableBytes() {
        return mPath.getUsableSpace();
    }
}
