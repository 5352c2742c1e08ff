package com.ixvovo.ucam;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;

/**
 * The screen the mode menu opens for the selfie camera app when that app is not installed.
 */
public class HerCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) getLayoutInflater().inflate(R.layout.activity_hercamera, null);
        title.setText(R.string.text_hercamera);
        setContentView(title);
    }
}
