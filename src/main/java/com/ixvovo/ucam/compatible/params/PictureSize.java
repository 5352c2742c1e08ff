/*
 * Builds the list of picture resolutions offered for a camera. It reads the comma-separated
 * "picture-size-values" text, falls back to the current "picture-size" when that is missing, edits
 * entries by model and by front or back camera, then parses and orders them as ResolutionSize
 * objects. set accepts only sizes in that list, with one model exception, so the list also limits
 * writes. isLargePictureSize classifies a size by its larger side.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PictureSize extends CameraParam<ResolutionSize> {

    private PictureSize(int cid) {
        super(cid);
    }

    public static final PictureSize instance(int cameraId) {
        return new PictureSize(cameraId);
    }

    @Override
    public ResolutionSize get(Camera.Parameters parameters) {
        // Returns null when the parameters or the current size is null; otherwise each call builds
        // a new ResolutionSize.
        return (parameters != null && parameters.getPictureSize() != null) 
                ?new ResolutionSize(parameters.getPictureSize().width, parameters.getPictureSize().height) : null;
    }

    @Override
    public void set(Camera.Parameters parameters, ResolutionSize value) {
        // Compared through Utils.contains against the model-adjusted list, so a size removed below
        // cannot be set.
        if (Utils.contains(getSupported(parameters), value)) {
            parameters.setPictureSize(value.width, value.height);
        } else {//special for revise no support picturesize
            // M040's back-camera list drops 640x480 below, so this branch is the only way that
            // size gets set on that model.
            if ("M040".equals(Models.getModel()) && value.width ==640 && value.height == 480) {
                parameters.setPictureSize(value.width, value.height);
            }
        }
    }

    @Override
    public ResolutionSize getDefault(Camera.Parameters parameters) {
        // null means there is no preferred size.
        return null;
    }

    @Override
    public List<ResolutionSize> getSupported(Camera.Parameters parameters) {
        List<ResolutionSize> supportPictureSize = null;

        // With null parameters, split receives null and returns null, which leads into the
        // fallback below.
        ArrayList<String> sizeList = split(parameters == null ? null : parameters.get("picture-size-values"));
        // A missing or empty list falls back to the single current size, so the result normally
        // still holds the active resolution; null parameters return null here, before any model
        // edits.
        if(sizeList == null || sizeList.size() <1) {
            sizeList = new ArrayList<String>();
            if (parameters == null) {
                return supportPictureSize;
            }
            sizeList.add(parameters.get("picture-size"));
        }

        // The same model names appear in both branches with different size sets; for example,
        // ISW12HT gets two fixed sizes for the front camera and four for the back.
        if (isFrontCamera()) {
            // Removals match the exact text the camera reported, as width then height separated by
            // x; remove leaves the list unchanged when that text is absent.
            if ("HTC_S710d".equals(Models.getModel())) {
                sizeList.remove("1280x1024");
                sizeList.remove("1280x720");
                sizeList.remove("960x544");
                sizeList.remove("960x540");
            } else if ("HTC_Sensation_XL_with_Beats_Audio_X315e".equals(Models.getModel())) {
                sizeList.remove("1280x1024");
            } else if ("ISW12HT".equals(Models.getModel())) {// special process for special model
                // clear followed by add replaces the reported list with fixed sizes, whether or
                // not the camera reported them.
                sizeList.clear();
                sizeList.add("1280x720");
                sizeList.add("640x368");
            } else if ("L_05D".equals(Models.getModel())) {
                sizeList.clear();
                sizeList.add("640x480");
            } else if ("Nexus_7".equals(Models.getModel())) {
                sizeList.clear();
                sizeList.add("1024x768");
                sizeList.add("800x600");
                sizeList.add("640x480");
            } else if ("K723".equals(Models.getModel())) {
                sizeList.clear();
                sizeList.add("1280x720");
            } else if ("F_05D".equals(Models.getModel())) {
                sizeList.remove("1280x1024");
            } else if (Models.isLaJiaoPepper()) {
                sizeList.remove("1600x1200");
                sizeList.remove("1920x1080");
                sizeList.remove("640x480");
            } else if (Build.isHosin()) {
                sizeList.remove("320x240");
            } else if ("2013022".equals(Models.getModel())) {
                sizeList.remove("1280x768");
                sizeList.remove("320x240");
            } else if ("Nexus_5".equals(Models.getModel())) {
                sizeList.clear();
                sizeList.add("1280x960");
                sizeList.add("1024x768");
                sizeList.add("640x480");
                sizeList.add("320x240");
            } else if ("Lenovo_A60".equals(Models.getModel())) {
                sizeList.clear();
                sizeList.add("480x640");
                sizeList.add("240x320");
            } else if ("MI_3".equals(Models.getModel())) {
                sizeList.clear();
                sizeList.add("1920x1080");
                sizeList.add("1280x720");
            } else if ("HTL21".equals(Models.getModel())) {
                sizeList.remove("640x368");
                sizeList.remove("352x288");
                sizeList.remove("320x240");
                sizeList.remove("176x144");
            }
        } else {
            if ("IS04".equals(Models.getModel())) {
                sizeList.remove("2048x1536");
                sizeList.remove("854x480");
            } else if ("DOOV_D3".equals(Models.getModel())) {
                sizeList.remove("1280x960");
            } else if ("HUAWEI_C8812".equals(Models.getModel())) {
                sizeList.remove("1920x1080");
            } else if ("ISW12HT".equals(Models.getModel())) {// special process for special model
                sizeList.clear();
                sizeList.add("2560x1440");
                sizeList.add("2048x1152");
                sizeList.add("1280x720");
                sizeList.add("640x368");
            } else if ("Lenovo_A288t".equals(Models.getModel())) {
                sizeList.remove("2592x1944");
            } else if ("IS06".equals(Models.getModel())) {
                sizeList.remove("2048x1536");
                sizeList.remove("2000x1200");
                sizeList.remove("1920x1080");
                sizeList.remove("1280x768");
                sizeList.remove("1280x720");
                sizeList.remove("1024x768");
                sizeList.remove("800x600");
                sizeList.remove("352x288");
                sizeList.remove("320x240");
                sizeList.remove("176x144");
            } else if ("L_05D".equals(Models.getModel())) {// special process for special model
                sizeList.clear();
                sizeList.add("3264x2448");
                sizeList.add("3200x1920");
                sizeList.add("2560x1920");
                sizeList.add("2048x1536");
                sizeList.add("2240x1344");
                sizeList.add("1280x960");
                sizeList.add("1280x768");
            } else if ("IS12SH".equals(Models.getModel())) {// special for special model
                sizeList.remove("864x480");
            } else if ("M031".equals(Models.getModel())||"M040".equals(Models.getModel())) {
                sizeList.remove("1600x1200");
                sizeList.remove("640x480");
            } else if ("Nexus_7".equals(Models.getModel())) {
                sizeList.remove("1920x1080");
                sizeList.remove("1280x768");
                sizeList.remove("1280x720");
                sizeList.remove("800x480");
                sizeList.remove("720x480");
                sizeList.remove("320x240");
                sizeList.remove("352x288");
                sizeList.remove("176x144");
            } else if ("K723".equals(Models.getModel())) {
                sizeList.clear();
                sizeList.add("3264x2448");
                sizeList.add("3328x1872");
                sizeList.add("2560x1440");
                sizeList.add("2048x1536");
                sizeList.add("1280x720");
                sizeList.add("640x480");
            } else if ("F_05D".equals(Models.getModel())) {
                sizeList.remove("480x480");
            } else if (Models.isLaJiaoPepper()) {
                sizeList.remove("1600x1200");
                sizeList.remove("1920x1080");
                sizeList.remove("640x480");
            } else if (Build.isHosin()) {
                sizeList.remove("320x240");
            } else if ("2013022".equals(Models.getModel())) {
                sizeList.remove("1280x768");
                sizeList.remove("320x240");
            } else if ("Nexus_5".equals(Models.getModel())) {
                sizeList.clear();
                sizeList.add("3264x2448");
                sizeList.add("2592x1944");
                sizeList.add("2048x1536");
                sizeList.add("1600x1200");
                sizeList.add("1280x960");
                sizeList.add("1024x768");
                sizeList.add("640x480");
                sizeList.add("320x240");
            } else if ("CTB_702AK".equals(Models.getModel())) {
                sizeList.remove("1280x1024");
            } else if ("MI_3".equals(Models.getModel())) {
                sizeList.clear();
                sizeList.add("4208x3120");
                sizeList.add("4208x2368");
                sizeList.add("3264x2448");
                sizeList.add("3264x1840");
                sizeList.add("2048x1536");
                sizeList.add("1920x1080");
                sizeList.add("1600x1200");
                sizeList.add("1280x720");
                sizeList.add("1024x768");
            } else if ("HTL21".equals(Models.getModel())) {
                sizeList.remove("640x368");
                sizeList.remove("352x288");
                sizeList.remove("320x240");
                sizeList.remove("176x144");
            }
        }
        // These checks run after either branch, so they apply to both cameras of the model.
        if ("KFTT".equals(Models.getModel())) {
            sizeList.remove("1296x808");
        }
        if ("msm8x30".equals(Models.getModel())) {
            sizeList.remove("352x288");
            sizeList.remove("176x144");
        }
        if ("HUAWEI_T8300".equals(Models.getModel())) {
            sizeList.remove("1024x768");
            // A "0x0" entry would also be dropped later by the zero check in stringToSize.
            sizeList.remove("0x0");
        }
        // Text entries are parsed first; their final order is whatever Utils.getOrderedSizes
        // produces.
        supportPictureSize = Utils.getOrderedSizes(stringToSize(sizeList));

        return supportPictureSize;
    }

    /**
     * StringTokenizer skips empty tokens and keeps spaces: "640x480,,320x240" gives two entries,
     * and "" gives an empty list, which triggers the fallback in getSupported.
     */
    private ArrayList<String> split(String str) {
        if (str == null)
            return null;

        StringTokenizer tokenizer = new StringTokenizer(str, ",");
        ArrayList<String> substrings = new ArrayList<String>();
        while (tokenizer.hasMoreElements()) {
            substrings.add(tokenizer.nextToken());
        }
        return substrings;
    }

    private List<ResolutionSize> stringToSize(List<String> list) {
        ResolutionSize entry = null;
        List<ResolutionSize> resultList = new ArrayList<ResolutionSize>();
        for (String string : list) {
            entry = null;
            // An entry that the ResolutionSize constructor rejects is skipped instead of failing
            // the whole list.
            try {
                entry = new ResolutionSize(string) ;
            } catch (Exception ex) {
            }

            // Entries with a zero side, such as "0x0" or "640x0", are dropped.
            if (entry != null && entry.width != 0 && entry.height != 0) {
                resultList.add(entry);
            }
        }
        return resultList;
    }

    public static boolean isLargePictureSize(ResolutionSize size) {
        // Either side over 1280 counts: 1600x1200 and 720x1600 are large, 1280x960 is not.
        return (size != null && (size.width > 1280 || size.height > 1280));
    }

}
