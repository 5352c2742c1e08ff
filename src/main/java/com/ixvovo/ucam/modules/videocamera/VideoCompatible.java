package com.ixvovo.ucam.modules.videocamera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;

import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.utils.LogUtils;

import java.util.List;

/**
 * Per-device video table: the camcorder profile for a frame size, the preview size to record
 * that frame size with, and the manufacturer quirks the video module works around.
 */
public class VideoCompatible {
    private static final String TAG = "VideoCompatible";

    /** Qualities whose profile names one frame size. */
    private static final int[] SIZED_QUALITIES = {
            CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_CIF,
            CamcorderProfile.QUALITY_VGA, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_2160P };

    private static VideoCompatible sInstance;

    public boolean mIsHTCManufacturer;
    public boolean mIsMotoManufacturer;
    /** No device of the table needs the audio path set while muted. */
    public boolean mNeedSetAudioParameters = false;
    /** No device of the table has a mirrored front camera. */
    public boolean mIsFrontVerticalMirror = false;
    public boolean mIsFrontAllMirror = false;

    private VideoCompatible() {
        mIsHTCManufacturer = "HTC".equalsIgnoreCase(Build.MANUFACTURER);
        mIsMotoManufacturer = "motorola".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static synchronized VideoCompatible instance() {
        if (sInstance == null) {
            sInstance = new VideoCompatible();
        }
        return sInstance;
    }

    public static boolean isBeforeICS() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Ice Cream Sandwich or later. */
    public static boolean isICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** Samsung cameras are put in video mode by their own key. */
    public static boolean isSamsungVideoSpecial() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The high or low profile of the camera, or null when it has none. */
    public CamcorderProfile getCamcorderProfile(int cameraId, boolean high) {
        int quality = high ? CamcorderProfile.QUALITY_HIGH : CamcorderProfile.QUALITY_LOW;
        if (!CamcorderProfile.hasProfile(cameraId, quality)) {
            return null;
        }
        return CamcorderProfile.get(cameraId, quality);
    }

    /**
     * The profile recording exactly width x height; without one the high profile, whose frame
     * size the caller compares or overrides.
     */
    public CamcorderProfile getCamcorderProfile(int cameraId, int width, int height) {
        for (int quality : SIZED_QUALITIES) {
            if (CamcorderProfile.hasProfile(cameraId, quality)) {
                CamcorderProfile profile = CamcorderProfile.get(cameraId, quality);
                if (profile.videoFrameWidth == width && profile.videoFrameHeight == height) {
                    return profile;
                }
            }
        }
        LogUtils.debug(TAG, "no profile records %dx%d", width, height);
        return getCamcorderProfile(cameraId, true);
    }

    /**
     * The preview size for recording "WxH": that size when the camera previews it, else the
     * camera's preferred preview size for video, else the video size itself.
     */
    public ResolutionSize getPreviewSizeForVideo(String videoSize, Camera.Parameters parameters, int cameraId) {
        ResolutionSize size = new ResolutionSize(videoSize);
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        if (previewSizes != null) {
            for (Camera.Size s : previewSizes) {
                if (s.width == size.width && s.height == size.height) {
                    return size;
                }
            }
        }
        Camera.Size preferred = parameters.getPreferredPreviewSizeForVideo();
        if (preferred != null) {
            return new ResolutionSize(preferred);
        }
        return size;
    }

    /**
     * The recordable "WxH" sizes this table fixes for the camera; null when the table fixes none,
     * so the sizes come from the camera's parameters.
     */
    public List<String> getVideoSize(int cameraId) {
        return null;
    }
}
