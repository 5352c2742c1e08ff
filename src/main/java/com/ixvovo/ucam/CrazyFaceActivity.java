/*
 * Shows a single text view: the crazy_face_act layout is inflated as the whole screen and given
 * the text_crazyface string.
 */
package com.ixvovo.ucam;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvovo.ucam.haiwai.R;

/**
 * The screen the mode menu opens for the funny-face app.
 */
public class CrazyFaceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the layout's root to be a TextView, or this line throws.
        TextView title = (TextView) getLayoutInflater().inflate(R.layout.crazy_face_act, null);
        title.setText(R.string.text_crazyface);
        setContentView(title);
    }
}
