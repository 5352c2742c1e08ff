/*
 * Reads a picture file at reduced size, then turns it upright by its EXIF orientation. For the
 * micro kind it crops the centre square; for any other kind it scales the picture down to fit. The
 * first decode reads only the bounds, and those bounds choose the sample size for the second, full
 * decode.
 */
package com.ixvovo.ucam.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;

import com.ixvovo.ucam.utils.LogUtils;

import java.io.IOException;

/**
 * Small bitmaps of picture files, upright as their EXIF orientation says: kind 3 (micro, as
 * MediaStore.Images.Thumbnails.MICRO_KIND) is the 96 x 96 centre; any other kind fits in 512.
 */
public class ThumbnailUtils {
    private static final String TAG = "ThumbnailUtils";
    public static final int MICRO_KIND = MediaStore.Images.Thumbnails.MICRO_KIND;
    private static final int MICRO_SIZE = 96;
    private static final int MINI_SIZE = 512;

    public static Bitmap createImageThumbnail(String path, int kind) {
        int target = kind == MICRO_KIND ? MICRO_SIZE : MINI_SIZE;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When the bounds decode gets no positive size, nothing is decoded and the result is null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Halve while the side that must still cover the target stays at least twice as big.
        int side = kind == MICRO_KIND ? Math.min(options.outWidth, options.outHeight)
                : Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Worked case, micro kind, 4000 x 3000: side 3000 passes at 2, 4, 8 and 16 (3000 / 16 =
        // 187), but 3000 / 32 = 93 < 96, so inSampleSize stays 16, about 250 x 187.
        while (side / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Rotating first makes the micro crop take the centre of the upright picture.
        bitmap = rotate(bitmap, exifDegrees(path));
        if (kind == MICRO_KIND) {
            // OPTIONS_RECYCLE_INPUT lets the decoded bitmap be recycled once the 96 x 96 crop is
            // made.
            return android.media.ThumbnailUtils.extractThumbnail(bitmap, MICRO_SIZE, MICRO_SIZE,
                    android.media.ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        // Capped at 1, so small pictures are never enlarged: 1000 x 750 gives 0.512 and 512 x 384.
        float scale = Math.min(1f, (float) MINI_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    private static int exifDegrees(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations fall here and are drawn unrotated.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block counts as upright.
            LogUtils.error(TAG, "cannot read EXIF of " + path, e);
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
