/*
 * Reads and writes the vendor "iso" string parameter, taking its choices from the comma-separated
 * "iso-values" entry and adjusting them for certain models.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ISO extends CameraParam<String> {

    private ISO(int cid) {
        super(cid);
    }

    public static final ISO instance(int cameraId) {
        return new ISO(cameraId);
    }

    @Override
    public String get(Camera.Parameters params) {
        return params.get("iso");
    }

    @Override
    public void set(Camera.Parameters params, String value) {
        // Writes only when CameraUtils.isSupported accepts the value against the model-adjusted
        // list.
        if (CameraUtils.isSupported(value, getSupported(params))) {
            params.set("iso", value);
        }
    }

    @Override
    public String getDefault(Camera.Parameters params) {
        // Always "auto", whatever the supported list holds.
        return "auto";
    }

    @Override
    public List<String> getSupported(Camera.Parameters params) {
        List<String> supportISO = null;
        if (params == null) {
            return supportISO;
        }
        supportISO = Utils.split(params.get("iso-values"));
        // baylake ignores the reported values and gets a fixed five-entry list.
        if ("baylake".equals(Models.getModel())) {
            if (supportISO==null){
                supportISO  = new ArrayList<String>();
            }
            supportISO.clear();

            supportISO.add("iso-auto");
            supportISO.add("iso-100");
            supportISO.add("iso-200");
            supportISO.add("iso-400");
            supportISO.add("iso-800");
        }


        // A list with zero or one entry returns null, so a camera reporting only "auto" counts as
        // having no ISO choice. The model removals run after this size check, so a two-entry list
        // can come back with one.
        if (supportISO != null && supportISO.size() > 1) {
            if ("HTL21".equals(Models.getModel())) {
                supportISO.remove("ISO1600");
            } 
            if ("SC_03D".equals(Models.getModel())) {
                supportISO.remove("1600");
            }
            if ("IS03".equals(Models.getModel())) {//SHARP IS03
                supportISO.remove("auto-high");
                supportISO.remove("auto-superhigh");
            }

            return supportISO;
        }
        return null;
    }

}
