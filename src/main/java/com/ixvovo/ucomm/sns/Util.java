/*
 * Shows a modal alert with the given title and message and a single OK button that only closes it;
 * the caller gets nothing back.
 */
package com.ixvovo.ucomm.sns;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialog helpers of the share screens.
 */
public class Util {

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
