/*
 * Exercises photo mode end to end through the camera activity under Robolectric: shutter, keys,
 * self-timer, flash menu, camera switch, touch focus and pinch zoom, the arc settings dial, quick
 * and advanced settings, the thumbnail, pause and back, the screen timeout, and a pause before the
 * preview surface exists. Each case starts the activity with CameraTestRun and steps it with run
 * or runUntil before asserting on saved files, the module's fields, or the parameters of the open
 * camera. savedPictures finds pictures through MediaStore, module and cameraParameters reach into
 * the current module, and setGlobal writes default preferences before the start. touch builds one-
 * or two-pointer events, and tapAt, dialPoint and dragRing build dial gestures from it.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.SettingsActivity;
import com.ixvovo.ucam.settings.ui.ArcWrapper;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ugallery.ViewImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The photo mode's jobs, through CameraActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    /** Files of the MediaStore rows of the image folder that hold a JPEG. */
    public static List<File> savedPictures(CameraActivity activity) {
        // Limits the query to the app's image bucket and drops files of 1000 bytes or less, so
        // only pictures with content count.
        Cursor c = activity.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {Images.Media.DATA}, Images.Media.BUCKET_ID + "=?",
                new String[] {StorageUtils.getImageBucketId()}, null);
        List<File> files = new ArrayList<File>();
        while (c.moveToNext()) {
            File file = new File(c.getString(0));
            if (file.length() > 1000) {
                files.add(file);
            }
        }
        c.close();
        return files;
    }

    private static BaseModule module(CameraActivity activity) {
        // Casts the current module; only valid while a BaseModule is current.
        return (BaseModule) activity.mCurrentModule;
    }

    private static Camera.Parameters cameraParameters(CameraActivity activity) {
        // Reads the parameters from the open camera device, so they show what was applied, not
        // only what was stored; needs mCameraDevice to be non-null.
        return module(activity).mCameraDevice.getParameters();
    }

    private static void setGlobal(String key, String value) {
        // commit writes synchronously, so a case can set a value and start the activity right
        // after.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    @Test
    public void shutterTapSavesOnePictureWithItsRowAndThumbnail() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        CameraTestRun.tap(activity, activity.findViewById(R.id.shutter_button));
        // Waits for the file and the thumbnail URI together, since the case needs both before
        // going on.
        assertTrue(CameraTestRun.runUntil(() -> savedPictures(activity).size() == 1
                && module(activity).mThumbController.getUri() != null, 10000));
        CameraTestRun.run(2500); // past the long press that starts a burst
        // A single tap must not have entered burst mode.
        assertFalse(((NormalModule) module(activity)).mBurstMode);
        // Still one picture after the wait, so no further shot was taken.
        assertEquals(1, savedPictures(activity).size());
    }

    @Test
    public void timeStampSettingStampsThePicture() throws Exception {
        // A date format set before the start turns on stamping for the shot.
        setGlobal("sf_pref_camera_timsstamp_format_key", "yyyy-MM-dd");
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> savedPictures(activity).size() == 1, 10000));
        Bitmap stamped = BitmapFactory.decodeFile(savedPictures(activity).get(0).getPath());
        Bitmap scene = BitmapFactory.decodeFile("stubs/camera/scene.png");
        // Scaled to the picture's size so pixels line up one to one with the saved picture.
        Bitmap plain = Bitmap.createScaledBitmap(scene, stamped.getWidth(), stamped.getHeight(), true);
        int changed = 0;
        // Samples every second pixel of the bottom-right region, x from 3/4 of the width and y
        // from 7/8 of the height; on 640x480 that is x 480..638 and y 420..478, 80 x 30 = 2400
        // samples.
        for (int x = stamped.getWidth() * 3 / 4; x < stamped.getWidth(); x += 2) {
            for (int y = stamped.getHeight() * 7 / 8; y < stamped.getHeight(); y += 2) {
                // Compares only the red channel, bits 16 to 23; a difference above 100 counts the
                // pixel as drawn over.
                if (Math.abs((stamped.getPixel(x, y) >> 16 & 0xff) - (plain.getPixel(x, y) >> 16 & 0xff)) > 100) {
                    changed++;
                }
            }
        }
        // More than 20 changed samples are needed, so a few differing pixels are not enough.
        assertTrue(changed > 20);
    }

    @Test
    public void cameraKeyAndVolumeKeyShoot() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        for (int key : new int[] {KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_VOLUME_UP}) {
            // The target is one more than now, so each key must add exactly one picture before the
            // next key is tried.
            final int shots = savedPictures(activity).size() + 1;
            // Sends both down and up, a full key press.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            assertTrue(CameraTestRun.runUntil(() -> savedPictures(activity).size() == shots, 10000));
        }
    }

    @Test
    public void selfTimerCountsDownThenShoots() throws Exception {
        setGlobal("sf_pref_camera_delaycapture_key", "3");
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        activity.findViewById(R.id.shutter_button).performClick();
        // After 1.5 s of the 3 s delay, the countdown view must show and nothing may be saved yet.
        CameraTestRun.run(1500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delay_time).getVisibility());
        assertEquals(0, savedPictures(activity).size());
        // Up to 15 s for the rest of the countdown and the save.
        assertTrue(CameraTestRun.runUntil(() -> savedPictures(activity).size() == 1, 15000));
    }

    @Test
    public void flashMenuSetsTheFlashModeAndIcon() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        CameraTestRun.tap(activity, activity.findViewById(R.id.top_flash_button));
        CameraTestRun.run(300);
        ListView list = (ListView) activity.findViewById(R.id.act_flash_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        ListPreference flash = module(activity).mPreferenceGroup.findPreference("pref_camera_flashmode_key");
        // The tapped list child is the one at the same index as on in the preference's entry
        // values, which needs the list to show its entries in that order.
        int on = java.util.Arrays.asList(flash.getEntryValues()).indexOf("on");
        CameraTestRun.tap(activity, list.getChildAt(on));
        CameraTestRun.run(500);
        assertEquals("on", cameraParameters(activity).getFlashMode());
        // The flash button's drawable must be created from the flash-on resource.
        assertEquals(R.drawable.ic_top_flash_open_normal, shadowOf(activity.mFlashButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void switchCameraOpensTheFrontCameraAndBack() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        for (final int id : new int[] {1, 0}) {
            // Sleeps 1.1 s of wall time before each tap; the first tap goes to camera 1, the
            // second back to 0.
            Thread.sleep(1100);
            CameraTestRun.tap(activity, activity.findViewById(R.id.top_switcher_button));
            // Waits for the target id, an open device and the IDLE state, so the next switch
            // starts from a finished one.
            assertTrue(CameraTestRun.runUntil(() -> module(activity).mCameraId == id
                    && module(activity).mCameraDevice != null && module(activity).mCameraState == BaseModule.IDLE, 10000));
        }
    }

    @Test
    public void pinchZoomsAndTapFocuses() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        View preview = activity.findViewById(R.id.render_overlay);
        int[] at = new int[2];
        preview.getLocationOnScreen(at);
        // Centre of the preview on screen; the tap lands 60 px left of and above it.
        float cx = at[0] + preview.getWidth() / 2f, cy = at[1] + preview.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, cx - 60, cy - 60, 0, 0, 1));
        activity.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_UP, cx - 60, cy - 60, 0, 0, 1));
        CameraTestRun.run(1000);
        assertNotNull(cameraParameters(activity).get("focus-areas"));
        // The focus area must not begin with (0,0,0,0, an all-zero rectangle.
        assertFalse(cameraParameters(activity).get("focus-areas").startsWith("(0,0,0,0"));

        t = SystemClock.uptimeMillis();
        // a pinch from 180 to 300 pixels apart (past the detector's minimum span)
        activity.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, cx - 90, cy, 0, 0, 1));
        // Pointer 1 goes down with its index in the action's pointer-index bits:
        // ACTION_POINTER_DOWN | 1 << 8.
        activity.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 90, cy, cx + 90, cy, 2));
        for (int i = 1; i <= 6; i++) {
            // Six moves widen the span by 20 px each: 180 + 6 * 20 = 300 px.
            activity.dispatchTouchEvent(touch(t + i * 20, MotionEvent.ACTION_MOVE, cx - 90 - 10 * i, cy, cx + 90 + 10 * i, cy, 2));
        }
        // Pointer 1 lifts first, then pointer 0 ends the gesture.
        activity.dispatchTouchEvent(touch(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 150, cy, cx + 150, cy, 2));
        activity.dispatchTouchEvent(touch(t + 200, MotionEvent.ACTION_UP, cx - 150, cy, 0, 0, 1));
        CameraTestRun.run(1000);
        // A zoom above 0 means the pinch reached the camera.
        assertTrue(cameraParameters(activity).getZoom() > 0);
    }

    private static void tapAt(CameraActivity activity, float[] p) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, p[0], p[1], 0, 0, 1));
        activity.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0, 0, 1));
        // Half a second lets the activity act on the tap.
        CameraTestRun.run(500);
    }

    /** The screen point of the arc dial at radius r and angle deg (0 left, 90 up) from its centre. */
    private static float[] dialPoint(CameraActivity activity, double r, double deg) {
        int[] at = new int[2];
        activity.mXArcSeekBar.getLocationOnScreen(at);
        // getmViewWidth serves as the centre's offset on both axes, and subtracting cosine and
        // sine puts 0 degrees to the left and 90 up; e.g. r 100 at 90 gives (at[0] + c, at[1] + c
        // - 100).
        int c = activity.mXArcSeekBar.getmViewWidth();
        return new float[] {(float) (at[0] + c - r * Math.cos(Math.toRadians(deg))),
                (float) (at[1] + c - r * Math.sin(Math.toRadians(deg)))};
    }

    /** Drags along the key's ring from its first item to item to, then lets go. */
    private static void dragRing(CameraActivity activity, String key, int to) {
        // Only the ring whose key matches is dragged; with no match no event is sent.
        for (ArcWrapper w : activity.getArcWrappers()) {
            if (w.getKey().equals(key)) {
                // The radius lies inside the ring: its left background distance less one item
                // width and the seek bar's MARGIN.
                double r = w.mArcBackgroundLeftDistance - w.getItemWidth() - activity.mXArcSeekBar.MARGIN;
                long t = SystemClock.uptimeMillis();
                // Sends events 0 to to + 1: down on the first item, moves through items 1 to to,
                // and an up held on item to; to = 3 gives down, three moves and up, five events 30
                // ms apart.
                for (int i = 0; i <= to + 1; i++) {
                    // Item i sits at the ring's first-item angle plus i steps of getPerDegress;
                    // min keeps the final up on item to.
                    float[] p = dialPoint(activity, r, w.mPerItemDegress + w.getPerDegress() * Math.min(i, to));
                    int action = i == 0 ? MotionEvent.ACTION_DOWN : i > to ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                    activity.dispatchTouchEvent(touch(t + 30 * i, action, p[0], p[1], 0, 0, 1));
                }
            }
        }
        CameraTestRun.run(500);
    }

    @Test
    public void arcDialKeepsAndAppliesTheChoice() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        CameraTestRun.tap(activity, activity.findViewById(R.id.top_setting_button));
        CameraTestRun.run(300);
        assertEquals(View.VISIBLE, activity.mArcTopSettings.getVisibility());
        dragRing(activity, "pref_camera_whitebalance_key", 3);
        // Item 3 of the white balance ring must set daylight in both the preference and the
        // camera.
        assertEquals("daylight", module(activity).mPreferences.getString("pref_camera_whitebalance_key", null));
        assertEquals("daylight", cameraParameters(activity).getWhiteBalance());
        // the picture size ring, the innermost, sets its size on release
        dragRing(activity, "pref_camera_picturesize_key", 1);
        // Waits up to 5 s for width 640, item 1 of the picture size ring.
        assertTrue(CameraTestRun.runUntil(() -> cameraParameters(activity).getPictureSize().width == 640, 5000));
        // A tap 30 px from the centre at 45 degrees must set white balance back to auto in both
        // places.
        tapAt(activity, dialPoint(activity, 30, 45));
        assertEquals("auto", module(activity).mPreferences.getString("pref_camera_whitebalance_key", null));
        assertEquals("auto", cameraParameters(activity).getWhiteBalance());
        // A tap at 1.3 times the view width from the centre must close the dial.
        tapAt(activity, dialPoint(activity, activity.mXArcSeekBar.getmViewWidth() * 1.3, 45));
        assertEquals(View.GONE, activity.mArcTopSettings.getVisibility());
    }

    /** Opens the arc dial from the top settings button and drags white balance to daylight. */
    private static CameraActivity dialSetToDaylight() {
        CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        CameraTestRun.tap(activity, activity.findViewById(R.id.top_setting_button));
        CameraTestRun.run(300);
        dragRing(activity, "pref_camera_whitebalance_key", 3);
        return activity;
    }

    @Test
    public void arcDialTouchBetweenRingsAndResetEditsNoRing() throws Exception {
        final CameraActivity activity = dialSetToDaylight();
        ArcWrapper inner = null;
        float first = 0;
        int item = 0;
        // After the loop inner is the last ring getArcWrappers returns, item holds the first
        // ring's item width, and first holds the white balance ring's first-item angle.
        for (ArcWrapper w : activity.getArcWrappers()) {
            inner = w;
            item = item == 0 ? w.getItemWidth() : item;
            first = w.getKey().equals("pref_camera_whitebalance_key") ? w.mPerItemDegress : first;
        }
        // between the innermost ring and the reset button (4 items from the centre)
        double r = (inner.mArcBackgroundRightDistance + 4 * item) / 2;
        // The radius must lie beyond the reset button, or the touch would land on it.
        assertTrue(r > 4 * item);
        long t = SystemClock.uptimeMillis();
        float[] p = dialPoint(activity, r, 45);
        // Down between rings, then a move onto white balance's first-item angle and up; the
        // setting must stay daylight.
        activity.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, p[0], p[1], 0, 0, 1));
        p = dialPoint(activity, r, first);
        activity.dispatchTouchEvent(touch(t + 30, MotionEvent.ACTION_MOVE, p[0], p[1], 0, 0, 1));
        activity.dispatchTouchEvent(touch(t + 60, MotionEvent.ACTION_UP, p[0], p[1], 0, 0, 1));
        CameraTestRun.run(500);
        assertEquals("daylight", module(activity).mPreferences.getString("pref_camera_whitebalance_key", null));
    }

    @Test
    public void arcDialEmptiedByRecycleTakesATouch() throws Exception {
        final CameraActivity activity = dialSetToDaylight();
        // After recycle empties the dial, a tap at half the view width must throw nothing and
        // leave the setting as it was.
        activity.mXArcSeekBar.recycle();
        tapAt(activity, dialPoint(activity, activity.mXArcSeekBar.getmViewWidth() / 2, 45));
        assertEquals("daylight", module(activity).mPreferences.getString("pref_camera_whitebalance_key", null));
    }

    /**
     * Down time and event time are the same value, so every event of a gesture carries its own
     * time as its down time.
     */
    private static MotionEvent touch(long time, int action, float x0, float y0, float x1, float y1, int pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        // Pointer ids are 0 and 1; x1 and y1 are ignored when only one pointer is built.
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
        }
        // The trailing arguments give meta state 0, no buttons, precision 1 on both axes, device
        // 0, no edge flags, source 0 and flags 0.
        return MotionEvent.obtain(time, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void quickSettingsAndAdvancedSettingsOpenAndReachTheCamera() throws Exception {
        ActivityController<CameraActivity> controller = CameraTestRun.start(CameraTestRun.launcher());
        final CameraActivity activity = controller.get();
        // The size before any change, so the wait below can detect that a new one was applied.
        final Camera.Size before = cameraParameters(activity).getPictureSize();
        activity.findViewById(R.id.btn_advance_settings).performClick();
        CameraTestRun.run(300);
        ListView list = (ListView) activity.findViewById(R.id.setting_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // row 1 cycles the picture aspect (4:3, 16:9): the camera takes the new size
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(CameraTestRun.runUntil(() -> !cameraParameters(activity).getPictureSize().equals(before), 10000));

        activity.findViewById(R.id.btn_advance_settings).performClick();
        CameraTestRun.run(300);
        // The last row of the same list opens SettingsActivity.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        CameraTestRun.run(300);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Pauses the camera activity while settings are open, as leaving it would.
        controller.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        int row = 0;
        // Walks rows by position until it reaches the antibanding preference.
        while (!"pref_camera_antibanding_key".equals(((ListPreference) rows.getItemAtPosition(row)).getKey())) {
            row++;
        }
        rows.performItemClick(null, row, row);
        ListPreference antibanding = (ListPreference) rows.getItemAtPosition(row);
        int hz60 = java.util.Arrays.asList(antibanding.getEntryValues()).indexOf("60hz");
        // Chooses 60hz in the dialog that the row click opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(hz60);
        settings.finish();
        // After resume the reopened camera must carry the saved antibanding.
        controller.resume();
        assertTrue(CameraTestRun.runUntil(() -> module(activity).mCameraDevice != null
                && "60hz".equals(cameraParameters(activity).getAntibanding()), 10000));
    }

    @Test
    public void thumbnailOpensTheLastPicture() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> module(activity).mThumbController.getUri() != null, 10000));
        CameraTestRun.run(600);
        activity.findViewById(R.id.review_thumbnail_layout).performClick();
        CameraTestRun.run(1000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImage.class.getName(), intent.getComponent().getClassName());
        // The viewer intent must carry the thumbnail's URI as its data.
        assertEquals(module(activity).mThumbController.getUri(), intent.getData());
    }

    @Test
    public void backClosesAndPauseReleasesTheCamera() throws Exception {
        ActivityController<CameraActivity> controller = CameraTestRun.start(CameraTestRun.launcher());
        controller.pause();
        // Pause must release the camera device.
        assertNull(module(controller.get()).mCameraDevice);
        controller.resume();
        // Resumes and steps 1.5 s so back reaches a running activity.
        CameraTestRun.run(1500);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    private static boolean keepsScreenOn(CameraActivity activity) {
        // Tests the FLAG_KEEP_SCREEN_ON bit of the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void screenMayTurnOffAWhileAfterTheLastTouch() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        // Idles three minutes on the main looper's clock, then a tap must set the flag and three
        // more idle minutes must clear it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        CameraTestRun.tap(activity, activity.findViewById(R.id.render_overlay));
        assertTrue(keepsScreenOn(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(keepsScreenOn(activity));
    }

    @Test
    public void pauseBeforeThePreviewSurfaceExistsDoesNotHang() throws Exception {
        // Registers FakeMediaProvider under the MediaStore authority so media queries from this
        // activity resolve.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Resumed but never shown, so the preview's surface is never created.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                CameraTestRun.launcher()).create().start().resume();
        final BaseModule module = module(controller.get());
        CameraTestRun.run(1500);
        // The startup thread must still be alive when the pause begins.
        assertTrue(module.mCameraStartUpThread.isAlive());
        // If the pause hangs, this lets the startup thread go after 10 s, so the case fails.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(10000);
                module.mPreviewLock.open();
            } catch (InterruptedException e) {
                // the pause returned
            }
        });
        watchdog.start();
        long begin = System.currentTimeMillis();
        controller.pause();
        // Stops the watchdog once the pause returns, so it never opens the lock later.
        watchdog.interrupt();
        // The pause must return within 5 s, well before the watchdog's 10 s.
        assertTrue(System.currentTimeMillis() - begin < 5000);
        // Making the activity visible creates the surface; the camera must then open, reach IDLE
        // and hold the surface holder.
        controller.resume().visible();
        assertTrue(CameraTestRun.runUntil(() -> module.mCameraDevice != null && module.mCameraState == BaseModule.IDLE
                && module.mCameraSurfaceHolder != null, 5000));
    }
}
