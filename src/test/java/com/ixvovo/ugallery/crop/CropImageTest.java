/*
 * Checks that the crop activity answers the standard crop action. The package manager must resolve
 * the intent to CropImage, and building CropImage from that intent and pressing the confirm button
 * must return RESULT_OK with a 120x120 bitmap in the "data" extra.
 */
package com.ixvovo.ugallery.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theCropIntentReturnsABitmapOfTheAskedSize() throws Exception {
        // TemporaryFolder removes the file once the test ends.
        File file = folder.newFile("picture.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // The 640x480 source is not square, so the 1:1 aspect and 120x120 output call for both a
        // crop and a scale.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        // As CameraInterfaceModule sends it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        // Asks for the cropped bitmap in the result intent's "data" extra, read back after the
        // click.
        intent.putExtra("return-data", true);
        // Flags of 0 resolve through the manifest's intent filters as Robolectric loads them; a
        // null or other activity fails the next assert.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        assertEquals(CropImage.class.getName(), info.activityInfo.name);

        Activity crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        // button1 accepts the crop.
        crop.findViewById(android.R.id.button1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap data = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        assertEquals(120, data.getWidth());
        assertEquals(120, data.getHeight());
    }
}
