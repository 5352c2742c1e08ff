package com.ixvovo.ucam.hot.application;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.launcher.settings.CheckVersion;
import com.ixvovo.ucam.utils.AppUtils;

/**
 * The hot-app recommendation screen the mode menu opens: lists the apps the recommendation
 * server serves (a JSON array of objects with a "name").
 */
public class HotAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.text_module_hot_app);
        ListView list = (ListView) getLayoutInflater().inflate(R.layout.hot_app, null);
        setContentView(list);
        AppUtils.showList(this, list, AppUtils.serverUrl(CheckVersion.HOT_APP_URL), "name");
    }
}
