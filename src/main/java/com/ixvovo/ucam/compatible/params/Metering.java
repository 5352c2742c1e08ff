package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.Utils;

/**
 * Metering mode, a vendor parameter: written under whichever of the known keys lists the value,
 * nothing otherwise. Reached through the static field, as Metering.Metering.set(...).
 */
public class Metering {

    public static final Metering Metering = new Metering();

    private static final String[] KEYS = { "auto-exposure", "metering" };

    private Metering() {
    }

    public void set(Camera.Parameters params, String value) {
        for (String key : KEYS) {
            if (CameraUtils.isSupported(value, Utils.split(params.get(key + "-values")))) {
                params.set(key, value);
                return;
            }
        }
    }
}
