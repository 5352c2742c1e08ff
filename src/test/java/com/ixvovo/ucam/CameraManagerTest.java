/*
 * Opens camera 0 through CameraHolder, sets a 640x480 picture size and takes a picture with only
 * the JPEG callback. It then decodes just the header of the bytes it got, to check that they are a
 * JPEG of exactly that size.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraManagerTest {

    @Test
    public void takePictureGivesAJpegOfThePictureSize() throws Exception {
        CameraManager.CameraProxy camera = CameraHolder.instance().tryOpen(0);
        Camera.Parameters params = camera.getParameters();
        params.setPictureSize(640, 480);
        camera.setParameters(params);
        camera.startPreviewAsync();
        // A one-element array, because the anonymous callback can only capture an effectively
        // final local and must still hand the bytes out.
        final byte[][] jpeg = new byte[1][];
        // Only the fourth argument, the JPEG callback, is given; the other three are null.
        camera.takePicture(null, null, null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera c) {
                jpeg[0] = data;
            }
        });
        // The callback is delivered through the main looper, so jpeg[0] stays null until the
        // looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        CameraHolder.instance().release();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds and MIME type are decoded, so no pixel buffer is made for the 640x480
        // image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg[0], 0, jpeg[0].length, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(640, options.outWidth);
        assertEquals(480, options.outHeight);
    }
}
