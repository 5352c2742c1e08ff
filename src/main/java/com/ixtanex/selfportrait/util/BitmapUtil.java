package com.ixtanex.selfportrait.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes JPEG bytes reduced to fit a size.
 */
public class BitmapUtil {

    /** A mutable bitmap of the JPEG, halved until it fits in maxW x maxH. */
    public static Bitmap getBitmap(byte[] jpeg, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int sample = 1;
        while (options.outWidth / sample > maxW || options.outHeight / sample > maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }
}
