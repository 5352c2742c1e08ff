package com.ixvovo.ucam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Base of the camera activity. Keeps the screen-on bookkeeping: whether the activity is starting
 * for the first time since the screen last went off.
 */
public class ActivityBase extends Activity {

    private static boolean sFirstStartAfterScreenOn = true;
    private static BroadcastReceiver sScreenOffReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sScreenOffReceiver == null) {
            sScreenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    sFirstStartAfterScreenOn = true;
                }
            };
            getApplicationContext().registerReceiver(sScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }

    protected static boolean isFirstStartAfterScreenOn() {
        return sFirstStartAfterScreenOn;
    }

    public static void resetFirstStartAfterScreenOn() {
        sFirstStartAfterScreenOn = false;
    }
}
