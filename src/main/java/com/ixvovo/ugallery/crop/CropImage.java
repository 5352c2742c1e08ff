/*
 * Does the whole crop in onCreate: decode reads the intent's Uri into a bitmap, crop cuts and
 * scales it into mCropped, and the layout shows the result. button1 then saves and button2
 * cancels. When nothing can be decoded the activity cancels before any layout is set.
 */
package com.ixvovo.ugallery.crop;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.Utils;

/**
 * The crop step (action com.android.camera.action.CROP): crops the largest centred rectangle of
 * the extras' aspect (aspectX:aspectY, else outputX:outputY) out of the image at the intent's
 * Uri, scales it to outputX x outputY when given, shows it, and on save returns it as "data"
 * ("return-data", or no EXTRA_OUTPUT) or writes it as JPEG to EXTRA_OUTPUT.
 */
public class CropImage extends Activity {
    private static final String TAG = "CropImage";

    /**
     * Set once in onCreate and read by save, the only state shared between them.
     */
    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap source = decode(getIntent().getData());
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mCropped = crop(source);

        setContentView(R.layout.cropimage);
        ((ImageView) findViewById(android.R.id.icon)).setImageBitmap(mCropped);
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it cannot decode, which cancels the activity just
            // as an unreadable Uri does.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.error(TAG, "cannot read " + uri, e);
            return null;
        } finally {
            Utils.closeSilently(in);
        }
    }

    private Bitmap crop(Bitmap source) {
        Intent intent = getIntent();
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        // Without a full aspect pair the output size sets the shape. When that is missing too, the
        // aspect stays non-positive and the whole image is kept.
        if (aspectX <= 0 || aspectY <= 0) {
            aspectX = outputX;
            aspectY = outputY;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int cropW = w;
        int cropH = h;
        if (aspectX > 0 && aspectY > 0) {
            // Cross-multiplying in long compares w/h with aspectX/aspectY without division or int
            // overflow, and the side that is too long is trimmed. For 4000x3000 at 1:1, 4000 >
            // 3000, so cropW = 3000*1/1 = 3000 and cropH stays 3000.
            if ((long) w * aspectY > (long) h * aspectX) {
                cropW = (int) ((long) h * aspectX / aspectY);
            } else {
                cropH = (int) ((long) w * aspectY / aspectX);
            }
        }
        // With no output size the crop keeps its own pixel size, so no scaling happens.
        if (outputX <= 0 || outputY <= 0) {
            outputX = cropW;
            outputY = cropH;
        }
        // Centres the crop: in the 4000x3000 example left = (4000-3000)/2 = 500 and top = 0, so
        // columns 500 to 3499 are kept.
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;
        Bitmap out = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
        // drawBitmap scales the crop rectangle onto the whole output bitmap, and
        // FILTER_BITMAP_FLAG smooths the scaling.
        new Canvas(out).drawBitmap(source, new Rect(left, top, left + cropW, top + cropH),
                new Rect(0, 0, outputX, outputY), new Paint(Paint.FILTER_BITMAP_FLAG));
        LogUtils.debug(TAG, "cropped " + cropW + "x" + cropH + " to " + outputX + "x" + outputY);
        return out;
    }

    private void save() {
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // return-data wins over EXTRA_OUTPUT, and without an output Uri the bitmap always goes
        // back in the result Intent.
        if (intent.getBooleanExtra("return-data", false) || output == null) {
            setResult(RESULT_OK, new Intent().putExtra("data", mCropped));
        } else {
            OutputStream out = null;
            try {
                out = getContentResolver().openOutputStream(output);
                // Writes JPEG at quality 90 to the caller's Uri; the caller then gets RESULT_OK
                // with no data.
                mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK);
            } catch (IOException e) {
                LogUtils.error(TAG, "cannot write " + output, e);
                setResult(RESULT_CANCELED);
            } finally {
                Utils.closeSilently(out);
            }
        }
        finish();
    }
}
