/*
 * Reads the Uri from the intent once in onCreate and closes at once when there is none. Otherwise
 * a VideoView plays it or an inflated ImageView shows a bitmap decoded from it.
 */
package com.ixvovo.ugallery;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.LogUtils;

/**
 * Viewer: shows the image at the Uri it is sent, or plays it when extra "videoView" is true.
 */
public class ViewImage extends Activity {
    private static final String TAG = "ViewImage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        LogUtils.debug(TAG, "view " + uri);
        if (uri == null) {
            finish();
            return;
        }
        if (getIntent().getBooleanExtra("videoView", false)) {
            VideoView video = new VideoView(this);
            setContentView(video);
            video.setVideoURI(uri);
            video.start();
        } else {
            // The layout root is cast to ImageView, so common_viewimage must have an ImageView as
            // its root.
            ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.common_viewimage, null);
            setContentView(image);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The screen's pixel size is given as the bounds for decoding, so the bitmap is sized
            // for the display.
            image.setImageBitmap(BitmapUtils.createBitmap(this, uri, dm.widthPixels, dm.heightPixels));
        }
    }
}
