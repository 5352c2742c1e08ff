package com.ixvovo.ugallery.crop;

import android.graphics.Bitmap;

/**
 * Hands the cropped ID photo bitmap to the cut-out step, which a plain Intent cannot carry.
 */
public class CropImageBitmapConstant {
    private static Bitmap sCropBitmap;

    public static void setCropBitmap(Bitmap bitmap) {
        sCropBitmap = bitmap;
    }

    public static Bitmap getCropBitmap() {
        return sCropBitmap;
    }
}
