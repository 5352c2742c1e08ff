/*
 * Stand-in (Robolectric shadow) for the recording profiles of the camera stand-in's cameras,
 * android.media.CamcorderProfile: the back camera 0 records 1280x720 (QUALITY_720P, also HIGH)
 * and 640x480 (QUALITY_VGA, also LOW), the front camera 1 records 640x480 (QUALITY_VGA, also HIGH
 * and LOW); every profile is MPEG-4 with H.264 video at 30 fps and AAC sound, 48 kHz stereo.
 * Any other quality is not there (hasProfile false, get null).
 */
package com.ixvovo.ucam.standin;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;

@Implements(CamcorderProfile.class)
public class CamcorderProfileStandIn {

    @Implementation
    protected static boolean hasProfile(int cameraId, int quality) {
        return get(cameraId, quality) != null;
    }

    @Implementation
    protected static CamcorderProfile get(int cameraId, int quality) {
        if (cameraId < 0 || cameraId > 1) {
            return null;
        }
        boolean back = cameraId == 0;
        if (back && (quality == CamcorderProfile.QUALITY_720P || quality == CamcorderProfile.QUALITY_HIGH)) {
            return profile(quality, 1280, 720, 12000000);
        }
        if (quality == CamcorderProfile.QUALITY_VGA || quality == CamcorderProfile.QUALITY_LOW
                || (!back && quality == CamcorderProfile.QUALITY_HIGH)) {
            return profile(quality, 640, 480, 3000000);
        }
        return null;
    }

    private static CamcorderProfile profile(int quality, int width, int height, int videoBitRate) {
        return ShadowCamcorderProfile.createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.VideoEncoder.H264, videoBitRate, 30, width, height,
                MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2);
    }
}
