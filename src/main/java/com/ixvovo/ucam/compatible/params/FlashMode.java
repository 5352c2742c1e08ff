/*
 * Adapts the flash-mode parameter to device quirks keyed on Models.getModel(). getSupported
 * rebuilds the allowed list from the modes the camera reports, then adds on and off, drops auto
 * and adds torch for listed models. It returns null for the front camera and for models treated as
 * having no flash. set, getDefault and the torch helpers check that list before writing, and set
 * also swaps on and torch for certain models before the write.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.compatible.Models;

import java.util.Arrays;
import java.util.List;

public class FlashMode extends CameraParam<String> {

    private FlashMode(int cid) {
        super(cid);
    }

    public static FlashMode instance(int cameraId) {
        return new FlashMode(cameraId);
    }

    @Override
    public String get(Camera.Parameters params) {
        return (params == null) ? null : params.getFlashMode();
    }

    @Override
    public void set(Camera.Parameters params, String value) {
        if (params == null) {
            return;
        }
        // A null request falls back to getDefault, so value is non-null from here on.
        if (value == null) {
            value = getDefault(params);
        }
        // The two swaps cover separate model sets, so a value turned into torch here is never
        // turned back into on by the next check.
        if (value.equals(Camera.Parameters.FLASH_MODE_ON)) {
            if ("ISW16SH".equals(Models.getModel()) || "SHL21".equals(Models.getModel())) {// special process for special model
                value = Camera.Parameters.FLASH_MODE_TORCH;
            }
        }
        if (value.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            if ("IS11SH".equals(Models.getModel()) || "IS11CA".equals(Models.getModel())
                    || "INFOBAR_A01".equals(Models.getModel()) || "N_04C".equals(Models.getModel()) || "SH_12C".equals(Models.getModel())) {
                value = Camera.Parameters.FLASH_MODE_ON;
            }
        }

        // Writes only when the mode changes and the final value is in the adjusted list; on a
        // front camera that list is null, so nothing is written.
        if (!value.equals(get(params)) && (getSupported(params) != null) && (getSupported(params).contains(value))) {
            params.setFlashMode(value);
        }
    }

    @Override
    public String getDefault(Camera.Parameters params) {
        // The order is: off on devices where Models.isQrd is true, otherwise auto, then off.
        // Example: a non-QRD model whose auto was removed gets off, because getSupported always
        // adds off. The starting auto value survives only when the list is null.
        String defaultFlash = Camera.Parameters.FLASH_MODE_AUTO;
        if (getSupported(params) != null) {
            if (Models.isQrd()) {
                defaultFlash =  Camera.Parameters.FLASH_MODE_OFF;
            } else if (getSupported(params).contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                defaultFlash =  Camera.Parameters.FLASH_MODE_AUTO;
            } else if (getSupported(params).contains(Camera.Parameters.FLASH_MODE_OFF)) {
                defaultFlash =  Camera.Parameters.FLASH_MODE_OFF;
            }
        }

        return defaultFlash;
    }

    @Override
    public List<String> getSupported(Camera.Parameters params) {
        List<String> supportedFlash = null;

        // The front camera is treated as having no flash, and the caller gets null.
        if (params == null || isFrontCamera()) {
            return supportedFlash;
        } else {
            supportedFlash = params.getSupportedFlashModes();
            if (supportedFlash == null) {
                return supportedFlash;
            }
        }

        // These models return null even when modes are reported, so every caller treats them like
        // a camera without flash.
        if ("P_04D".equals(Models.getModel()) || "Nexus_7".equals(Models.getModel()) || "baylake".equals(Models.getModel())) {
            return null;
        } else if ("Lenovo_P700".equals(Models.getModel())) {
            return null;
        } else {
            if (!supportedFlash.contains(Camera.Parameters.FLASH_MODE_ON)) {
                supportedFlash.add(Camera.Parameters.FLASH_MODE_ON);
            }
            if (!supportedFlash.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                supportedFlash.add(Camera.Parameters.FLASH_MODE_OFF);
            }
            if (!isSupportedAutoFlash()) {
                supportedFlash.remove(Camera.Parameters.FLASH_MODE_AUTO);
            }
            if (needAddTorch()) {
                supportedFlash.add(Camera.Parameters.FLASH_MODE_TORCH);
            }
            return supportedFlash;
        }
    }

    private boolean needAddTorch(){
        return Arrays.asList(new String[] { "IS11SH", "IS11CA",
                    "INFOBAR_A01","IS04FV", "GT_S5830i", "N_04C", "SH_12C" }).contains(Models.getModel());
    }

    /**
     * Torch is in the list only when the camera reports it or the model is in needAddTorch; for
     * IS11SH and the other models swapped in set, torch is then written as on.
     */
    public void setFlashTorch(Camera.Parameters params) {
        if (params != null) {
            String torch_mode = Camera.Parameters.FLASH_MODE_TORCH;

            if ((getSupported(params) != null) && (getSupported(params).contains(torch_mode))) {
                set(params, torch_mode);
            }
        }
    }

    public void cancelFlashTorch(Camera.Parameters params) {
        if (params != null) {
            // Acts only when torch is the current mode; off is always present in a non-null list,
            // so the write goes ahead whenever the camera has flash.
            if ((params.getFlashMode() != null) && (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH))) {
                String off = Camera.Parameters.FLASH_MODE_OFF;

                if ((getSupported(params) != null) && (getSupported(params).contains(off))) {
                    set(params, off);
                }
            }
        }
    }
    
    private boolean isSupportedAutoFlash() {
        String[] unSupportAutoFlashDevice = new String[] { "IS11CA", "IS11N", "IS11PT", 
                "IS14SH", "SH_06D", "SC_02E", "SC_02C",
            "N_05D", "F_03E", "SH_03C", "T_02D", "SO_02E", "SH_02E", "F_03E" };
        List<String> list = Arrays.asList(unSupportAutoFlashDevice);
        // Auto flash is allowed for every model that is not in the list above.
        return !list.contains(Models.getModel());
    }

}
