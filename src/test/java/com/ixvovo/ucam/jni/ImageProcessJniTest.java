/*
 * Exercises the ImageProcessJni entry points on images built in the test: the time stamp, the EXIF
 * orientation tag, burst saving and panorama stitching. grayJpeg makes a plain gray JPEG and frame
 * makes an NV21 frame from a row of texture, so results can be checked against known pixels and
 * shifts. decode reads a written JPEG back. Burst frames and the panorama are written into the
 * rule's temporary folder.
 */
package com.ixvovo.ucam.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessJniTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] grayJpeg(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static Bitmap decode(String path) throws Exception {
        byte[] jpeg = Files.readAllBytes(Paths.get(path));
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** NV21 frame whose Y column x shows texture[x + offset]; chroma neutral. */
    private static byte[] frame(byte[] texture, int offset, int w, int h) {
        // NV21 is a w*h Y plane followed by interleaved V/U at a quarter resolution each, w*h/2
        // bytes; for 64x48 that is 3072 + 1536 = 4608.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            // Every row copies the same w bytes from texture[offset], so the image is vertical
            // stripes, and a larger offset moves the content left by that many pixels.
            System.arraycopy(texture, offset, nv21, y * w, w);
        }
        return nv21;
    }

    @Test
    public void timeStampChangesBottomRightOnly() {
        byte[] jpeg = grayJpeg(320, 240);
        byte[] stamped = ImageProcessJni.ImageTimeStamp(jpeg, jpeg.length, "2024-05-06 07:08");
        Bitmap out = BitmapFactory.decodeByteArray(stamped, 0, stamped.length);
        assertEquals(320, out.getWidth());
        int changed = 0;
        // Scans the bottom 40 rows of the right half: over 50 pixels there must differ from gray
        // by more than 60 in red, while (20, 20) must stay within 10.
        for (int y = 200; y < 240; y++) {
            for (int x = 160; x < 320; x++) {
                if (Math.abs(Color.red(out.getPixel(x, y)) - Color.red(Color.GRAY)) > 60) changed++;
            }
        }
        assertTrue(changed > 50);
        assertTrue(Math.abs(Color.red(out.getPixel(20, 20)) - Color.red(Color.GRAY)) < 10);
    }

    @Test
    public void orientationIsTagged() throws Exception {
        byte[] turned = ImageProcessJni.SetJpegOrientation(grayJpeg(40, 20), 270);
        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(turned));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270,
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // Still 40 wide, so the rotation is only tagged in EXIF and the pixels are not turned.
        assertEquals(40, BitmapFactory.decodeByteArray(turned, 0, turned.length).getWidth());
    }

    @Test
    public void burstWritesNumberedJpegsAndReportsEach() throws Exception {
        int w = 64, h = 48;
        List<Integer> reported = new CopyOnWriteArrayList<Integer>();
        CountDownLatch done = new CountDownLatch(3);
        // The listener may report from another thread, so the list is copy-on-write and a latch
        // waits for three reports; only a result of 0 records the number.
        ImageProcessJni.setBurstListener((result, number) -> {
            if (result == 0) reported.add(number);
            done.countDown();
        });
        File dir = folder.getRoot();
        ImageProcessJni.initCMM(dir.getPath(), "B", w * h * 3 / 2, w, h, 90, false);
        byte[] buf = frame(new byte[w], 0, w, h);
        for (int i = 1; i <= 3; i++) {
            // addToCMM returns the count of frames added so far, 1 to 3.
            assertEquals(i, ImageProcessJni.addToCMM(buf, null, buf.length));
        }
        ImageProcessJni.stopCMM();
        // A second stop must not throw, and after stopping, addToCMM returns 0.
        ImageProcessJni.stopCMM();
        assertEquals(0, ImageProcessJni.addToCMM(buf, null, buf.length));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(0, 1, 2), reported);
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, String.format("B_%03d.jpg", i));
            assertEquals(w, decode(f.getPath()).getWidth());
            assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                    new ExifInterface(f.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        }
    }

    @Test
    public void panoramaIsAsWideAsTheStrips() throws Exception {
        int w = 160, h = 40;
        byte[] texture = new byte[400];
        new Random(7).nextBytes(texture);
        ImageProcessJni.PanoramaInit(w, h);
        double[] position = null;
        for (int k = 0; k < 4; k++) {
            // Each frame shows the texture 20 columns further on, so the content moves 20 pixels
            // left per frame; after the fourth frame the position is {60, 0}, three steps of 20 in
            // x.
            position = ImageProcessJni.PanoramaFeedData(frame(texture, 20 * k, w, h));
        }
        assertArrayEquals(new double[] {60, 0}, position, 0);
        String path = new File(folder.getRoot(), "pano.jpg").getPath();
        assertEquals(0, ImageProcessJni.PanoramaFinish(path, 0, null));
        ImageProcessJni.PanoramaRelease();
        Bitmap pano = decode(path);
        // The panorama is 60 wide, the total shift, and keeps the frame height of 40.
        assertEquals(60, pano.getWidth());
        assertEquals(h, pano.getHeight());
    }
}
