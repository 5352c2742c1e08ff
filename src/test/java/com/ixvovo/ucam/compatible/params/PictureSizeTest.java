/*
 * Checks PictureSize on the "picture-size-values" list: entries that do not parse are dropped from
 * getSupported, and set applies a size only when the list holds it.
 */
package com.ixvovo.ucam.compatible.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.Camera;

import com.ixvovo.ucam.compatible.ResolutionSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureSizeTest {

    @Test
    public void choosesFromTheParsedList() {
        Camera.Parameters params = FlashModeTest.backCameraParameters();
        // Four entries, of which "bad" does not parse, so getSupported is expected to return
        // three.
        params.set("picture-size-values", "640x480,bad,2048x1536,1280x720");
        params.setPictureSize(640, 480);
        PictureSize pictureSize = PictureSize.instance(0);

        List<ResolutionSize> supported = pictureSize.getSupported(params);
        assertEquals(3, supported.size());
        assertTrue(supported.contains(new ResolutionSize(2048, 1536)));
        // 999x999 is not supported, so the size stays at the 640x480 set above; 1280x720 is listed
        // and is applied.
        pictureSize.set(params, new ResolutionSize(999, 999));
        assertEquals(new ResolutionSize(640, 480), pictureSize.get(params));
        pictureSize.set(params, new ResolutionSize(1280, 720));
        assertEquals(new ResolutionSize(1280, 720), pictureSize.get(params));
    }
}
