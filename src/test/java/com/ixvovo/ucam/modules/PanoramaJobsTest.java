/*
 * Checks panorama mode through the camera activity under Robolectric by sending accelerometer and
 * magnetic readings that describe a phone held sideways and turned to given headings. turnTo sends
 * one pair of readings, hold lets wall time pass so the module can take a frame, and sweep chains
 * them in 2-degree steps; startSideways starts the activity and sends heading 0. The cases cover a
 * full sweep that saves the picture and opens it in the viewer, a turn backwards, a jump that is
 * too fast, and a stop with nothing swept. The last three are read through the hint popup that
 * hintShown inspects.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.launcher.Item;
import com.ixvovo.ucam.standin.SensorStandIn;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ugallery.panorama.UgalleryPanoramaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The panorama mode's jobs, through CameraActivity, with the phone held sideways and turned. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaJobsTest {

    /**
     * Roll in degrees; turnTo flips its sign before each use, so readings alternate -2, +2, -2 and
     * so on.
     */
    private double mWobble = 2;

    /**
     * Holds the phone sideways (orientation 270) pointing at heading degrees, the hand rolling it
     * 2 degrees one way or the other at each reading. Gravity and a field of 20 north, 40 down,
     * as the phone's axes read them.
     */
    private void turnTo(double heading) {
        // Gravity reads (9.81 cos r, -9.81 sin r, 0), so at r = 0 it is (9.81, 0, 0), the phone on
        // its side.
        double h = Math.toRadians(heading);
        double r = Math.toRadians(mWobble = -mWobble);
        SensorStandIn.send(Sensor.TYPE_ACCELEROMETER, (float) (9.81 * Math.cos(r)),
                (float) (-9.81 * Math.sin(r)), 0f);
        // The field rolled by the same angle: at h = 0, r = 0 this reads (-40, 20, 0), and at h =
        // 90 it reads (-40, 0, 20).
        SensorStandIn.send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-40 * Math.cos(r) + 20 * Math.cos(h) * Math.sin(r)),
                (float) (40 * Math.sin(r) + 20 * Math.cos(h) * Math.cos(r)), (float) (20 * Math.sin(h)));
    }

    /**
     * Runs for at least ms of wall time: the module feeds the stitcher at most one frame per
     * 200 ms of wall time.
     */
    private static void hold(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        // Steps the activity until the wall clock passes end, with a second of slack on runUntil's
        // own limit; the result is not checked.
        CameraTestRun.runUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** Turns the phone from one heading to another in steps of 2 degrees, one frame fed each. */
    private void sweep(int from, int to) throws Exception {
        // Steps by +2 or -2 toward to, so from and to must differ by an even amount for h to reach
        // to; e.g. 20 to 16 visits 20 and 18.
        for (int h = from; h != to; h += Integer.signum(to - from) * 2) {
            turnTo(h);
            hold(250);
        }
        // The loop stops before to, so the target heading is sent here.
        turnTo(to);
        hold(250);
    }

    private CameraActivity startSideways(Intent intent) throws Exception {
        CameraActivity a = CameraTestRun.start(intent).get();
        // Sends the first reading right after start so the module sees the phone sideways before
        // any case acts.
        turnTo(0);
        hold(250);
        return a;
    }

    /** The JPEG named PANORAMA_* that a MediaStore row of the image folder names, or null. */
    private static File savedPanorama(CameraActivity a) {
        // Keeps the last matching row in cursor order; files of 1000 bytes or less are ignored.
        Cursor c = a.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {Images.Media.DATA}, Images.Media.BUCKET_ID + "=?",
                new String[] {StorageUtils.getImageBucketId()}, null);
        File saved = null;
        while (c.moveToNext()) {
            File file = new File(c.getString(0));
            if (file.getName().startsWith("PANORAMA_") && file.length() > 1000) {
                saved = file;
            }
        }
        c.close();
        return saved;
    }

    private static String hintShown() {
        // Uses the latest popup Robolectric recorded; null if there is none or it is no longer
        // showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        View text = popup.getContentView().findViewById(R.id.mode_hint_text);
        // The hint view's text is read from its mRotateText field by reflection.
        return ReflectionHelpers.getField(text, "mRotateText");
    }

    @Test
    public void sweepFromTheModeMenuSavesThePanoramaAndOpensIt() throws Exception {
        final CameraActivity a = startSideways(CameraTestRun.launcher());
        a.findViewById(R.id.top_switcher_mode).performClick();
        assertTrue(CameraTestRun.runUntil(() -> a.isShowModuleMenu(), 3000));
        AdapterView<?> menu = (AdapterView<?>) a.findViewById(R.id.module_listview);
        for (int pos = 0; pos < menu.getCount(); pos++) {
            // Picks the menu item with module id 3, the id the other cases start directly.
            if (((Item) menu.getItemAtPosition(pos)).getModuleId() == 3) {
                menu.performItemClick(null, pos, menu.getItemIdAtPosition(pos));
            }
        }
        assertTrue(CameraTestRun.runUntil(() -> a.getCurrentMoudle().getId() == 3, 3000));
        CameraTestRun.run(1000);
        // Sends heading 0 again after the switch so the new module starts from a known reading.
        turnTo(0);

        a.findViewById(R.id.shutter_button).performClick();
        // Half a second at heading 0 before turning; at one frame per 200 ms this allows at least
        // one frame there.
        hold(500);
        // 0 to 40 in 2-degree steps is 21 headings, each held 250 ms, about 5 s of wall time.
        sweep(0, 40);
        a.findViewById(R.id.panorama_finish).performClick();
        // Up to 20 s for stitching and saving.
        assertTrue(CameraTestRun.runUntil(() -> savedPanorama(a) != null, 20000));

        File saved = savedPanorama(a);
        // The file must lie directly in the app's image directory.
        assertEquals(new File(StorageUtils.getImageDirectory()), saved.getParentFile());
        // The viewer is started for a result, so it is read from the started-for-result record.
        Intent viewer = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UgalleryPanoramaActivity.class.getName(), viewer.getComponent().getClassName());
        Cursor row = a.getContentResolver().query(viewer.getData(), new String[] {Images.Media.DATA},
                null, null, null);
        assertTrue(row.moveToFirst());
        // The viewer's URI must resolve to the same file the search found.
        assertEquals(saved.getPath(), row.getString(0));
        row.close();

        UgalleryPanoramaActivity shown = Robolectric.buildActivity(UgalleryPanoramaActivity.class, viewer)
                .setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap picture = ((BitmapDrawable) ((ImageView) scroll.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        // Only aspect ratios are compared, within 0.02, so a scaled display still passes.
        assertEquals((float) file.getWidth() / file.getHeight(),
                (float) picture.getWidth() / picture.getHeight(), 0.02f);
    }

    @Test
    public void turningBackShowsTheWrongDirectionHint() throws Exception {
        CameraActivity a = startSideways(CameraTestRun.module(3));
        a.findViewById(R.id.shutter_button).performClick();
        hold(500);
        sweep(0, 20);
        // Forward to 20, then back through 18 to 16, against the sweep's direction.
        sweep(20, 16);
        String hint = a.getString(R.string.panorama_toast_wrong_move_direction);
        assertTrue(CameraTestRun.runUntil(() -> hint.equals(hintShown()), 3000));
    }

    @Test
    public void turningTooFastShowsTheSlowDownHint() throws Exception {
        CameraActivity a = startSideways(CameraTestRun.module(3));
        a.findViewById(R.id.shutter_button).performClick();
        hold(500);
        // One jump from 0 to 12 degrees in a single reading, instead of 2-degree steps.
        turnTo(12);
        String hint = a.getString(R.string.panorama_toast_move_fast);
        assertTrue(CameraTestRun.runUntil(() -> hint.equals(hintShown()), 3000));
    }

    @Test
    public void stoppingWithoutASweepSavesNothing() throws Exception {
        final CameraActivity a = startSideways(CameraTestRun.module(3));
        a.findViewById(R.id.shutter_button).performClick();
        hold(500);
        // Finishing right after the start, with no turn, leaves nothing to stitch.
        a.findViewById(R.id.panorama_finish).performClick();
        String hint = a.getString(R.string.panorama_toast_compose_picture_fail);
        assertTrue(CameraTestRun.runUntil(() -> hint.equals(hintShown()), 5000));
        // The shutter button must be shown again after the failure.
        assertTrue(a.findViewById(R.id.shutter_button).isShown());
        assertEquals(null, savedPanorama(a));
        // Also checks the directory, so a file without a MediaStore row is caught; list returns
        // null when the directory does not exist.
        String[] files = new File(StorageUtils.getImageDirectory()).list(
                (dir, name) -> name.startsWith("PANORAMA_"));
        assertTrue(files == null || files.length == 0);
    }
}
