/*
 * Writes a small JPEG to a temp file and stamps an EXIF orientation tag on it with Android's
 * ExifInterface. It then checks that Exif.getOrientation, reading the raw file bytes, reports the
 * rotation in degrees rather than the tag's own code.
 */
package com.ixvovo.ucam.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExifTest {

    @Test
    public void getOrientationReadsTheTagInDegrees() throws Exception {
        File file = File.createTempFile("exif", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // An 8x8 bitmap is enough to give ExifInterface a valid JPEG to rewrite; the pixels play
        // no part.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        // saveAttributes rewrites the file, so the bytes must be read only after it.
        exif.saveAttributes();

        assertEquals(270, Exif.getOrientation(Files.readAllBytes(file.toPath())));
        file.delete();
    }
}
