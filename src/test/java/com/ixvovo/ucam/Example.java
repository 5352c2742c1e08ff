/*
 * The single test, run(), calls private sections in a fixed order, then parses a barcode result
 * inline. Each section builds its own inputs, calls the code under test, and passes a label and
 * the outcome to print, which echoes to standard out and adds the line to mOut. mOut is written to
 * disk only as the last step of run, so if any section throws, no file is written. Sections that
 * need a window build a bare Activity with Robolectric; manga starts the full CameraActivity
 * through CameraTestRun. Small helpers make a synthetic NV21 frame and format colours and JPEG
 * sizes.
 */
package com.ixvovo.ucam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.HackZXingResultParser;
import com.google.zxing.client.result.ResultParser;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupDeblemish;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupProcesser;
import com.ixtanex.smartcut.SmartCutEngine;
import com.ixtanex.smartcut.widget.SlidingEvent;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.launcher.OCRInstallDialog;
import com.ixvovo.ucam.launcher.ShowFilterDialog;
import com.ixvovo.ucam.launcher.settings.HiapkCheckVersion;
import com.ixvovo.ucam.launcher.settings.MyAboutusDialogStub;
import com.ixvovo.ucam.modules.magiclens.manga.MangaMagiclensMenu;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensMenu;
import com.ixvovo.ucam.modules.menu.ModuleMenu;
import com.ixvovo.ucam.pushmaker.NotificationUtil;
import com.ixvovo.ucam.ui.dialog.NoticeDialog;
import com.ixvovo.ucam.ui.dialog.VerticalTwoBtnDialog;
import com.ixvovo.ucomm.sns.ShareItem;
import com.ixvovo.ucomm.sns.ShareItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README's example: calls each public class that no screen calls yet, as a caller would, and
 * prints what each call gave (also to target/example.txt). Run it with
 * {@code mvn -B test -Dtest=Example && cat target/example.txt}; its name keeps it out of
 * {@code mvn test}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Holds every printed line, each ending in a newline, until run writes them out at its end.
     */
    private final StringBuilder mOut = new StringBuilder();

    /**
     * String concatenation turns gave into text, so a null result prints as "null" and does not
     * throw.
     */
    private void print(String what, Object gave) {
        String line = what + ": " + gave;
        System.out.println(line);
        mOut.append(line).append('\n');
    }

    @Test
    public void run() throws Exception {
        makeup();
        smartCut();
        dialogsAndPages();
        menuDialogs();
        manga();
        share();
        // hack() must come before parseResult. The cast below expects an email result for the
        // lower-case prefix, and any other result type throws ClassCastException.
        HackZXingResultParser.hack();
        EmailAddressParsedResult mail = (EmailAddressParsedResult) ResultParser.parseResult(
                new Result("matmsg:to:bob@example.com;sub:Lunch;;", null, null, BarcodeFormat.QR_CODE));
        print("HackZXingResultParser, lower-case matmsg", mail.getEmailAddress() + " / " + mail.getSubject());
        // The path is relative to the working directory, and Files.write throws if the target
        // directory does not exist.
        Files.write(new File("target/example.txt").toPath(), mOut.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A 64x64 NV21 frame: luma rising left to right, grey chroma. */
    private static byte[] frame() {
        // 64*64*3/2 = 6144 bytes: 4096 luma bytes, one per pixel, then 2048 chroma bytes.
        byte[] nv21 = new byte[64 * 64 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // For example, i=0 gives 40 and i=63 gives 166, then i=64 starts the next row at 40
            // again; every i from 4096 up gives 128.
            nv21[i] = (byte) (i < 64 * 64 ? 40 + (i % 64) * 2 : 128);
        }
        return nv21;
    }

    private void makeup() throws Exception {
        // The face box spans 16 to 48 on both axes, which is the central half of the 64x64 frame.
        Rect face = new Rect(16, 16, 48, 48);
        // out is reused as the destination for every call below, so each call overwrites what the
        // one before it left.
        byte[] in = frame(), out = new byte[in.length];
        MakeupEngine.skinWhiten(in, 64, 64, MakeupEngine.LEVEL_MIDDLE);
        // in[0] is read back after the call, so the printed number is whatever skinWhiten left in
        // the first luma byte, which frame() set to 40.
        print("MakeupEngine.skinWhiten(level 75), Y at x=0", "40 -> " + (in[0] & 0xff));
        print("MakeupEngine.faceBeautify", MakeupEngine.faceBeautify(frame(), out, 64, 64, face));
        print("MakeupEngine.skinClean(level 100)", MakeupEngine.skinClean(frame(), out, 64, 64, face, 100));
        print("MakeupEngine.warpFace", MakeupEngine.warpFace(frame(), out, 64, 64, face,
                new Rect(16, 16, 32, 32), new Rect(16, 16, 40, 40), 0, 0));
        MakeupDeblemish spot = new MakeupDeblemish();
        spot.centerX = 32;
        spot.centerY = 32;
        spot.radius = 4;
        in = frame();
        // Index 32*64+32 = 2080 is the luma of pixel (32,32), inside both the face box and the
        // spot's radius of 4.
        in[32 * 64 + 32] = (byte) 255;
        MakeupEngine.doDeblemish(in, out, 64, 64, face, new MakeupDeblemish[] { spot });
        // This reads the same index 2080 from out, so it shows the dot's value after doDeblemish.
        print("MakeupEngine.doDeblemish, a white dot at (32,32)", "255 -> " + (out[32 * 64 + 32] & 0xff));

        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(150, 110, 90));
        Bitmap beautified = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        MakeupEngine.doProcessBeautify(photo, beautified, 80, 0, new Rect(20, 10, 60, 50), 0, 50, 0, 0);
        // (40,30) lies inside the Rect(20,10,60,50) passed above. The input prints as #966e5a,
        // since 150, 110 and 90 are 0x96, 0x6e and 0x5a.
        print("MakeupEngine.doProcessBeautify(white 80), pixel", hex(photo.getPixel(40, 30)) + " -> " + hex(beautified.getPixel(40, 30)));

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The flat 80x60 photo is encoded in memory at quality 90 to serve as the JPEG input for
        // takeFaceBeautifyPicture.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File saved = new File("target/example-beautified.jpg");
        final boolean[] completed = new boolean[1];
        // The listener is set before the call so it can report the result; the array lets the
        // lambda write the boolean back.
        MakeupEngine.setOnSavePictureCompletedListener(result -> completed[0] = result);
        boolean took = MakeupEngine.takeFaceBeautifyPicture(jpeg.toByteArray(), new Rect(20, 10, 60, 50), saved.getPath(), false);
        // size(saved) decodes only the saved file's header, giving its width and height as
        // written.
        print("MakeupEngine.takeFaceBeautifyPicture", took + ", listener told " + completed[0] + ", " + size(saved));
        MakeupEngine.rotateImage(saved.getPath(), 90);
        // Printing the size again, after rotating the same file in place, shows whether its width
        // and height changed.
        print("MakeupEngine.rotateImage(90)", size(saved));

        MakeupProcesser processer = new MakeupProcesser();
        // ran counts down when the queued task finishes, and exited counts down from the
        // thread-life callback.
        final CountDownLatch ran = new CountDownLatch(1), exited = new CountDownLatch(1);
        processer.setThreadLifeCallback(exited::countDown);
        // startProcess comes before pushQueue so that a worker is running to take the task.
        processer.startProcess();
        processer.pushQueue(() -> {
            MakeupEngine.skinWhiten(frame(), 64, 64, MakeupEngine.LEVEL_LOW);
            ran.countDown();
        });
        // The wait is bounded at 5 s, so a task that never runs gives false rather than hanging
        // the test; exited is waited on the same way after stopProcess.
        boolean done = ran.await(5, TimeUnit.SECONDS);
        processer.stopProcess();
        print("MakeupProcesser", "queued task ran " + done + ", worker exited " + exited.await(5, TimeUnit.SECONDS));
    }

    private void smartCut() {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // This paints a 20x20 red square over x and y from 10 to 29 on the blue 40x40 picture.
        for (int y = 10; y < 30; y++) {
            for (int x = 10; x < 30; x++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        final SmartCutEngine engine = SmartCutEngine.getInstance();
        engine.loadImage(picture);
        final Bitmap preview = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        final Bitmap strokes = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // One-element array so the anonymous listener can hand the outline back.
        final int[][][] outline = new int[1][][];
        // The caller's slide listener: a stroke ends, and the strokes are cut (intParam 0 adds).
        SlidingEvent slide = new SlidingEvent() {
            @Override
            public void onSlidingStart() {
                // The stroke bitmap is cleared at each start, so doSmartCut sees only the current
                // stroke.
                strokes.eraseColor(Color.TRANSPARENT);
            }

            @Override
            public void onSlidingEnd(SlidingMotionEvent event) {
                outline[0] = engine.doSmartCut(strokes, preview, event.intParam == 0
                        ? SmartCutEngine.Mode.CUT_REGION_ADD : SmartCutEngine.Mode.CUT_REGION_REMOVE, false);
            }
        };
        slide.onSlidingStart();
        // The stroke is four white pixels, x 18 to 21 at y 20, all inside the red square.
        for (int x = 18; x < 22; x++) {
            strokes.setPixel(x, 20, Color.WHITE);
        }
        // The listener is called directly, start then end, as a finished slide would call it.
        slide.onSlidingEnd(new SlidingEvent.SlidingMotionEvent());
        Bitmap result = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        engine.save(result, SmartCutEngine.EFFECT_BLACK);
        // The engine is destroyed only after save has filled result, and result is read after
        // this.
        SmartCutEngine.destroyInstance();
        print("SmartCutEngine.doSmartCut after a stroke on the red square", (outline[0] == null ? "no" : "an") + " outline");
        // (12,28) is inside the red square and (2,2) is outside it; hex drops the alpha.
        print("SmartCutEngine.save(EFFECT_BLACK), inside / outside the square", hex(result.getPixel(12, 28)) + " / " + hex(result.getPixel(2, 2)));
    }

    private void dialogsAndPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Dialog[] alert = new Dialog[1];
        // The listeners refer to the dialog through alert[0] because a local cannot be used inside
        // its own initializer.
        alert[0] = NoticeDialog.showNormalAlterDialog(activity, "Delete", "Delete this photo?", v -> {
            print("NoticeDialog OK listener", "called");
            alert[0].dismiss();
        }, v -> alert[0].dismiss());
        alert[0].show();
        // The click runs the OK listener, which prints and dismisses, so the next line expects
        // "dismissed".
        alert[0].findViewById(R.id.dialog_text_alert_confirmbutton).performClick();
        print("NoticeDialog.showNormalAlterDialog after OK", alert[0].isShowing() ? "showing" : "dismissed");
        Dialog loading = NoticeDialog.showLoadingDialog(activity, "Saving…");
        print("NoticeDialog.showLoadingDialog", ((TextView) loading.findViewById(R.id.loading_message)).getText()
                + ", spinner turning " + (loading.findViewById(R.id.loading_image).getAnimation() != null));

        VerticalTwoBtnDialog ask = new VerticalTwoBtnDialog(activity, R.style.TextEditDialog,
                R.string.confirm_network_permission_title, R.string.confirm_network_permission_content,
                R.string.update_ok, R.string.update_cancel, v -> print("VerticalTwoBtnDialog confirm", "called"), v -> { });
        // Both showDialog calls use the same private "example" prefs and the same key, so anything
        // the first showing or the confirm click stores there is visible to the second.
        SharedPreferences prefs = activity.getSharedPreferences("example", Context.MODE_PRIVATE);
        ask.showDialog(prefs, "usage_asked");
        print("VerticalTwoBtnDialog.showDialog, first time", ask.isShowing() ? "shown" : "not shown");
        ask.findViewById(R.id.btn_vertical_button_confirm).performClick();
        ask.showDialog(prefs, "usage_asked");
        print("VerticalTwoBtnDialog.showDialog, second time", ask.isShowing() ? "shown" : "not shown");

        // Dialogs shown so far are counted first, so the difference printed below counts only the
        // ones shown during check.
        int dialogs = ShadowDialog.getShownDialogs().size();
        HiapkCheckVersion check = new HiapkCheckVersion(activity);
        check.check();
        check.onDestroy();
        print("HiapkCheckVersion.check/onDestroy", "returned; dialogs shown by it: " + (ShadowDialog.getShownDialogs().size() - dialogs));

        // A separate activity, so the back button's effect on isFinishing is not mixed with the
        // other dialogs' activity.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        new MyAboutusDialogStub().bind(settings);
        // The version view is looked up in settings after bind, so bind has to have filled that
        // activity's views.
        print("MyAboutusDialogStub.bind", ((TextView) settings.findViewById(R.id.tv_app_version)).getText());
        settings.findViewById(R.id.about_us_back).performClick();
        print("MyAboutusDialogStub back button", settings.isFinishing() ? "activity finishing" : "activity stays");

        NotificationUtil.showNotification(activity, "New frames to download", null, "http://frames.example/new");
        // The notification is looked up using NOTIFICATION_REQUEST_CODE as its id.
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationUtil.NOTIFICATION_REQUEST_CODE);
        // getSavedIntent unwraps the Intent held by contentIntent, giving the target class and its
        // "url" extra.
        print("NotificationUtil.showNotification", n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " / opens "
                + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName()
                + " with url " + shadowOf(n.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    /** ModuleMenu's dialogs for the items it does not offer, shown as its click handler shows them. */
    private void menuDialogs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int layout : new int[] { R.layout.module_menu_filter_dialog, R.layout.module_menu_burst_dialog }) {
            ShowFilterDialog hint = new ShowFilterDialog(activity, layout);
            hint.show();
            // The text is read before the tap, since the tap may dismiss the dialog.
            TextView text = (TextView) hint.findViewById(R.id.menu_show_hint);
            String shown = "shows \"" + text.getText() + "\"";
            // A dialog has its own window, so the tap is sent through that window's decor view and
            // not the activity's.
            CameraTestRun.tap(hint.getWindow().getDecorView(), text);
            print("ShowFilterDialog(" + activity.getResources().getResourceEntryName(layout) + "), a tap on the hint",
                    shown + ", then " + (hint.isShowing() ? "still showing" : "dismissed"));
        }
        // After the loop, install is the ID_WHITEBOARD dialog; both dialogs were shown, but only
        // this last one gets the tap below.
        OCRInstallDialog install = null;
        for (int module : new int[] { ModuleMenu.ID_OCR, ModuleMenu.ID_WHITEBOARD }) {
            install = new OCRInstallDialog(activity, module);
            install.show();
            print("OCRInstallDialog(" + (module == ModuleMenu.ID_OCR ? "ID_OCR" : "ID_WHITEBOARD") + ")",
                    ((TextView) install.findViewById(R.id.ocr_detail)).getText() + " / button \""
                    + ((TextView) install.findViewById(R.id.ocr_install_now)).getText() + "\"");
        }
        CameraTestRun.tap(install.getWindow().getDecorView(), install.findViewById(R.id.ocr_install_now));
        // The next started activity is the intent the install button asked the activity to start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        print("OCRInstallDialog install button", intent.getAction() + " of \"" + intent.getDataString() + "\", dialog "
                + (install.isShowing() ? "still showing" : "dismissed"));
    }

    private void manga() {
        // start runs the loopers for about 1500 ms, so the camera preview is up before the menu is
        // added.
        CameraActivity camera = CameraTestRun.start(CameraTestRun.launcher()).get();
        ViewGroup magicBox = (ViewGroup) camera.findViewById(android.R.id.content);
        final String[] typed = new String[1];
        // The first entry is "resource_center" and the rest are frame file names; the print below
        // calls this two frames.
        MangaMagiclensMenu manga = new MangaMagiclensMenu(camera, magicBox, new String[] { "resource_center", "manga_01.png" });
        // Of the callback's five methods, only typeChange records anything: the position and name
        // it was given.
        manga.setCallback(new MagiclensMenu.MenuChangeCallBack() {
            @Override
            public void typeChange(int position, int currentMagicType, String name) {
                typed[0] = position + " " + name;
            }

            @Override
            public void categoryChange(int position, int categoryIndex) {
            }

            @Override
            public void showOriginalPreivew(boolean show) {
            }

            @Override
            public void isUploadPreview(boolean upload) {
            }

            @Override
            public void effectMenuVisibleChanged(boolean isVisible) {
            }
        });
        manga.setVisibility(View.VISIBLE);
        // Running for 300 ms lets layout and posted work fill the strip before its cells are read.
        CameraTestRun.run(300);
        GridView strip = (GridView) magicBox.findViewById(R.id.gv_magiclens_category);
        print("MangaMagiclensMenu on 2 frames", cells(strip) + "; typeChange " + typed[0]);
        manga.updateMagiclensGridview(new String[] { "resource_center", "manga_01.png", "manga_02.png", "manga_03.png" });
        CameraTestRun.run(300);
        print("MangaMagiclensMenu.updateMagiclensGridview(4 frames)", cells(strip));
        // Child 3 is the fourth cell, which exists only after the update to four entries.
        CameraTestRun.tap(camera.getWindow().getDecorView(), strip.getChildAt(3));
        CameraTestRun.run(300);
        print("MangaMagiclensMenu, a tap on item 3", cells(strip) + "; typeChange " + typed[0]);
    }

    /** The strip's cells: how many, their label, and the highlighted one. */
    private static String cells(GridView strip) {
        int lit = -1;
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The last child with a non-null background wins; if no child has one, lit stays -1.
            lit = strip.getChildAt(i).getBackground() != null ? i : lit;
        }
        return strip.getChildCount() + " cells \"" + ((TextView) strip.getChildAt(0)).getText() + "\", highlighted: " + lit;
    }

    private void share() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout bar = new LinearLayout(activity);
        ShareItemView blog = ShareItemView.create(activity, new ShareItem(1, R.drawable.ic_camera, "Blog",
                R.string.update_info, R.drawable.ic_camera, R.string.update_info, "blog"), bar, false);
        ShareItemView more = ShareItemView.create(activity, new ShareItem(2, R.drawable.ic_camera,
                activity.getString(R.string.sns_label_more_share), R.string.sns_label_more_share,
                R.drawable.ic_camera, R.string.sns_label_more_share, null), bar, false);
        // onListener prints the clicked item's text; onShareClickListener does nothing.
        ShareItemView.ItemClickEvent listener = new ShareItemView.ItemClickEvent() {
            @Override
            public void onListener(ShareItemView v) {
                print("ShareItemView " + v.getText() + " share", "go");
            }

            @Override
            public void onShareClickListener(ShareItemView v) {
            }
        };
        blog.setItemClickEvent(listener);
        more.setItemClickEvent(listener);
        blog.performClick();
        print("ShareItemView Blog click (signed out)", "signed in " + blog.getShareService().isAuthorized() + ", alert: "
                + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        more.performClick();
        // The print compares the item's id with the string resource R.string.sns_label_more_share.
        print("ShareItemView More: item id is its label", more.getItemID() == R.string.sns_label_more_share);
    }

    private static String hex(int color) {
        // The mask drops the alpha and %06x pads to six digits, so Color.BLUE (0xff0000ff) prints
        // as #0000ff.
        return String.format("#%06x", color & 0xffffff);
    }

    private static String size(File jpeg) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is decoded, so the file's dimensions are read without loading its
        // pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpeg.getPath(), o);
        return o.outWidth + "x" + o.outHeight;
    }
}
