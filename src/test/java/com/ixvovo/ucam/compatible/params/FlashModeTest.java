/*
 * Checks FlashMode against the parameters of Robolectric's camera. The default comes from the
 * supported list rather than the current mode, and an unlisted mode leaves the current one.
 * backCameraParameters builds the back-camera parameters that the other params tests share.
 */
package com.ixvovo.ucam.compatible.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlashModeTest {

    /** Parameters of a back camera (id 0) opened on Robolectric's camera. */
    static Camera.Parameters backCameraParameters() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        return Camera.open(0).getParameters();
    }

    @Test
    public void choosesFromTheSupportedModes() {
        Camera.Parameters params = backCameraParameters();
        // The raw "flash-mode-values" key fixes exactly which modes count as supported here:
        // "auto" and "off".
        params.set("flash-mode-values", "auto,off");
        params.setFlashMode("off");
        FlashMode flash = FlashMode.instance(0);

        // getDefault gives "auto" while the current mode is "off", so the default is read from the
        // list, not from the current setting.
        assertEquals("auto", flash.getDefault(params));
        // "red-eye" is not in the list, so the mode stays at "off".
        flash.set(params, "red-eye");
        assertEquals("off", params.getFlashMode());
        flash.set(params, "on"); // forced into the list of a camera with flash
        assertEquals("on", params.getFlashMode());
        // For the same parameters, camera id 1 gets no supported list at all.
        assertNull(FlashMode.instance(1).getSupported(params));
    }
}
