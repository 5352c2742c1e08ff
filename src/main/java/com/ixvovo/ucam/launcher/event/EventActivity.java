package com.ixvovo.ucam.launcher.event;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.LogUtils;

/**
 * Shows the event page whose URL comes in extra "url".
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
        WebView web = (WebView) getLayoutInflater().inflate(R.layout.event_main, null);
        // Links open in this view, not in a browser.
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        web.loadUrl(url);
    }
}
