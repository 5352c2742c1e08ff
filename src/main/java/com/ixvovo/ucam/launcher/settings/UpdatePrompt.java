package com.ixvovo.ucam.launcher.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Toast;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.ui.dialog.NoticeDialog;
import com.ixvovo.ucam.utils.UiUtils;

import java.io.File;

/**
 * Answers CheckVersion's GOTO_UPDATE messages on the screen: "APK#notes" (a downloaded file or
 * the download URL) opens the update dialog, whose OK installs the file or has UpdateService
 * download it; any other text is shown as it is. Showing the dialog stores "lastUpdateTime", so
 * the check at start asks at most once a day.
 */
public class UpdatePrompt extends Handler {
    private final Activity mActivity;

    public UpdatePrompt(Activity activity) {
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mActivity.isFinishing()) {
            return;
        }
        String text = (String) msg.obj;
        int cut = text.indexOf('#');
        if (cut < 0) {
            Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
            return;
        }
        final String apk = text.substring(0, cut);
        final Dialog dialog = NoticeDialog.showUpdateAlterDialog(mActivity, R.string.update_info,
                new SpannableStringBuilder(text.substring(cut + 1)));
        dialog.findViewById(R.id.dialog_text_alert_confirmbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (new File(apk).exists()) {
                    UiUtils.installApp(mActivity, apk);
                } else {
                    mActivity.startService(new Intent(mActivity, UpdateService.class).setData(Uri.parse(apk)));
                }
            }
        });
        dialog.findViewById(R.id.dialog_text_alert_cancelbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putLong("lastUpdateTime", System.currentTimeMillis()).apply();
    }
}
