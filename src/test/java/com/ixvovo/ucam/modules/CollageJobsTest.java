/*
 * Drives the collage mode, CameraActivity started with module 5, end to end. Pictures are shot
 * into a row of thumbnails, one is removed and one is picked from the gallery. Finishing then
 * sends the pictures to PuzzleActivity, whose image is checked cell by cell. Finishing with a
 * single picture must only show a toast. savedPictures counts MediaStore rows whose file is over
 * 1000 bytes.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucomm.puzzle.PuzzleActivity;
import com.ixvovo.ugallery.BaseImagePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The collage mode's jobs, through CameraActivity starting module 5. */
@RunWith(RobolectricTestRunner.class)
public class CollageJobsTest {

    /** MediaStore image rows whose file holds a JPEG. */
    private static int savedPictures(Activity activity) {
        Cursor c = activity.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {Images.Media.DATA}, null, null, null);
        int n = 0;
        while (c.moveToNext()) {
            // Files of 1000 bytes or less are not counted.
            if (new File(c.getString(0)).length() > 1000) {
                n++;
            }
        }
        c.close();
        return n;
    }

    /**
     * Shoots, then runs until the collage row holds the given number of pictures (and the "add"
     * slot), the camera is idle again and 600 ms have passed: the module takes no shot within
     * 500 ms (wall clock) of the last.
     */
    private static void shootTo(final CameraActivity a, final int pictures) throws Exception {
        final LinearLayout row = (LinearLayout) a.findViewById(R.id.collage_gv_nav_ll);
        a.findViewById(R.id.collage_shutter_button).performClick();
        // The row has one child per picture plus the add slot, so 3 pictures mean 4 children.
        assertTrue(CameraTestRun.runUntil(() -> row.getChildCount() == pictures + 1
                && ((BaseModule) a.mCurrentModule).mCameraState == BaseModule.IDLE, 15000));
        final long next = System.currentTimeMillis() + 600;
        // runUntil keeps the looper running while the wall-clock 600 ms pass; its result is
        // unchecked, since the 1000 ms limit outlasts the pause.
        CameraTestRun.runUntil(() -> System.currentTimeMillis() > next, 1000);
    }

    @Test
    public void threeShotsLessOnePlusOnePickedMakeTheCollage() throws Exception {
        final CameraActivity a = CameraTestRun.start(CameraTestRun.module(5)).get();
        final LinearLayout row = (LinearLayout) a.findViewById(R.id.collage_gv_nav_ll);
        for (int i = 1; i <= 3; i++) {
            shootTo(a, i);
        }
        // Child 1 is the second picture; clicking it removes it, leaving two pictures and the add
        // slot, 3 children.
        row.getChildAt(1).performClick();
        assertEquals(3, row.getChildCount());

        // Child 2 is now the add slot, which starts the gallery picker for a result.
        row.getChildAt(2).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<BaseImagePicker> started = Robolectric.buildActivity(BaseImagePicker.class, pick);
        // The picker is built by hand from the recorded intent, with the camera set as its caller
        // so that it can return a result.
        shadowOf(started.get()).setCallingActivity(new ComponentName(a, CameraActivity.class));
        BaseImagePicker picker = started.setup().get();
        GridView grid = (GridView) picker.findViewById(android.R.id.list);
        // Picking item 0 and pressing button1 confirms one picture; the picker's result is then
        // handed back to the camera by hand.
        grid.performItemClick(null, 0, 0);
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(CameraTestRun.runUntil(() -> row.getChildCount() == 4, 10000));

        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.collage_finish).performClick();
        assertTrue(CameraTestRun.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 3000));
        Intent collage = shadowOf(a).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), collage.getComponent().getClassName());
        // Exactly three pictures reach PuzzleActivity: the two kept shots and the picked one.
        assertEquals(3, collage.getParcelableArrayExtra("ucam.puzzle.IMAGES").length);

        PuzzleActivity puzzle = Robolectric.buildActivity(PuzzleActivity.class, collage).setup().get();
        assertEquals(4, savedPictures(puzzle));
        ImageView shown = (ImageView) ((ViewGroup) puzzle.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap image = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The collage is a 2x2 grid of square cells, 2*cell wide and just as high.
        int cell = image.getWidth() / 2;
        assertEquals(2 * cell, image.getHeight());
        for (int i = 0; i < 3; i++) {
            // Cell i lies in row i/2 and column i%2; the centers of cells 0 to 2 must not be
            // white, and for i = 2 the center is (cell/2, 3*cell/2).
            assertTrue(image.getPixel(cell * (i % 2) + cell / 2, cell * (i / 2) + cell / 2) != Color.WHITE);
        }
        // The bottom-right cell stays white, since there are only three pictures.
        assertEquals(Color.WHITE, image.getPixel(cell * 3 / 2, cell * 3 / 2));
    }

    @Test
    public void goingOnWithOnePictureAsksForTwo() throws Exception {
        final CameraActivity a = CameraTestRun.start(CameraTestRun.module(5)).get();
        shootTo(a, 1);
        // The finish button is already shown after one picture, but using it must not start the
        // next screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.collage_finish).getVisibility());
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.collage_finish).performClick();
        CameraTestRun.run(800);
        // A toast must ask for at least two pictures, and no activity may be started.
        assertEquals(a.getString(R.string.collage_text_at_least_two_pictures), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
