package com.ixvovo.ugallery.panorama;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.LogUtils;

/**
 * Panorama viewer: shows the picture at the Uri it is sent at the screen's height and pans
 * across it once; the user can scroll it too.
 */
public class UgalleryPanoramaActivity extends Activity {
    private static final String TAG = "UgalleryPanoramaActivity";
    private static final int MAX_WIDTH = 4096;
    private static final long PAN_MS = 6000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        LogUtils.debug(TAG, "view " + uri + " angle " + getIntent().getIntExtra("PictureAngle", -1));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Bitmap bitmap = uri == null ? null
                : BitmapUtils.createBitmap(this, uri, MAX_WIDTH, dm.heightPixels);
        if (bitmap == null) {
            finish();
            return;
        }
        final HorizontalScrollView scroll = new HorizontalScrollView(this);
        final ImageView image = new ImageView(this);
        // The picture takes the screen's height and is as wide as its shape makes it.
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        scroll.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(scroll);

        scroll.post(new Runnable() {
            @Override
            public void run() {
                int range = image.getWidth() - scroll.getWidth();
                if (range > 0) {
                    ObjectAnimator.ofInt(scroll, "scrollX", 0, range).setDuration(PAN_MS).start();
                }
            }
        });
    }
}
