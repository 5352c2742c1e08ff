package com.ixvovo.ucam.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.ISO;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.modules.videocamera.VideoUtils;
import com.ixvovo.ucam.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Builds the preference group of one camera from a preference XML, keeping only the choices
 * that camera supports, and holds the static preference helpers.
 */
public class CameraSettings {

    private static final String KEY_VERSION = "pref_version_key";
    private static final int CURRENT_VERSION = 1;
    private static final String KEY_CAMERA_ID = "pref_camera_id_key";
    private static final String KEY_EXPOSURE = "pref_camera_exposure_key";
    private static final String KEY_PICTURE_SIZE = "pref_camera_picturesize_key";
    private static final String KEY_PICTURE_RATIO = "pref_camera_picsize_key";
    private static final String KEY_PREVIEW_SIZE = "pref_camera_previewsize_key";
    private static final String VOLUME_KEY_DEFAULT = "snap";

    /** Device memory below this counts as small: large pictures are avoided. */
    private static final long SMALL_MEMORY_BYTES = 1024L * 1024 * 1024;
    /** Panorama frames are stitched at about this many pixels. */
    private static final int PANORAMA_PREVIEW_PIXELS = 640 * 480;

    /** Countries whose mains run at 60 Hz; elsewhere 50 Hz antibanding is the default. */
    private static final List<String> COUNTRIES_60HZ = Arrays.asList("US", "CA", "MX", "BR",
            "CO", "VE", "PE", "EC", "KR", "TW", "PH", "SA", "CU", "DO", "PR", "CR", "PA", "NI",
            "HN", "SV", "GT", "BS", "BZ", "LR");

    /** The camera the settings were last built for. */
    private static int sCameraId = -1;

    private final Context mContext;
    private final Camera.Parameters mParameters;
    private final int mCameraId;
    private final CameraHolder.CameraInfo[] mCameraInfo;

    public CameraSettings(Context context, Camera.Parameters parameters, int cameraId,
            CameraHolder.CameraInfo[] cameraInfo) {
        mContext = context;
        mParameters = parameters;
        mCameraId = cameraId;
        mCameraInfo = cameraInfo;
        sCameraId = cameraId;
    }

    public static int getCameraId() {
        return sCameraId;
    }

    /** The preferences of xmlId, with what this camera does not support taken out. */
    public PreferenceGroup getPreferenceGroup(int xmlId) {
        PreferenceGroup group = new PreferenceInflater(mContext).inflate(xmlId);
        if (mParameters != null) {
            initPreference(group);
        }
        return group;
    }

    private void initPreference(PreferenceGroup group) {
        Camera.Parameters p = mParameters;
        filter(group, "pref_camera_flashmode_key", p.getSupportedFlashModes());
        filter(group, "pref_camera_video_flashmode_key", p.getSupportedFlashModes());
        filter(group, "pref_camera_whitebalance_key", p.getSupportedWhiteBalance());
        filter(group, "pref_camera_scenemode_key", p.getSupportedSceneModes());
        filter(group, "pref_camera_coloreffect_key", p.getSupportedColorEffects());
        filter(group, "pref_camera_focusmode_key", p.getSupportedFocusModes());
        filter(group, "pref_camera_antibanding_key", p.getSupportedAntibanding());
        String metering = p.get("auto-exposure-values");
        filter(group, "pref_camera_metering_key",
                split(metering != null ? metering : p.get("metering-values")));
        if (p.getMaxNumDetectedFaces() == 0) {
            removePreference(group, "sf_pref_camera_face_detect_key");
            removePreference(group, "sf_pref_face_detect_smile");
            removePreference(group, "sf_pref_face_detect_blink");
        }
        setExposure(group);
        setCameraIds(group);
        setIso(group);

        // The resolutions offered are those of the aspect chosen under pref_camera_picsize_key; a
        // stored size of another aspect is dropped, so the module picks one of this aspect.
        ComboPreferences prefs = ComboPreferences.get(mContext);
        double ratio = pictureRatio(prefs);
        ArrayList<String> pictureSizes = new ArrayList<String>();
        ArrayList<String> pictureLabels = new ArrayList<String>();
        List<ResolutionSize> sizes = PictureSize.instance(mCameraId).getSupported(p);
        if (sizes != null) {
            for (ResolutionSize size : sizes) {
                if (Math.abs(size.mRatio - ratio) <= size.getMaxRatioDelta()) {
                    pictureSizes.add(size.toString());
                    pictureLabels.add(size.toDisplayString());
                }
            }
        }
        if (!pictureSizes.contains(prefs.getString(KEY_PICTURE_SIZE, null))) {
            prefs.edit().remove(KEY_PICTURE_SIZE).commit();
        }
        setChoices(group, KEY_PICTURE_SIZE, pictureLabels, pictureSizes);

        List<String> frameSizes = VideoUtils.getVideoFrameEntries(p, mCameraId);
        setChoices(group, "pref_video_framesize_key", frameSizes, frameSizes);

        ArrayList<String> paths = new ArrayList<String>();
        paths.add(StorageUtils.DEFAULT_DIRECTORY);
        if (!StorageUtils.DEFAULT_INTERNAL_DIRECTORY.equals(StorageUtils.DEFAULT_DIRECTORY)) {
            paths.add(StorageUtils.DEFAULT_INTERNAL_DIRECTORY);
        }
        setChoices(group, "sf_pref_ucam_select_path_key", paths, paths);
    }

    /** Keeps the supported choices; a setting with fewer than two left is removed. */
    private static void filter(PreferenceGroup group, String key, List<String> supported) {
        ListPreference pref = group.findPreference(key);
        if (pref == null) {
            return;
        }
        pref.filterUnsupported(supported);
        if (pref.size() < 2) {
            removePreference(group, key);
        }
    }

    /** Gives the setting these choices; one with fewer than two is removed. */
    private static void setChoices(PreferenceGroup group, String key, List<String> entries,
            List<String> values) {
        ListPreference pref = group.findPreference(key);
        if (pref == null) {
            return;
        }
        if (values == null || values.size() < 2) {
            removePreference(group, key);
            return;
        }
        pref.setEntries(entries.toArray(new CharSequence[entries.size()]));
        pref.setEntryValues(values.toArray(new CharSequence[values.size()]));
    }

    /** One choice per whole EV step; the value is the compensation index. */
    private void setExposure(PreferenceGroup group) {
        float step = mParameters.getExposureCompensationStep();
        int min = mParameters.getMinExposureCompensation();
        int max = mParameters.getMaxExposureCompensation();
        ArrayList<String> entries = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        if (step > 0) {
            for (int ev = (int) Math.ceil(min * step); ev <= Math.floor(max * step); ev++) {
                values.add(String.valueOf(Math.round(ev / step)));
                entries.add(ev > 0 ? "+" + ev : String.valueOf(ev));
            }
        }
        setChoices(group, KEY_EXPOSURE, entries, values);
    }

    /** The camera's own ISO values, as spelt by it ("ISO100", "100" ...), labelled by number. */
    private void setIso(PreferenceGroup group) {
        List<String> values = ISO.instance(mCameraId).getSupported(mParameters);
        ArrayList<String> entries = new ArrayList<String>();
        if (values != null) {
            for (String value : values) {
                entries.add("auto".equals(value) ? "Auto" : value.replaceAll("(?i)iso[-_]?", ""));
            }
        }
        setChoices(group, "pref_camera_iso_key", entries, values);
    }

    /** Values are the camera ids; each is labelled back or front by the XML's two entries. */
    private void setCameraIds(PreferenceGroup group) {
        ListPreference pref = group.findPreference(KEY_CAMERA_ID);
        if (pref == null) {
            return;
        }
        if (mCameraInfo == null || mCameraInfo.length < 2) {
            removePreference(group, KEY_CAMERA_ID);
            return;
        }
        CharSequence[] labels = pref.getEntries();
        CharSequence[] entries = new CharSequence[mCameraInfo.length];
        CharSequence[] values = new CharSequence[mCameraInfo.length];
        for (int i = 0; i < mCameraInfo.length; i++) {
            boolean front = mCameraInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            entries[i] = labels[front ? 1 : 0];
            values[i] = String.valueOf(i);
        }
        pref.setEntries(entries);
        pref.setEntryValues(values);
    }

    private static List<String> split(String values) {
        return values == null ? null : Arrays.asList(values.split(","));
    }

    /** Removes the setting with this key from the group or a group inside it. */
    public static boolean removePreference(PreferenceGroup group, String key) {
        for (int i = 0; i < group.size(); i++) {
            CameraPreference child = group.get(i);
            if (child instanceof PreferenceGroup) {
                if (removePreference((PreferenceGroup) child, key)) {
                    return true;
                }
            } else if (child instanceof ListPreference
                    && ((ListPreference) child).getKey().equals(key)) {
                group.removePreference(i);
                return true;
            }
        }
        return false;
    }

    /**
     * The vendor limit of a numeric parameter, e.g. "max-contrast"; 0 when the camera has none.
     */
    public static int getParameterInt(Camera.Parameters parameters, String name, String limit) {
        String value = parameters.get(limit + "-" + name);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void upgradeGlobalPreferences(SharedPreferences pref) {
        upgradeVersion(pref);
    }

    public static void upgradeLocalPreferences(SharedPreferences pref) {
        upgradeVersion(pref);
    }

    public static void upgradeEffectPreferences(SharedPreferences pref) {
        upgradeVersion(pref);
    }

    /** Version 1 is the first layout of every store: older stores only get the stamp. */
    private static void upgradeVersion(SharedPreferences pref) {
        if (pref.getInt(KEY_VERSION, 0) < CURRENT_VERSION) {
            pref.edit().putInt(KEY_VERSION, CURRENT_VERSION).apply();
        }
    }

    public static int readPreferredCameraId(SharedPreferences pref) {
        return Integer.parseInt(pref.getString(KEY_CAMERA_ID, "0"));
    }

    public static void writePreferredCameraId(SharedPreferences pref, int cameraId) {
        pref.edit().putString(KEY_CAMERA_ID, String.valueOf(cameraId)).apply();
    }

    /** The exposure compensation index stored, 0 when none or unreadable. */
    public static int readExposure(ComboPreferences preferences) {
        try {
            return Integer.parseInt(preferences.getString(KEY_EXPOSURE, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Stores and sets the largest picture size of the aspect chosen under pref_camera_picsize_key
     * (4:3 unless "16:9"), or the largest size when none has that aspect.
     */
    public static void initialNormalPictureSize(Context context, Camera.Parameters parameters) {
        ComboPreferences prefs = ComboPreferences.get(context);
        ResolutionSize size = pickPictureSize(parameters, pictureRatio(prefs), false);
        if (size != null) {
            parameters.setPictureSize(size.width, size.height);
            prefs.edit().putString(KEY_PICTURE_SIZE, size.toString()).apply();
        }
    }

    private static double pictureRatio(ComboPreferences prefs) {
        return "16:9".equals(prefs.getString(KEY_PICTURE_RATIO, "4:3")) ? 16.0 / 9 : 4.0 / 3;
    }

    /** Sets the largest 4:3 picture size that is not large (neither side over 1280). */
    public static void initialSceneryPictureSize(Context context, Camera.Parameters parameters) {
        ResolutionSize size = pickPictureSize(parameters, 4.0 / 3, true);
        if (size != null) {
            parameters.setPictureSize(size.width, size.height);
        }
    }

    /** Sets the largest picture size whose aspect (long side over short) is nearest ratio. */
    public static void initialIDPhotoPictureSize(Context context, Camera.Parameters parameters,
            double ratio) {
        ResolutionSize size = pickPictureSize(parameters, ratio, false);
        if (size != null) {
            parameters.setPictureSize(size.width, size.height);
        }
    }

    /** Stores and sets the preview size nearest 640x480 in pixels, preferring 4:3. */
    public static void initialPanoramaPreviewSize(Context context, Camera.Parameters parameters) {
        ResolutionSize best = null;
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            ResolutionSize size = new ResolutionSize(s);
            if (best == null || panoramaScore(size) < panoramaScore(best)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            ComboPreferences.get(context).edit().putString(KEY_PREVIEW_SIZE, best.toString()).apply();
        }
    }

    private static double panoramaScore(ResolutionSize size) {
        double pixels = Math.abs(size.width * size.height - PANORAMA_PREVIEW_PIXELS)
                / (double) PANORAMA_PREVIEW_PIXELS;
        return pixels + (Math.abs(size.mRatio - 4.0 / 3) < size.getMaxRatioDelta() ? 0 : 1);
    }

    /**
     * Of the camera's picture sizes (largest first), the first whose aspect is nearest ratio;
     * with onlySmall, large sizes are left out unless all are large.
     */
    private static ResolutionSize pickPictureSize(Camera.Parameters parameters, double ratio,
            boolean onlySmall) {
        List<ResolutionSize> sizes = PictureSize.instance(sCameraId).getSupported(parameters);
        if (sizes == null) {
            return null;
        }
        ResolutionSize best = null;
        for (int pass = 0; pass < 2 && best == null; pass++) {
            for (ResolutionSize size : sizes) {
                if (pass == 0 && onlySmall && PictureSize.isLargePictureSize(size)) {
                    continue;
                }
                if (best == null || Math.abs(size.mRatio - ratio) < Math.abs(best.mRatio - ratio)
                        - size.getMaxRatioDelta()) {
                    best = size;
                }
            }
        }
        return best;
    }

    public static boolean isSmallMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem < SMALL_MEMORY_BYTES;
    }

    /** True where the mains run at 50 Hz, judged by the country of the default locale. */
    public static boolean devicesNeed50HzAsDefault() {
        return !COUNTRIES_60HZ.contains(Locale.getDefault().getCountry());
    }

    /** What the volume keys do by default; null when the device has none. */
    public static String probeDefaultVolumeMode() {
        if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_VOLUME_UP)
                && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_VOLUME_DOWN)) {
            return VOLUME_KEY_DEFAULT;
        }
        return null;
    }
}
