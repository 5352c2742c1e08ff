package com.ixvovo.ucam.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixvovo.ucam.haiwai.R;

/**
 * Asks the user to rate the app every RATE_INTERVAL saved pictures until they go to rate it.
 * Keeps the running picture count (read back by BaseModule) in "KDDIRateDialog".
 */
public class RateDialogUtils {

    private static final String TAG = "RateDialogUtils";
    private static final String PREFS_NAME = "KDDIRateDialog";
    private static final String KEY_PICTURE_NUM = "ratepicturenum";
    private static final String KEY_RATED = "rated";
    private static final long RATE_INTERVAL = 20;

    private final Context mContext;

    public RateDialogUtils(Context context) {
        mContext = context;
    }

    /** Stores the count and shows the dialog when it is a multiple of RATE_INTERVAL. */
    public void showDialog(long pictureCount) {
        final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong(KEY_PICTURE_NUM, pictureCount).apply();
        if (prefs.getBoolean(KEY_RATED, false) || pictureCount % RATE_INTERVAL != 0) {
            return;
        }
        LogUtils.debug(TAG, "ask for a rating after %d pictures", pictureCount);
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.text_settings_rate_me)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_RATED, true).apply();
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + mContext.getPackageName())));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
