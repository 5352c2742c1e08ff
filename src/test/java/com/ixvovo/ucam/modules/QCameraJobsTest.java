/*
 * Drives three camera modes through CameraActivity under Robolectric and checks what they leave
 * behind. shoot starts a module by its id, presses the shutter, waits until savedPictures sees one
 * picture row with real data, and returns the parameters the module's camera device reports
 * afterwards. The revise test switches to camera 1, turns the preview and checks that the mode
 * button leaves the turn alone. It then destroys the activity, clears CameraHolder's static holder
 * and starts the launcher to find the same camera and turn.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.hardware.Camera;
import android.provider.MediaStore.Images;
import android.view.View;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.standin.CameraStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/** Picture-in-picture (7), HDR (20) and orientation revise (19), started by their intent extra. */
@RunWith(RobolectricTestRunner.class)
public class QCameraJobsTest {

    /** The MediaStore rows whose file holds a JPEG. */
    private static int savedPictures(CameraActivity a) {
        // Queries only the DATA column of every external image row, with no filter or order, so
        // any saved picture in the store is counted.
        Cursor c = a.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {Images.Media.DATA}, null, null, null);
        int n = 0;
        while (c.moveToNext()) {
            // A row counts only if its file is longer than 1000 bytes; File.length returns 0 for a
            // missing file, so rows without a written file add nothing.
            n += new File(c.getString(0)).length() > 1000 ? 1 : 0;
        }
        c.close();
        return n;
    }

    /** Starts the module, shoots once and waits for the saved picture. */
    private static Camera.Parameters shoot(int module) throws Exception {
        final CameraActivity a = CameraTestRun.start(CameraTestRun.module(module)).get();
        a.findViewById(R.id.shutter_button).performClick();
        // Waits up to 10000 ms for exactly one counted picture, so a second saved picture would
        // also fail this wait.
        assertTrue(CameraTestRun.runUntil(() -> savedPictures(a) == 1, 10000));
        return ((BaseModule) a.mCurrentModule).mCameraDevice.getParameters();
    }

    @Test
    public void pipShootsWithThePipParameterSet() throws Exception {
        assertEquals("On", shoot(7).get("qc-pip-mode"));
    }

    @Test
    public void hdrShootsWithHdrOnAndZslOff() throws Exception {
        Camera.Parameters p = shoot(20);
        assertEquals("HDR", p.get("ae-bracket-hdr"));
        assertEquals("off", p.get("zsl"));
    }

    private static BaseModule module(CameraActivity a) {
        return (BaseModule) a.mCurrentModule;
    }

    /** The degrees the open camera turns its preview by. */
    private static int previewTurn(CameraActivity a) {
        // Shadow.extract returns the Robolectric shadow of the module's camera, and that shadow
        // records the display orientation set on it.
        CameraStandIn camera = Shadow.extract(module(a).mCameraDevice.getCamera());
        return camera.getDisplayOrientation();
    }

    @Test
    public void reviseTurnsTheChosenCameraKeptAfterARestartForThePhotoMode() throws Exception {
        ActivityController<CameraActivity> revise = CameraTestRun.start(CameraTestRun.module(19));
        final CameraActivity a = revise.get();
        CameraTestRun.tap(a, a.findViewById(R.id.top_switcher_button));
        assertTrue(CameraTestRun.runUntil(() -> module(a).mCameraId == 1 && module(a).mCameraState == 1, 5000));
        int shown = previewTurn(a);
        ArrayList<View> turn = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(turn, a.getString(R.string.revise_camera_turn),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        CameraTestRun.tap(a, turn.get(0));
        CameraTestRun.run(1000);
        int turned = previewTurn(a);
        // One tap turns the preview a quarter: a preview shown at 270 must then read (270 + 90) %
        // 360 = 0.
        assertEquals((shown + 90) % 360, turned);
        // the mode button keeps its own job: it opens the menu and leaves the preview as it is
        CameraTestRun.tap(a, a.findViewById(R.id.top_switcher_mode));
        assertTrue(CameraTestRun.runUntil(() -> a.isShowModuleMenu(), 3000));
        assertEquals(turned, previewTurn(a));
        revise.pause().stop().destroy();

        // With the holder cleared, the next start cannot reuse what the revise run left in it, so
        // the kept camera and turn must come from elsewhere.
        ReflectionHelpers.setStaticField(CameraHolder.class, "sHolder", null); // as in a new process
        CameraActivity photo = CameraTestRun.start(CameraTestRun.launcher()).get();
        assertEquals(1, module(photo).mCameraId);
        assertEquals(turned, previewTurn(photo));
    }
}
