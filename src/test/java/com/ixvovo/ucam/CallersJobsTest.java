/*
 * Runs under Robolectric: each test builds a plain Activity through activity() and drives one of
 * the app's dialog, about page, notification or share classes as a screen would. It then checks
 * the views, clicks and system objects left behind, reading the last two through Robolectric
 * shadows.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.launcher.settings.MyAboutusDialogStub;
import com.ixvovo.ucam.pushmaker.NotificationUtil;
import com.ixvovo.ucam.ui.dialog.NoticeDialog;
import com.ixvovo.ucam.ui.dialog.VerticalTwoBtnDialog;
import com.ixvovo.ucomm.sns.ShareItem;
import com.ixvovo.ucomm.sns.ShareItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The public classes that no screen calls yet, each called as a caller would from an
 * activity of the app. The engines and the zxing parsers have their own tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CallersJobsTest {

    private static Activity activity() {
        // setup() takes the activity through create, start and resume, so it can host dialogs and
        // bind views.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void noticeDialogBuildsItsDialogsAndHandsButtonClicksToTheListeners() {
        Activity a = activity();
        // A one-element array lets the lambda count clicks, since lambdas can only capture
        // effectively final locals.
        final int[] ok = new int[1];
        Dialog alert = NoticeDialog.showNormalAlterDialog(a, "Delete", "Delete this photo?", v -> ok[0]++, null);
        alert.show();
        assertEquals("Delete this photo?", ((TextView) alert.findViewById(R.id.dialog_text_alert_context)).getText().toString());
        alert.findViewById(R.id.dialog_text_alert_confirmbutton).performClick();
        assertEquals(1, ok[0]);
        // The confirm click runs the listener, but the dialog stays showing: closing it is left to
        // the listener.
        assertTrue("the listener dismisses, not the dialog", alert.isShowing());

        Dialog loading = NoticeDialog.showLoadingDialog(a, R.string.msg_loading);
        // A non-null animation on loading_image shows that the spinner was started.
        assertNotNull("spinner turns", loading.findViewById(R.id.loading_image).getAnimation());
        // Null listeners are passed to check that the rename dialog still builds without them.
        assertNotNull(NoticeDialog.showRenameDialog(a, null, null).findViewById(R.id.dialog_text_alert_context));
        assertNotNull(NoticeDialog.showUpdateAlterDialog(a, R.string.update_info, new SpannableStringBuilder("1.1")));
        assertNotNull(NoticeDialog.showNormalAlterDialog2(a, "t", "m"));
        assertNotNull(NoticeDialog.showLiBaoDialog(a, "t", "m"));
        assertNotNull(NoticeDialog.showShareAlertDilaog(a, R.string.update_info));
    }

    @Test
    public void verticalTwoBtnDialogShowsOncePerKeyAndDismissesOnConfirm() {
        Activity a = activity();
        SharedPreferences prefs = a.getSharedPreferences("callers", Context.MODE_PRIVATE);
        final int[] confirmed = new int[1];
        VerticalTwoBtnDialog dialog = new VerticalTwoBtnDialog(a, R.style.TextEditDialog,
                R.string.confirm_network_permission_title, R.string.confirm_network_permission_content,
                R.string.update_ok, R.string.update_cancel, v -> confirmed[0]++, v -> { });
        // Keyed by "usage_asked" in prefs: the first call shows the dialog.
        dialog.showDialog(prefs, "usage_asked");
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_vertical_button_confirm).performClick();
        assertEquals(1, confirmed[0]);
        // Unlike NoticeDialog, the confirm button here both calls the listener and dismisses.
        assertFalse(dialog.isShowing());

        // A second call with the same key and prefs does not show the dialog again.
        dialog.showDialog(prefs, "usage_asked");
        assertFalse("asked once", dialog.isShowing());
    }

    @Test
    public void aboutPageShowsTheVersionAndItsBackButtonFinishes() {
        Activity a = activity();
        // bind fills the given activity's own views, which the next lines read from the activity.
        new MyAboutusDialogStub().bind(a);
        assertEquals("Version 1.0", ((TextView) a.findViewById(R.id.tv_app_version)).getText().toString());
        a.findViewById(R.id.about_us_back).performClick();
        // The back button finishes the hosting activity, not a separate dialog.
        assertTrue(a.isFinishing());
    }

    @Test
    public void notificationOpensTheCameraWithTheUrl() {
        Context c = RuntimeEnvironment.getApplication();
        NotificationUtil.showNotification(c, "New frames to download", null, "http://frames.example/new");

        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under NOTIFICATION_REQUEST_CODE as its id, so it is looked up
        // by that value.
        Notification n = shadowOf(nm).getNotification(NotificationUtil.NOTIFICATION_REQUEST_CODE);
        assertEquals("New frames to download", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The content intent is read back through its shadow to check that a tap opens
        // CameraActivity with the url extra.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://frames.example/new", open.getStringExtra("url"));
    }

    @Test
    public void shareItemOfASignedOutServiceTriesToSignInAndTellsItFailed() {
        Activity a = activity();
        ShareItem blog = new ShareItem(1, R.drawable.ic_camera, "Blog", R.string.update_info,
                R.drawable.ic_camera, R.string.update_info, "blog");
        ShareItemView item = ShareItemView.create(a, blog, new LinearLayout(a), false);
        final List<String> events = new ArrayList<String>();
        item.setItemClickEvent(new ShareItemView.ItemClickEvent() {
            @Override
            public void onListener(ShareItemView v) {
                events.add("share");
            }

            @Override
            public void onShareClickListener(ShareItemView v) {
                events.add("click");
            }
        });

        // A click on an item whose service is signed out reaches only onShareClickListener;
        // onListener is not called.
        item.performClick();

        assertEquals("[click]", events.toString());
        // ShareService.login always calls onFail, so no token is made, the service stays
        // unauthorized and the item shows sns_msg_fail_login in an alert.
        assertFalse(item.getShareService().isAuthorized());
        assertEquals(a.getString(R.string.sns_msg_fail_login),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
