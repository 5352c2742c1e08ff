/*
 * Drives the scenery mode through CameraActivity and checks its frame grid and its saved photos.
 * Each test starts the module, waits in frames for the grid's adapter, and then clicks a grid
 * position. Position 2 picks a frame, and a shutter press follows; position 0 starts the resource
 * centre. savedPicture finds the written JPEG, and isFrameBlue tells border pixels from scene
 * pixels in it.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucomm.downloadcenter.ResourceCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The scenery mode (4), started as its intent extra names it. */
@RunWith(RobolectricTestRunner.class)
public class SceneryJobsTest {

    /** Starts the mode and waits for its strip of frames. */
    private static GridView frames(CameraActivity a) throws Exception {
        final GridView grid = (GridView) a.findViewById(R.id.grid_scenery_menu);
        // The adapter is set once the frames are loaded, so this wait keeps later getItem and
        // performItemClick calls off an empty grid.
        assertTrue(CameraTestRun.runUntil(() -> grid.getAdapter() != null, 5000));
        return grid;
    }

    /** The file of the first MediaStore row that holds a JPEG, or null. */
    private static String savedPicture(CameraActivity a) {
        Cursor c = a.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {Images.Media.DATA}, null, null, null);
        String path = null;
        while (path == null && c.moveToNext()) {
            path = new File(c.getString(0)).length() > 1000 ? c.getString(0) : null;
        }
        c.close();
        return path;
    }

    /** The colour of frame_02's border, give or take the JPEG's error. */
    private static boolean isFrameBlue(int c) {
        // Sums the channel distances from (46, 134, 193) and accepts a sum under 30: (50, 130,
        // 190) gives 4 + 4 + 3 = 11 and passes, while black gives 46 + 134 + 193 = 373 and fails.
        return Math.abs(Color.red(c) - 46) + Math.abs(Color.green(c) - 134) + Math.abs(Color.blue(c) - 193) < 30;
    }

    @Test
    public void pickAFrameAndShootSavesTheSceneInsideTheFrame() throws Exception {
        final CameraActivity a = CameraTestRun.start(CameraTestRun.module(4)).get();
        GridView grid = frames(a);
        // Position 2 must hold frame_02.png, the frame whose border colour isFrameBlue matches.
        assertEquals("frame_02.png", grid.getAdapter().getItem(2));
        grid.performItemClick(null, 2, 2);
        a.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> savedPicture(a) != null, 10000));

        Bitmap saved = BitmapFactory.decodeFile(savedPicture(a));
        // Two pixels in from the left at mid-height lies on the frame's border, and the centre
        // lies on the scene, so one pixel must match the frame colour and the other must not.
        int edge = saved.getPixel(2, saved.getHeight() / 2);
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(isFrameBlue(edge));
        assertFalse(isFrameBlue(middle));
        assertTrue(CameraTestRun.runUntil(
                () -> ((ImageView) a.findViewById(R.id.review_thumbnail)).getDrawable() != null, 3000));
    }

    @Test
    public void itemZeroOpensTheResourceCentre() throws Exception {
        CameraActivity a = CameraTestRun.start(CameraTestRun.module(4)).get();
        frames(a).performItemClick(null, 0, 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(new ComponentName(a, ResourceCenterActivity.class), started.getComponent());
        Robolectric.buildActivity(ResourceCenterActivity.class, started).setup();
    }

    @Test
    public void onTheScalingModelTheFrameKeepsItsOwnHeightOnATallerPhoto() throws Exception {
        ShadowBuild.setModel("msm8x30");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_camera_picturesize_key", "1280x720").commit();
        final CameraActivity a = CameraTestRun.start(CameraTestRun.module(4)).get();
        frames(a).performItemClick(null, 2, 2);
        a.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> savedPicture(a) != null, 10000));

        Bitmap saved = BitmapFactory.decodeFile(savedPicture(a));
        // Reads the module's private mTempBitmap by reflection and takes it as the frame drawn
        // onto the photo.
        Bitmap frame = ReflectionHelpers.getField(a.getCurrentMoudle(), "mTempBitmap");
        // Cross-multiplies to compare the two aspect ratios without integer division. The photo
        // and the frame must differ in shape, or the test could not tell a kept height from a
        // stretched one.
        assertTrue(saved.getHeight() * frame.getWidth() != frame.getHeight() * saved.getWidth());
        // At the left edge, 20 pixels above the frame's own height is still border and 20 pixels
        // below it is not, so the frame was drawn at its own height and not stretched to the
        // photo's height.
        assertTrue(isFrameBlue(saved.getPixel(2, frame.getHeight() - 20)));
        assertFalse(isFrameBlue(saved.getPixel(2, frame.getHeight() + 20)));
    }
}
