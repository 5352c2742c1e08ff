package com.ixvovo.ucam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: decoding JPEG bytes or a Uri at a reduced size, turning and mirroring, and
 * the smoothing applied to preview frames.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /** Decodes the JPEG at the largest power-of-two reduction that has at most maxPixels. */
    public static Bitmap makeBitmap(byte[] jpeg, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int sample = 1;
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    /** Decodes the image at uri reduced by a power of two until it fits in maxW x maxH. */
    public static Bitmap createBitmap(Context context, Uri uri, int maxW, int maxH) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            Utils.closeSilently(in);
            options.inSampleSize = fitSampleSize(options.outWidth, options.outHeight, maxW, maxH);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            Utils.closeSilently(in);
            return bitmap;
        } catch (IOException e) {
            LogUtils.error(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    /** The smallest power of two that brings w x h within maxW x maxH. */
    private static int fitSampleSize(int w, int h, int maxW, int maxH) {
        int sample = 1;
        while (w / sample > maxW || h / sample > maxH) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap rotate(Bitmap b, int degrees) {
        return rotateAndMirror(b, degrees, false);
    }

    /**
     * Turns the bitmap clockwise by degrees, after a left-right flip when mirror is set. The
     * source is recycled when a new bitmap replaces it.
     */
    public static Bitmap rotateAndMirror(Bitmap b, int degrees, boolean mirror) {
        if (b == null || (degrees % 360 == 0 && !mirror)) {
            return b;
        }
        Matrix m = new Matrix();
        if (mirror) {
            m.postScale(-1, 1);
        }
        m.postRotate(degrees);
        Bitmap turned = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        if (turned != b) {
            b.recycle();
        }
        return turned;
    }

    /**
     * Smooths the luma plane of an NV21 frame in place with a 3x3 box average (the border rows
     * and columns are kept); the chroma plane is left as it is.
     */
    public static void ucamebeautify(byte[] nv21, int w, int h) {
        byte[] y = new byte[w * h];
        System.arraycopy(nv21, 0, y, 0, w * h);
        for (int row = 1; row < h - 1; row++) {
            for (int col = 1; col < w - 1; col++) {
                int sum = 0;
                for (int i = row - 1; i <= row + 1; i++) {
                    int base = i * w + col;
                    sum += (y[base - 1] & 0xff) + (y[base] & 0xff) + (y[base + 1] & 0xff);
                }
                nv21[row * w + col] = (byte) (sum / 9);
            }
        }
    }
}
