/*
 * Resolves one Uri in onCreate, decodes it at screen size, turns it when a degree is given and
 * makes an inflated ImageView the whole screen. Any step that yields nothing closes the activity.
 * createTranslateAnimation is a separate static helper and shares no state with the screen.
 */
package com.ixvovo.uphoto;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.LogUtils;

/**
 * The photo editor's screen: opens the picture it is sent (the intent's Uri, else the file of
 * extra "ImageFileName") and shows it turned by extra "PictureDegree".
 */
public class ImageEditControlActivity extends Activity {
    private static final String TAG = "ImageEditControlActivity";

    /**
     * A translation by fractions of the animated view's own size: (0, 0, 1, 0) slides it in from
     * the bottom.
     */
    public static Animation createTranslateAnimation(Context context, float fromX, float toX,
            float fromY, float toY, long ms) {
        // Every value is a fraction of the view's own size, not pixels, so a fromX of -1 starts
        // the view one full width to its left.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(ms);
        return anim;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String path = getIntent().getStringExtra("ImageFileName");
        // The intent's Uri wins, and the file name is used only when no Uri came.
        if (uri == null && path != null) {
            uri = Uri.fromFile(new File(path));
        }
        LogUtils.debug(TAG, "edit " + uri);
        if (uri == null) {
            finish();
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The screen's pixel size is the decode bound; a null bitmap means the picture could not
        // be read.
        Bitmap bitmap = BitmapUtils.createBitmap(this, uri, dm.widthPixels, dm.heightPixels);
        if (bitmap == null) {
            finish();
            return;
        }
        int degree = getIntent().getIntExtra("PictureDegree", 0);
        // A degree of 0 leaves the bitmap as decoded; any other value replaces it with the turned
        // one.
        if (degree != 0) {
            bitmap = BitmapUtils.rotate(bitmap, degree);
        }
        // The cast needs edit_image to have an ImageView as its root.
        ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.edit_image, null);
        image.setImageBitmap(bitmap);
        setContentView(image);
    }
}
