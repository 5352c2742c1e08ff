/*
 * Drives burst shooting from the launcher. The frame count is set in shared preferences before
 * start, and the shutter is pressed and released by touch events sent through the window. Results
 * are read back from MediaStore rows and the image folder. The tests cover a full burst, an early
 * release, and frames still waiting for the JPEG writer when saving starts.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Burst shooting: a long press of the shutter in the photo mode, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BurstJobsTest {

    /** MediaStore rows of the image folder whose file holds a JPEG: [uri, path] in row order. */
    private static List<String[]> burstRows(CameraActivity activity) {
        // Rows are limited to the app's image bucket and sorted by _ID, so later inserts come
        // later and the last row is the newest frame.
        Cursor c = activity.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {Images.Media._ID, Images.Media.DATA}, Images.Media.BUCKET_ID + "=?",
                new String[] {StorageUtils.getImageBucketId()}, Images.Media._ID);
        List<String[]> rows = new ArrayList<String[]>();
        while (c.moveToNext()) {
            File file = new File(c.getString(1));
            // Keeps names ending in an underscore and three digits, such as X_009.jpg, and skips
            // files of 1000 bytes or less.
            if (file.getName().matches(".*_\\d{3}\\.jpg") && file.length() > 1000) {
                rows.add(new String[] {
                        Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, c.getString(0)).toString(),
                        file.getPath()});
            }
        }
        c.close();
        return rows;
    }

    /** A finger on the shutter, through the window. */
    private static void touchShutter(CameraActivity activity, int action) {
        View shutter = activity.findViewById(R.id.shutter_button);
        int[] at = new int[2];
        // The event goes to the decor view at the shutter's center in window coordinates, so it
        // passes through the window's normal touch dispatch.
        shutter.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, at[0] + shutter.getWidth() / 2f,
                at[1] + shutter.getHeight() / 2f, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static CameraActivity startWithFrameCount(String count) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sf_pref_burst_framecount_key", count).commit();
        return CameraTestRun.start(CameraTestRun.launcher()).get();
    }

    private static NormalModule module(CameraActivity activity) {
        return (NormalModule) activity.getCurrentMoudle();
    }

    @Test
    public void longPressSavesTheBurstWithRowsAndThumbnail() throws Exception {
        final CameraActivity activity = startWithFrameCount("10");
        // The finger stays down: the burst must start on its own, and mBurstFinished must turn
        // true once all 10 frames are taken, before release.
        touchShutter(activity, MotionEvent.ACTION_DOWN);
        assertTrue(CameraTestRun.runUntil(() -> module(activity).isBurstCapturing(), 4000));
        assertTrue(CameraTestRun.runUntil(() -> module(activity).mBurstFinished, 4000));
        touchShutter(activity, MotionEvent.ACTION_UP);
        // Saving goes on after release; mBurstMode turning false marks the end, with up to 20 s
        // allowed.
        assertTrue(CameraTestRun.runUntil(() -> !module(activity).mBurstMode, 20000));

        List<String[]> rows = burstRows(activity);
        // Ten frames numbered from 000 give ten rows, the last named _009.jpg, and the thumbnail
        // must show that last row.
        assertEquals(10, rows.size());
        String last = rows.get(rows.size() - 1)[1];
        assertTrue(last, last.endsWith("_009.jpg"));
        assertEquals(rows.get(rows.size() - 1)[0], module(activity).mThumbController.getUri().toString());
    }

    @Test
    public void releasingEarlyKeepsOnlyTheFramesTaken() throws Exception {
        final CameraActivity activity = startWithFrameCount("100");
        touchShutter(activity, MotionEvent.ACTION_DOWN);
        assertTrue(CameraTestRun.runUntil(() -> module(activity).isBurstCapturing(), 4000));
        // With 100 frames asked for, 600 ms of pressing is expected to give some but not all; the
        // count is not fixed, so only 0 < n < 100 is checked.
        CameraTestRun.run(600);
        touchShutter(activity, MotionEvent.ACTION_UP);
        assertTrue(CameraTestRun.runUntil(() -> !module(activity).mBurstMode, 20000));

        CameraTestRun.run(1000);

        List<String[]> rows = burstRows(activity);
        assertTrue(rows.size() > 0 && rows.size() < 100);
        String name = new File(rows.get(0)[1]).getName();
        // The prefix is the first row's name without _000.jpg; the number of files with that
        // prefix must equal the number of rows.
        final String prefix = name.substring(0, name.length() - "_000.jpg".length());
        String[] files = new File(StorageUtils.getImageDirectory()).list(
                (dir, n) -> n.startsWith(prefix));
        assertEquals(rows.size(), files.length);
    }

    @Test
    public void framesStillQueuedForTheWriterWhenSavingStartsAreSavedToo() throws Exception {
        final CameraActivity activity = startWithFrameCount("100");
        // Private fields are read by reflection to count the frames taken and to see when the
        // writer thread ends.
        final Burst burst = ReflectionHelpers.getField(module(activity), "mBurst");
        int taken;
        // The writer is busy (its lock is held), so the frames wait in the burst's queue.
        synchronized (ImageProcessJni.class) {
            touchShutter(activity, MotionEvent.ACTION_DOWN);
            assertTrue(CameraTestRun.runUntil(
                    () -> (Integer) ReflectionHelpers.getField(burst, "mCaptureNumber") >= 3, 6000));
            touchShutter(activity, MotionEvent.ACTION_UP);
            taken = ReflectionHelpers.getField(burst, "mCaptureNumber");
            // Both waits run while the lock is held, so the writer stays blocked while saving
            // starts; this wait's result is not asserted.
            CameraTestRun.runUntil(() -> burst.mSaveJpgThread == null, 2000);
            CameraTestRun.run(500);
        }
        // Once the lock is released, the queued frames reach the writer, and every frame taken
        // must end up as a row.
        assertTrue(CameraTestRun.runUntil(() -> !module(activity).mBurstMode, 20000));
        CameraTestRun.run(500);
        assertEquals(taken, burstRows(activity).size());
    }
}
