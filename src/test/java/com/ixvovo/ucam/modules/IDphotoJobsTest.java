/*
 * Runs the ID photo mode through the camera activity under Robolectric: each case picks an ID type
 * in the grid, shoots, and checks the cropped picture on the review screen. shoot does the pick,
 * shoot and wait sequence the cases share, and savedPictures lists the files of the image rows in
 * MediaStore. The last case follows the next button into SmartCutActivity, draws a stroke, saves,
 * and checks the file that adds.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucomm.smartcut.SmartCutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The ID photo mode's jobs, through CameraActivity starting module 25. */
@RunWith(RobolectricTestRunner.class)
public class IDphotoJobsTest {

    /** The JPEG files of the MediaStore image rows. */
    private static List<String> savedPictures(CameraActivity activity) {
        // No selection, so every image row is listed, in the order the provider returns them.
        Cursor c = activity.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {Images.Media.DATA}, null, null, null);
        List<String> files = new ArrayList<String>();
        while (c.moveToNext()) {
            files.add(c.getString(0));
        }
        c.close();
        return files;
    }

    /** Picks the type at the given grid position, shoots, and returns the review's picture. */
    private static Bitmap shoot(final CameraActivity a, int type) throws Exception {
        GridView types = (GridView) a.findViewById(R.id.idphoto_type_gridview);
        // Only the grid position chooses the type; the id passed is always 0.
        types.performItemClick(null, type, 0);
        // One second lets the mode apply the chosen type before the shutter is pressed.
        CameraTestRun.run(1000);
        a.findViewById(R.id.shutter_button).performClick();
        // Up to 15 s for the review screen, which also covers the 3 s self-timer case.
        assertTrue(CameraTestRun.runUntil(() -> a.findViewById(R.id.review_layout).isShown(), 15000));
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.selected_image_view)).getDrawable()).getBitmap();
    }

    @Test
    public void theReviewShowsTheCropAtTheChosenTypesRatio() throws Exception {
        CameraActivity a = CameraTestRun.start(CameraTestRun.module(25)).get();
        Bitmap crop = shoot(a, 2); // passport, 35x45mm
        // The height-to-width ratio follows the type's millimetres: 45/35 = 9/7, about 1.286,
        // within 0.01.
        assertEquals(9f / 7f, crop.getHeight() / (float) crop.getWidth(), 0.01f);
        // Exactly one image row after the review, the crop itself.
        assertEquals(1, savedPictures(a).size());
    }

    @Test
    public void theSelfTimerOfThePhotoModeShootsHereToo() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sf_pref_camera_delaycapture_key", "3").commit();
        CameraActivity a = CameraTestRun.start(CameraTestRun.module(25)).get();
        Bitmap crop = shoot(a, 0); // resume, 30x40mm
        // 40/30 = 4/3, about 1.333, so the timer's delay leaves the crop ratio unchanged.
        assertEquals(4f / 3f, crop.getHeight() / (float) crop.getWidth(), 0.01f);
    }

    @Test
    public void nextOpensTheCutOutStepWhoseSaveWritesAFile() throws Exception {
        CameraActivity a = CameraTestRun.start(CameraTestRun.module(25)).get();
        Bitmap crop = shoot(a, 5); // construction, 40x55mm
        // Clears earlier started intents, so getNextStartedActivity returns the one the next
        // button starts.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.idphoto_next_textview).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SmartCutActivity.class.getName(), next.getComponent().getClassName());
        // Grid position 5 must arrive as idphoto_type 6.
        assertEquals(6, next.getIntExtra("idphoto_type", 0));

        // Builds the cut-out activity from the same intent, so it receives the type extra.
        SmartCutActivity cut = Robolectric.buildActivity(SmartCutActivity.class, next).setup().get();
        View strokes = cut.findViewById(android.R.id.icon);
        long t = SystemClock.uptimeMillis();
        float x = strokes.getWidth() / 2f;
        float y = strokes.getHeight() / 2f;
        // A 40 px downward stroke from the view's centre, events 50 ms apart, marks the area to
        // keep.
        strokes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        strokes.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 20, 0));
        strokes.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 40, 0));
        cut.findViewById(android.R.id.button1).performClick();

        List<String> files = savedPictures(a);
        // Two rows now, the crop and the cut-out; index 1 is taken as the cut-out by the
        // provider's order.
        assertEquals(2, files.size());
        Bitmap saved = BitmapFactory.decodeFile(files.get(1));
        // The cut-out keeps the crop's exact width and height.
        assertEquals(crop.getWidth(), saved.getWidth());
        assertEquals(crop.getHeight(), saved.getHeight());
        int w = saved.getWidth();
        int h = saved.getHeight();
        assertTrue(Color.red(saved.getPixel(w / 2, h / 2)) < 200); // the marked sky is kept
        assertTrue(Color.red(saved.getPixel(w / 2, h - 5)) > 240); // the rest turns white
        // Saving also finishes the cut-out activity.
        assertTrue(cut.isFinishing());
    }
}
