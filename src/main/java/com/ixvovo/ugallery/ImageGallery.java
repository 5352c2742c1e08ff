package com.ixvovo.ugallery;

import android.app.Activity;
import android.content.Intent;

import com.ixvovo.ucam.utils.LogUtils;

/**
 * Opens the image picker activities. A picker answers with extra "Extra.Image.Uris", a
 * Parcelable[] of the picked Uris.
 */
public class ImageGallery {
    private static final String TAG = "ImageGallery";

    /** How many images the picker lets the user pick (int). */
    public static final String EXTRA_MAX_COUNT = "max_count";
    /** The answer: Parcelable[] of the picked Uris. */
    public static final String EXTRA_IMAGE_URIS = "Extra.Image.Uris";

    /** Opens the plain picker for a result. */
    public static void showImagePicker(Activity activity, int requestCode, int maxCount, String from) {
        showImagePicker(activity, BaseImagePicker.class, requestCode, maxCount, from, 0);
    }

    /** Opens the given picker for a result; from and type are the caller's tags. */
    public static void showImagePicker(Activity activity, Class<?> picker, int requestCode,
            int maxCount, String from, int type) {
        LogUtils.debug(TAG, "showImagePicker " + picker.getSimpleName() + " from " + from
                + " type " + type + " max " + maxCount);
        Intent intent = new Intent(activity, picker);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the given picker as a gallery: the picked image opens in ViewImage. */
    public static void showImagePicker(Activity activity, Class<?> picker, String from) {
        LogUtils.debug(TAG, "showImagePicker " + picker.getSimpleName() + " from " + from);
        activity.startActivity(new Intent(activity, picker));
    }
}
