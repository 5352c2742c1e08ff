package com.ixvovo.ucam.launcher.event;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.LogUtils;

/**
 * The event screen: lists the events served at the URL in extra "url" (the event page that
 * CheckVersion.getEvent found: a JSON array of objects with a "title").
 */
public class EventActivity extends Activity {
    private static final String TAG = "EventActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        LogUtils.debug(TAG, "event " + url);
        if (url == null) {
            finish();
            return;
        }
        ListView list = (ListView) getLayoutInflater().inflate(R.layout.event_main, null);
        setContentView(list);
        AppUtils.showList(this, list, url, "title");
    }
}
