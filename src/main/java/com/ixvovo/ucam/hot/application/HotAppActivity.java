package com.ixvovo.ucam.hot.application;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;

/**
 * The hot-app recommendation screen the mode menu opens.
 */
public class HotAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) getLayoutInflater().inflate(R.layout.hot_app, null);
        title.setText(R.string.text_module_hot_app);
        setContentView(title);
    }
}
