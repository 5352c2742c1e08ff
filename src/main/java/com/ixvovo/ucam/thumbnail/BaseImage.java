package com.ixvovo.ucam.thumbnail;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A picture or video found in the media store: its Uri and a small bitmap of it.
 */
public class BaseImage {
    private final Uri mUri;
    private final Bitmap mBitmap;

    public BaseImage(Uri uri, Bitmap bitmap) {
        mUri = uri;
        mBitmap = bitmap;
    }

    public Uri getUri() {
        return mUri;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
