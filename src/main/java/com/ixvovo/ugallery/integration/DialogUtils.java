package com.ixvovo.ugallery.integration;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixvovo.ucam.haiwai.R;

/**
 * The notice about usage data collection, shown after saves on one operator build.
 */
public class DialogUtils {

    public static void showDialog(Activity activity, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.confirm_network_permission_title)
                .setMessage(R.string.confirm_network_permission_content)
                .setPositiveButton(R.string.confirm_network_permission_agree, null)
                .setCancelable(cancelable)
                .show();
    }
}
