package com.ixvovo.ucam.compatible;

/**
 * JPEG quality for each quality level (0 low, 1 normal, 2 high), the app's counterpart of
 * android.media.CameraProfile. A level outside the table throws.
 */
public class CameraProfile {

    private static final int[] JPEG_QUALITY = { 70, 80, 95 };

    public static int getJpegEncodingQualityParameter(int cameraId, int qualityLevel) {
        return JPEG_QUALITY[qualityLevel];
    }
}
