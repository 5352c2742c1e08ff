/*
 * Checks the IMAGE_CAPTURE flow, where another app asks CameraActivity for one picture. shoot
 * presses the shutter and waits for the review bar, keep taps save and waits for the activity to
 * finish, and each test then reads the result Robolectric recorded. With EXTRA_OUTPUT the JPEG
 * goes to the given file; without it a small bitmap comes back in "data". Retake returns to the
 * preview, and back cancels.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Taking a picture for another app: IMAGE_CAPTURE sent to CameraActivity. */
@RunWith(RobolectricTestRunner.class)
public class CameraInterfaceJobsTest {

    private static CameraActivity start(Intent intent) {
        return CameraTestRun.start(intent).get();
    }

    /** Presses the shutter and runs until the review bar offers the picture. */
    private static void shoot(final CameraActivity activity) throws Exception {
        activity.findViewById(R.id.shutter_button).performClick();
        // Up to 10 s is allowed for the capture to reach the review bar.
        assertTrue(CameraTestRun.runUntil(
                () -> activity.findViewById(R.id.review_bar).getVisibility() == View.VISIBLE, 10000));
    }

    private static void keep(CameraActivity activity) throws Exception {
        activity.findViewById(R.id.review_save_button).performClick();
        CameraTestRun.runUntil(() -> activity.isFinishing(), 5000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepWithOutputWritesTheJpegToTheCallersUri() throws Exception {
        // The output uri points into the app's cache dir, where the test can read the written file
        // back.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "caller.jpg");
        CameraActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out)));
        shoot(activity);
        keep(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, which gives size and MIME type without
        // decoding pixels; a positive width with image/jpeg shows that a JPEG was written.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), bounds);
        assertTrue(bounds.outWidth > 0 && "image/jpeg".equals(bounds.outMimeType));
    }

    @Test
    public void keepWithoutOutputReturnsABitmap() throws Exception {
        CameraActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        shoot(activity);
        keep(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap data = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertNotNull(data);
        // The bitmap must be small, at most 51200 pixels; 320x160 is exactly at the limit.
        assertTrue(data.getWidth() * data.getHeight() <= 51200);
    }

    @Test
    public void retakeReturnsToThePreviewThenKeepsTheNextShot() throws Exception {
        final CameraActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        shoot(activity);
        activity.findViewById(R.id.review_retake_button).performClick();
        CameraTestRun.run(1000);
        // After retake, the review bar is gone, the bottom bar is back and the activity is still
        // running, so a second shot can be kept.
        assertEquals(View.GONE, activity.findViewById(R.id.review_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());
        assertTrue(!activity.isFinishing());

        shoot(activity);
        keep(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelReturnsCanceled() throws Exception {
        CameraActivity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // Back in capture mode must finish the activity with RESULT_CANCELED.
        activity.onBackPressed();
        CameraTestRun.run(200);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
