/*
 * Checks that ISO.set writes a value only when "iso-values" lists it: "200" is taken, while the
 * unlisted "3200" leaves "200" in place.
 */
package com.ixvovo.ucam.compatible.params;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ISOTest {

    @Test
    public void writesOnlyListedValues() {
        // Reuses the back-camera parameters that FlashModeTest builds.
        Camera.Parameters params = FlashModeTest.backCameraParameters();
        params.set("iso-values", "auto,100,200");
        ISO iso = ISO.instance(0);

        iso.set(params, "200");
        assertEquals("200", iso.get(params));
        iso.set(params, "3200");
        assertEquals("200", iso.get(params));
    }
}
