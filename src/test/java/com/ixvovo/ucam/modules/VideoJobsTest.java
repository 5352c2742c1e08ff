/*
 * Drives the video modes through CameraActivity: started from the launcher and switched by
 * menuVideo, started by module id, or started by an ACTION_VIDEO_CAPTURE intent. record presses
 * the shutter and holds the recording for a given time; a second press stops it, or the intent's
 * size or duration limit does. The tests then read the clip back through savedVideos and isClip,
 * or through the activity's result, and check the buttons after a pause or a refused start. Two
 * nested shadows, for StatFs and MediaRecorder, are swapped in with @Config to fake low storage
 * and a microphone that cannot be taken.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.launcher.Item;
import com.ixvovo.ucam.standin.MediaRecorderStandIn;
import com.ixvovo.ucam.standin.StatFsStandIn;
import com.ixvovo.ucam.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The video modes' jobs, through CameraActivity as the menu and other apps start them. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    /** The files of the video rows of the image folder. */
    private static List<File> savedVideos(CameraActivity a) {
        // Keeps only rows whose path starts with the image directory and a slash; because %
        // matches any text, files in folders below that directory count too.
        Cursor c = a.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {Video.Media.DATA}, Video.Media.DATA + " LIKE ?",
                new String[] {StorageUtils.getImageDirectory() + "/%"}, null);
        List<File> files = new ArrayList<File>();
        while (c.moveToNext()) {
            files.add(new File(c.getString(0)));
        }
        c.close();
        return files;
    }

    /** Whether the data holds recorded frames (the recorder stand-in's container). */
    private static boolean isClip(InputStream in) throws Exception {
        // Makes a single read of up to nine bytes, so a short read fails the check. The stream is
        // closed here, so each call needs a fresh stream.
        byte[] head = new byte[9];
        int n = in.read(head);
        in.close();
        return n == 9 && new String(head, StandardCharsets.US_ASCII).equals("YUV4MPEG2");
    }

    private static Item menuItem(CameraActivity a, int moduleId) {
        ListAdapter adapter = ((ListView) a.findViewById(R.id.module_listview)).getAdapter();
        // Searches the adapter in order and returns the first item with the id. A missing id fails
        // the test with the message below and never yields a null.
        for (int i = 0; i < adapter.getCount(); i++) {
            Item item = (Item) adapter.getItem(i);
            if (item.getModuleId() == moduleId) {
                return item;
            }
        }
        throw new AssertionError("the menu has no module " + moduleId);
    }

    private static boolean recording(CameraActivity a) {
        return ((BaseModule) a.mCurrentModule).mMediaRecorderRecording;
    }

    /**
     * Starts a recording with the shutter and runs for ms of the clock the shutter reads (a stop
     * within 3 s of the start is refused).
     */
    private static void record(CameraActivity a, long ms) throws Exception {
        a.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> recording(a), 5000));
        // Waits by the real clock, and the extra 1000 ms of timeout gives the run loop room to
        // pass end. With ms 0 the end has already passed, so the call returns at once and leaves
        // the recording running for the limit tests.
        long end = System.currentTimeMillis() + ms;
        CameraTestRun.runUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    private static boolean reviewShown(CameraActivity a) {
        return a.findViewById(R.id.review_bar).getVisibility() == View.VISIBLE;
    }

    /** The launcher's start, switched to the menu's video mode. */
    private static CameraActivity menuVideo(ActivityController<CameraActivity> controller) {
        CameraActivity a = controller.get();
        // Switches modules by handing the menu's item for id 16 straight to onChangedModule, then
        // runs 1500 ms so the switch settles before any shutter press.
        a.onChangedModule(menuItem(a, 16));
        CameraTestRun.run(1500);
        return a;
    }

    private static Intent videoCapture() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    @Test
    public void menuVideoRecordsIntoTheImageFolderAndShowsTheThumbnail() throws Exception {
        CameraActivity a = menuVideo(CameraTestRun.start(CameraTestRun.launcher()));
        // 3500 ms is past the 3 s in which a stop is refused, so the next shutter press ends the
        // recording.
        record(a, 3500);
        a.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> savedVideos(a).size() == 1, 10000));

        File video = savedVideos(a).get(0);
        assertTrue(video.getName().endsWith(".mp4"));
        assertEquals(new File(StorageUtils.getImageDirectory()), video.getParentFile());
        assertTrue(isClip(new FileInputStream(video)));
        // Once the row exists, no file named as the video plus .tmp may be left beside it.
        assertFalse(new File(video.getPath() + ".tmp").exists());
        // The thumbnail is the clip's frame: the scene's sky, not the black stand-in picture.
        Bitmap thumb = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.review_thumbnail))
                .getDrawable()).getBitmap();
        // Samples one eighth in from the top-left corner. A pixel of (90, 140, 200) has blue above
        // red by 110, well over the 40 the test needs.
        int sky = thumb.getPixel(thumb.getWidth() / 8, thumb.getHeight() / 8);
        assertTrue(Color.blue(sky) > Color.red(sky) + 40);
    }

    @Test
    public void videoCaptureReturnsTheSavedClip() throws Exception {
        CameraActivity a = CameraTestRun.start(videoCapture()).get();
        record(a, 3500);
        a.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> reviewShown(a), 10000));
        a.findViewById(R.id.review_save_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Uri clip = shadowOf(a).getResultIntent().getData();
        // The returned Uri is opened through the content resolver, which reads both content and
        // file Uris.
        assertTrue(isClip(a.getContentResolver().openInputStream(clip)));
        assertEquals(1, savedVideos(a).size());
    }

    @Test
    public void videoCaptureWritesTheClipToTheCallersOutput() throws Exception {
        Uri output = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "asked.mp4"));
        CameraActivity a = CameraTestRun.start(videoCapture().putExtra(MediaStore.EXTRA_OUTPUT, output)).get();
        record(a, 3500);
        a.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> reviewShown(a), 10000));
        a.findViewById(R.id.review_save_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result must carry the caller's own EXTRA_OUTPUT Uri back, and the clip must be
        // written at that file path.
        assertEquals(output, shadowOf(a).getResultIntent().getData());
        assertTrue(isClip(new FileInputStream(output.getPath())));
    }

    @Test
    public void sizeLimitOfTheIntentStopsTheRecording() throws Exception {
        long limit = 2000000;
        CameraActivity a = CameraTestRun.start(videoCapture().putExtra(MediaStore.EXTRA_SIZE_LIMIT, limit)).get();
        // No shutter press follows, so only the 2,000,000-byte limit can end this recording, and
        // the review bar shows once it has ended.
        record(a, 0);
        assertTrue(CameraTestRun.runUntil(() -> reviewShown(a), 10000));
        File clip = savedVideos(a).get(0);
        // The clip must hold some bytes without going past the limit; a 0-byte file fails too.
        assertTrue(clip.length() > 0 && clip.length() <= limit);
    }

    @Test
    public void durationLimitOfTheIntentStopsTheRecording() throws Exception {
        CameraActivity a = CameraTestRun.start(videoCapture().putExtra(MediaStore.EXTRA_DURATION_LIMIT, 1)).get();
        // With a one-second limit and no stop pressed, the recording must end by itself before the
        // 10000 ms wait runs out.
        record(a, 0);
        assertTrue(CameraTestRun.runUntil(() -> reviewShown(a), 10000));
        assertFalse(recording(a));
    }

    @Test
    public void vivRecordsWithThePictureInPictureMode() throws Exception {
        CameraActivity a = CameraTestRun.start(CameraTestRun.module(8)).get();
        record(a, 3500);
        // Read while the recording is still running, so the parameter is checked as it stands
        // during the clip.
        assertEquals("On", ((BaseModule) a.mCurrentModule).mCameraDevice.getParameters().get("qc-pip-mode"));
        a.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> savedVideos(a).size() == 1, 10000));
        assertTrue(isClip(new FileInputStream(savedVideos(a).get(0))));
    }

    /** The video mode's buttons are out and its shutter shows the idle image. */
    private static void assertIdleButtons(CameraActivity a) {
        BaseModule m = (BaseModule) a.mCurrentModule;
        assertEquals(View.VISIBLE, m.mThumbnailLayout.getVisibility());
        assertEquals(View.VISIBLE, m.mSwitcherModeView.getVisibility());
        assertEquals(View.VISIBLE, m.mBtnSettingView.getVisibility());
        // getCreatedFromResId tells which drawable resource the shutter image was loaded from.
        assertEquals(R.drawable.ic_control_video_mode_normal,
                shadowOf(m.mShutterButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pauseWhileRecordingBringsTheButtonsBack() throws Exception {
        ActivityController<CameraActivity> controller = CameraTestRun.start(CameraTestRun.launcher());
        CameraActivity a = menuVideo(controller);
        record(a, 1500);
        // A pause and a resume 1500 ms into the recording, short of the 3 s refusal window, must
        // still end it and restore the idle controls.
        controller.pause();
        controller.resume();
        CameraTestRun.run(1500);
        assertFalse(recording(a));
        assertIdleButtons(a);
    }

    /** A phone whose storage has 40 MB left. */
    @Implements(StatFs.class)
    public static class NearlyFullStorage extends StatFsStandIn {
        @Implementation
        @Override
        protected long getAvailableBytes() {
            // Reports 40,000,000 bytes free for every StatFs, whatever path it was made for.
            return 40000000L;
        }
    }

    @Test
    @Config(shadows = NearlyFullStorage.class)
    public void recordRefusedForLowStorageKeepsTheButtons() throws Exception {
        CameraActivity a = menuVideo(CameraTestRun.start(CameraTestRun.launcher()));
        // One press with this little storage must not start a recording, and the buttons must stay
        // visible with the idle shutter image.
        a.findViewById(R.id.shutter_button).performClick();
        CameraTestRun.run(1000);
        assertFalse(recording(a));
        assertIdleButtons(a);
    }

    /** A microphone that another app holds: the recorder cannot take it as its sound source. */
    @Implements(MediaRecorder.class)
    public static class MicrophoneHeld extends MediaRecorderStandIn {
        @Implementation
        protected void setAudioSource(int source) {
            throw new RuntimeException("setAudioSource failed");
        }

        /** As a device's recorder: an audio encoder needs an audio source set first. */
        @Implementation
        protected void setAudioEncoder(int encoder) {
            throw new IllegalStateException("no audio source");
        }
    }

    @Test
    @Config(shadows = MicrophoneHeld.class)
    public void heldMicrophoneStillRecordsTheVideo() throws Exception {
        // Both audio calls throw, yet the recording must still produce one clip whose data passes
        // isClip.
        CameraActivity a = menuVideo(CameraTestRun.start(CameraTestRun.launcher()));
        record(a, 3500);
        a.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> savedVideos(a).size() == 1, 10000));
        assertTrue(isClip(new FileInputStream(savedVideos(a).get(0))));
    }
}
