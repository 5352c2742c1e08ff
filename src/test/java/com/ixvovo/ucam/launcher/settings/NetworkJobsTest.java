/*
 * Runs the app's server jobs: the update check and its download, the banner APK download, the
 * hot-app and event lists, and the mail report of a failed download. serve starts ServerStandIn
 * and points the ucam.server property at it. stopServing stops it after each test, restores the
 * property and clears the mail sink. checkFromSettings reaches the update check through two
 * settings screens, listed reads a screen's list once it has an adapter, and toasted compares the
 * newest toast with a string resource.
 */
package com.ixvovo.ucam.launcher.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.hot.application.HotAppActivity;
import com.ixvovo.ucam.launcher.Item;
import com.ixvovo.ucam.launcher.event.EventActivity;
import com.ixvovo.ucam.modules.menu.ModuleMenu;
import com.ixvovo.ucam.settings.SettingsActivity;
import com.ixvovo.ucam.standin.ServerStandIn;
import com.ixvovo.ucam.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs that talk to servers, against the stand-in server serving stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    /**
     * Read when each test instance is made, before serve overwrites the property, so that
     * stopServing can put back a value given from outside.
     */
    private final String mDefaultServer = System.getProperty("ucam.server");
    private ServerStandIn mServer;

    /**
     * Every test must call this first, since stopServing calls mServer.stop without a null check.
     */
    private void serve() throws Exception {
        mServer = new ServerStandIn(new File("stubs/server"), 0);
        System.setProperty("ucam.server", mServer.url());
    }

    @After
    public void stopServing() {
        mServer.stop();
        if (mDefaultServer != null) {
            System.setProperty("ucam.server", mDefaultServer);
        }
        // Only the 404 test sets ucam.mail.sink; clearing it after every test keeps later tests
        // from writing to that file.
        System.clearProperty("ucam.mail.sink");
    }

    /** Starts the camera, opens its settings screen and taps the update entry, the last row. */
    private static void checkFromSettings() {
        CameraActivity camera = CameraTestRun.start(CameraTestRun.launcher()).get();
        camera.findViewById(R.id.btn_advance_settings).performClick();
        CameraTestRun.run(300);
        ListView menu = (ListView) camera.findViewById(R.id.setting_list);
        int last = menu.getAdapter().getCount() - 1;
        menu.performItemClick(menu.getAdapter().getView(last, null, menu), last, last);
        CameraTestRun.run(300);
        // Robolectric only records the activities that are started, so the intent the camera sent
        // is taken and built into a SettingsActivity by hand.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
    }

    private static boolean toasted(int text) {
        // Only the newest toast is compared, so an earlier matching toast does not count.
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    private static List<Object> listed(Activity screen) throws Exception {
        final ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Polls up to 5000 ms for an adapter, then collects every item in order so that it can be
        // compared with the expected names.
        assertTrue(CameraTestRun.runUntil(() -> list.getAdapter() != null, 5000));
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i));
        }
        return items;
    }

    @Test
    public void updateCheckFindsANewerVersionAndShowsTheDialog() throws Exception {
        serve();
        CameraTestRun.start(CameraTestRun.launcher());
        assertTrue(CameraTestRun.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("2.0: faster start, sharper panoramas.",
                ((TextView) dialog.findViewById(R.id.dialog_text_alert_context)).getText().toString());
        // OK downloads the update; a second check, made by hand, then offers the file to install.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Confirming starts UpdateService, which Robolectric only records, so the service is built
        // and given a start command by hand.
        CameraTestRun.tap(dialog.getWindow().getDecorView(), dialog.findViewById(R.id.dialog_text_alert_confirmbutton));
        Robolectric.buildService(UpdateService.class, app.getNextStartedService()).create().startCommand(0, 1);
        File apk = new File(UpdateService.DIRECTORY + "UCam-2.0.apk");
        // The wait needs mIsDownloading false as well as the file, not just the file existing.
        assertTrue(CameraTestRun.runUntil(() -> apk.exists() && !UpdateService.mIsDownloading, 5000));
        // Clearing recorded starts makes getNextStartedActivity in checkFromSettings return the
        // settings screen, not an intent left from startup.
        app.clearNextStartedActivities();
        checkFromSettings();
        // A new dialog must appear; confirming it must open the downloaded file and start no
        // further download service.
        assertTrue(CameraTestRun.runUntil(() -> ShadowDialog.getLatestDialog() != dialog, 5000));
        Dialog offer = ShadowDialog.getLatestDialog();
        CameraTestRun.tap(offer.getWindow().getDecorView(), offer.findViewById(R.id.dialog_text_alert_confirmbutton));
        assertEquals(Uri.fromFile(apk), app.getNextStartedActivity().getData());
        assertNull(app.getNextStartedService());
    }

    @Test
    public void updateCheckFindsNoNewerVersionAndSaysSo() throws Exception {
        serve();
        // Setting the installed version to 2.0 matches the served version, so nothing is newer and
        // the already-updated toast is expected.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ixvovo.ucam").versionName = "2.0";
        checkFromSettings();
        assertTrue(CameraTestRun.runUntil(() -> toasted(R.string.already_update), 5000));
    }

    @Test
    public void updateCheckReportsNoNetworkWhenTheServerIsDown() throws Exception {
        serve();
        // Stopping the server right after starting it makes the check fail to connect, which the
        // app must report as no network.
        mServer.stop();
        checkFromSettings();
        assertTrue(CameraTestRun.runUntil(() -> toasted(R.string.text_no_network_available), 5000));
    }

    @Test
    public void bannerApkDownloadsWhole() throws Exception {
        serve();
        CameraActivity camera = CameraTestRun.start(CameraTestRun.launcher()).get();
        // AppUtils keeps the storage folder of the first test of this JVM: this test stores there too.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppUtils.mDirectory).toPath());
        AppUtils.downloadHerCamera(camera);
        File apk = new File(AppUtils.mDirectory, AppUtils.LocalFileHerCamera);
        assertTrue(CameraTestRun.runUntil(apk::exists, 5000));
        // The download must equal the stub byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/resource/download/ZM3Ld5TjQS9").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void hotAppScreenListsTheServedApps() throws Exception {
        serve();
        CameraActivity camera = CameraTestRun.start(CameraTestRun.launcher()).get();
        // The tap only records the HotAppActivity intent; the screen is then built from it.
        camera.findViewById(R.id.hot_image).performClick();
        Activity screen = Robolectric.buildActivity(HotAppActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Selfportrait", "CrazyFace"), listed(screen));
    }

    @Test
    public void eventScreenListsTheServedEvents() throws Exception {
        serve();
        CameraActivity camera = CameraTestRun.start(CameraTestRun.launcher()).get();
        final ListView menu = (ListView) camera.findViewById(R.id.module_listview);
        // Waits until the menu's last item is the event entry before clicking that row.
        assertTrue(CameraTestRun.runUntil(() -> ((Item) menu.getAdapter()
                .getItem(menu.getAdapter().getCount() - 1)).getId() == ModuleMenu.ID_EVENT, 5000));
        int last = menu.getAdapter().getCount() - 1;
        menu.performItemClick(menu.getAdapter().getView(last, null, menu), last, last);
        Activity screen = Robolectric.buildActivity(EventActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Summer photo contest", "Panorama week"), listed(screen));
    }

    @Test
    public void download404LeavesAMessageInTheMailSink() throws Exception {
        serve();
        File mailbox = File.createTempFile("mail", ".txt");
        // The message is expected in this temp file: subject FromUCam, a blank line, then 404 and
        // the requested URL.
        System.setProperty("ucam.mail.sink", mailbox.getPath());
        CameraActivity camera = CameraTestRun.start(CameraTestRun.launcher()).get();
        // The stand-in holds no file for the app stores' downloads.
        AppUtils.download360GameApp(camera);
        assertTrue(CameraTestRun.runUntil(() -> new String(Files.readAllBytes(mailbox.toPath()), "UTF-8")
                .contains("Subject: FromUCam\n\n404: " + AppUtils.Url360Game + "\n"), 5000));
    }
}
