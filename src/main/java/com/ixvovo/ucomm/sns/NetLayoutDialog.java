package com.ixvovo.ucomm.sns;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixvovo.ucam.haiwai.R;

/**
 * The net-print entry of the mode menu. The print service is not part of this build, so the
 * dialog says the network service cannot be reached.
 */
public class NetLayoutDialog {
    private final Activity mActivity;

    public NetLayoutDialog(Activity activity) {
        mActivity = activity;
    }

    public void showDialog() {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.common_network_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
