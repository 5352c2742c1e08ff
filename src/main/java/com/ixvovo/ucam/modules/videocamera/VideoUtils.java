/*
 * Static helpers shared by the video camera module: intent and format checks, file cleanup, timer
 * text, a blinking animation, and choosing which video frame sizes a camera may record.
 * getVideoFrameEntries builds the list of candidate sizes. The two initial frame size methods each
 * pick one entry from that list, set the matching preview size into the camera parameters through
 * PreviewSize, and save the choice under pref_video_framesize_key. The remaining boolean helpers
 * answer per-device questions by checking Models.getModel() against fixed lists of model strings.
 */
package com.ixvovo.ucam.modules.videocamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.Build;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * VideoUtils class for encapsulate some video common static methods.
 */
public class VideoUtils {
    public static final String	TAG             = "VideoUtils";
    public static final String	TRUE			      = "true";
    public static final String	FALSE			      = "false";
    public static final String RECORDING_HINT    = "recording-hint";

    /**
     * ctx must be an Activity, because it is cast to read the launching intent; any other Context
     * throws ClassCastException. The result is true only when that intent's action is
     * ACTION_VIDEO_CAPTURE.
     */
    public static boolean isVideoCaptureIntent(Context ctx) {
        String action = ((Activity) ctx).getIntent().getAction();
        return MediaStore.ACTION_VIDEO_CAPTURE.equals(action);
    }

    /**
     * Uses the 480P profile level where ApiHelper reports fine resolution levels, and the generic
     * QUALITY_LOW level otherwise.
     */
    public static int getLowVideoQuality() {
        return ApiHelper.HAS_FINE_RESOLUTION_QUALITY_LEVELS
            ? CamcorderProfile.QUALITY_480P
            : CamcorderProfile.QUALITY_LOW;
    }

    /**
     * Only MPEG_4 maps to video/mp4; every other output format value, known or not, is reported as
     * video/3gpp. The extension helper below follows the same rule with .mp4 and .3gp.
     */
    public static String convertOutputFormatToMimeType(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return "video/mp4";
        }
        return "video/3gpp";
    }

    public static String convertOutputFormatToFileExt(int outputFileFormat) {
        if (outputFileFormat == MediaRecorder.OutputFormat.MPEG_4) {
            return ".mp4";
        }
        return ".3gp";
    }

    /**
     * A failed delete is only logged, so callers get no signal that the file is still there.
     */
    public static void deleteVideoFile(String fileName) {
        File f = new File(fileName);
        if (!f.delete()) {
            LogUtils.debug(TAG, "Could not delete " + fileName);
        }
    }

    /**
     * Null is ignored and an IOException on close is swallowed, so this can be called on any
     * cleanup path.
     */
    public static void closeVideoFileDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * File.length returns 0 for a missing file as well as an empty one; for a missing file the
     * delete fails and nothing is logged. Files with content are left alone.
     */
    public static void cleanupEmptyFile(String path) {
        if (path != null) {
            File f = new File(path);
            if (f.length() == 0 && f.delete()) {
                LogUtils.debug(TAG, "Empty video file deleted: " + path);
            }
        }
    }

    /**
     * Formats as mm:ss or mm:ss.cc. Hours are computed only to take minutes modulo 60 and are not
     * printed. Example: 3725430 ms gives 3725 s, 62 min and 1 h, so the remainders are 2 min and 5
     * s; with centiseconds (3725430 - 3725000) / 10 = 43, the result is "02:05.43".
     */
    public static String millisecondToTimeString(long milliSeconds, boolean displayCentiSeconds) {
        long seconds = milliSeconds / 1000; // round down to compute seconds
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long remainderMinutes = minutes - (hours * 60);
        long remainderSeconds = seconds - (minutes * 60);

        StringBuilder timeStringBuilder = new StringBuilder();

        // Minutes
        if (remainderMinutes < 10) {
            timeStringBuilder.append('0');
        }
        timeStringBuilder.append(remainderMinutes);
        timeStringBuilder.append(':');

        // Seconds
        if (remainderSeconds < 10) {
            timeStringBuilder.append('0');
        }
        timeStringBuilder.append(remainderSeconds);

        // Centi seconds
        if (displayCentiSeconds) {
            timeStringBuilder.append('.');
            // Milliseconds left over after the whole seconds, divided by 10 and truncated, so
            // always 0 to 99.
            long remainderCentiSeconds = (milliSeconds - seconds * 1000) / 10;
            if (remainderCentiSeconds < 10) {
                timeStringBuilder.append('0');
            }
            timeStringBuilder.append(remainderCentiSeconds);
        }

        return timeStringBuilder.toString();
    }

    /**
     * Broadcasts the music service command action with command=pause, asking any receiver of that
     * action to pause its audio.
     */
    public static void pauseAudioPlayback(Context context) {
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");

        context.sendBroadcast(i);
    }

    /**
     * Fades alpha from 1 to 0 over interval milliseconds and back again, repeating forever; the
     * caller must cancel or clear the animation to stop it.
     */
    public static Animation createFlickerAnimation(int interval) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(interval);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
    
    /**
     * Takes the first entry of getVideoFrameEntries as the starting size. When the list is null or
     * empty, nothing is changed and null is returned. Otherwise the preview size that
     * VideoCompatible pairs with this video size is set into parameters, and the choice is
     * committed synchronously to preferences.
     */
    public static String initialVideoFrameSize(Camera.Parameters parameters, int cameraId, ComboPreferences preference) {
        String initFrameSize = null;
        List<String> sizeArrayList = getVideoFrameEntries(parameters,cameraId);
        if (sizeArrayList != null && sizeArrayList.size() != 0) {
            initFrameSize = sizeArrayList.get(0);
            PreviewSize.instance(cameraId).set(parameters, VideoCompatible.instance().getPreviewSizeForVideo(initFrameSize,parameters,cameraId));
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("pref_video_framesize_key", initFrameSize);
            editor.commit();
        }

        return initFrameSize;
    }

    /**
     * Same flow as initialVideoFrameSize, but takes the last entry of the list. On the builds and
     * models matched below it stores 176x144 instead, even if that size is not in the list; the
     * list must still be non-empty for anything to happen.
     */
    public static String initialVideoInterfaceFrameSize(Camera.Parameters parameters, int cameraId, ComboPreferences preference) {
            String initFrameSize = null;
            List<String> sizeArrayList = getVideoFrameEntries(parameters,cameraId);
            if (sizeArrayList != null && sizeArrayList.size() != 0) {
                int length = sizeArrayList.size();
                
                //Hosin platform and some models always use 176x144.
                if(Build.isHosin() || "HOSIN_V908".equals(Models.getModel())||"GT_I9300".equals(Models.getModel())||"MI_3".equals(Models.getModel())) {
                    initFrameSize = "176x144";
                } else {
                    initFrameSize = sizeArrayList.get(length-1);
                }

                PreviewSize.instance(cameraId).set(parameters, VideoCompatible.instance().getPreviewSizeForVideo(initFrameSize,parameters,cameraId));
                SharedPreferences.Editor editor = preference.edit();
                editor.putString("pref_video_framesize_key", initFrameSize);
                editor.commit();
            }

            return initFrameSize;
        }
    
    
    /**
     * Returns null only when parameters is null. A non-empty per-camera list from VideoCompatible
     * is returned as is. Otherwise sizes are read from video-size-values, falling back to
     * preview-size-values and then to the single current preview-size. They are ordered by
     * Utils.getOrderedSizes and filtered against the camcorder profiles.
     */
    public static List<String> getVideoFrameEntries(Camera.Parameters parameters,int cameraid) {
        List<String> limitSizeStrings = null;
        if (parameters == null) {
            return limitSizeStrings;
        }
        limitSizeStrings = VideoCompatible.instance().getVideoSize(cameraid);
        if (limitSizeStrings != null && limitSizeStrings.size()>0){
            return limitSizeStrings;
        }
        if(limitSizeStrings == null)
            limitSizeStrings = new ArrayList<String>();

        ArrayList<String> entrList = Utils.split(parameters.get("video-size-values"));
        if (entrList == null || entrList.isEmpty()) {
            entrList = Utils.split(parameters.get("preview-size-values"));
            if (entrList == null || entrList.isEmpty()) {
                entrList = new ArrayList<String>();
                entrList.add(parameters.get("preview-size"));
            }
        }
        String[] sizeStrings = Utils.getOrderedSizes(entrList);
        for (int i = 0; i < sizeStrings.length; i++){
            if(sizeStrings[i] == null){
                continue;
            }
            // Entries are expected as "WxH". Entries without an x are skipped, and a non-numeric
            // part makes parseInt throw NumberFormatException. Example: "1280x720" splits at index
            // 4 into width 1280 and height 720.
            int index = sizeStrings[i].indexOf("x");
            if(index != -1) {
                int width = Integer.parseInt(sizeStrings[i].substring(0, index));
                int height = Integer.parseInt(sizeStrings[i].substring(index+1));
                CamcorderProfile profile= VideoCompatible.instance().getCamcorderProfile(cameraid,width,height);

                // A size is kept when VideoCompatible returns a profile and that profile's frame
                // width equals the parsed width; height is not compared.
                if(profile != null && profile.videoFrameWidth == width) {
                    limitSizeStrings.add(sizeStrings[i]);
                }
            }
        }
        return limitSizeStrings;
    }
    
    /**
     * Returns false for devices that VideoCompatible flags by manufacturer, for devices matched by
     * the Models check, and for the model strings listed below; every other device gets true.
     */
    public static boolean getOrientationRecordable() {
        if (VideoCompatible.instance().mIsMotoManufacturer || Models.isSamsungGalaxyS()) {
            return false;
        }
        String [] excluded_models = new String[] {"GT_P1000","IS11PT","ISW11HT",
                "PC36100","ISW11M","IS06","LG_P970", "GT_S6358"};
        return (Arrays.asList(excluded_models).contains(Models.getModel())) ? false : true;
    }
    
    /**
     * The result depends only on the device model: false for the single listed model string, true
     * for all others.
     */
    public static boolean isSupportedVideoSize(int camera_id) {
        String [] excluded_models = new String [] {"MI_2"};
        return (Arrays.asList(excluded_models).contains(Models.getModel())) ? false : true;
    }
    
    /**
     * True only when the model string is in the list below; every other device gets false.
     */
    public static boolean isNeedStartPreviewAfterRecording() {
        String[] requireList = {"SM_N900S","sp7710ga","sp8825ea","Lenovo_A288t","Lenovo_A820t","Lenovo_A390t","Lenovo_A670t","QRD_8625DSDS","msm8660_surf","HTC_Flyer_P512"};
        return (Arrays.asList(requireList).contains(Models.getModel())) ? true : false;
    }
}
