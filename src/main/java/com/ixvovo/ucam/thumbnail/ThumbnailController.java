package com.ixvovo.ucam.thumbnail;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.BaseColumns;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The "last picture" button: holds the Uri and bitmap of the newest picture, shows the bitmap on
 * the thumbnail view and the button over it (the whole layout popping in when asked to animate),
 * and can store both in a private file.
 */
public class ThumbnailController {
    private static final String TAG = "ThumbnailController";
    private static final int ANIMATION_MS = 300;

    private final Resources mResources;
    private final RotateImageView mThumbnailView;
    private final ContentResolver mContentResolver;
    private RotateImageView mLastImageButton;
    private RelativeLayout mLayout;
    private Uri mUri;
    private Bitmap mThumb;

    public ThumbnailController(Resources resources, RotateImageView thumbnailView,
            ContentResolver resolver) {
        mResources = resources;
        mThumbnailView = thumbnailView;
        mContentResolver = resolver;
    }

    public void setLastImageButton(RotateImageView button) {
        mLastImageButton = button;
    }

    public void setLayout(RelativeLayout layout) {
        mLayout = layout;
    }

    /**
     * The newest picture. (null, null, false) only forgets it: the caller shows its default
     * image, and may do so from another thread.
     */
    public void setData(Uri uri, Bitmap bitmap, boolean animate) {
        mUri = uri;
        mThumb = bitmap;
        if (bitmap == null) {
            return;
        }
        show();
        if (animate && mLayout != null) {
            Animation pop = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            pop.setDuration(ANIMATION_MS);
            mLayout.startAnimation(pop);
        }
    }

    public Uri getUri() {
        return mUri;
    }

    /** Writes the Uri and then the bitmap as PNG to file; nothing when there is no picture. */
    public void storeData(File file) {
        if (mUri == null || mThumb == null) {
            return;
        }
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeUTF(mUri.toString());
            mThumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.error(TAG, "cannot store the thumbnail in " + file, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.error(TAG, "cannot close " + file, e);
                }
            }
        }
    }

    /**
     * Shows the held picture, or the default image once its media-store row is gone (deleted
     * since it was taken).
     */
    public void updateDisplayIfNeeded() {
        if (mUri != null && !exists(mUri)) {
            mUri = null;
            mThumb = null;
        }
        if (mThumb != null) {
            show();
        } else {
            mThumbnailView.setImageResource(R.drawable.camera_photo_normal);
            if (mLastImageButton != null) {
                mLastImageButton.setImageResource(R.drawable.camera_photo_normal);
            }
        }
    }

    private void show() {
        mThumbnailView.setImageDrawable(new BitmapDrawable(mResources, mThumb));
        if (mLastImageButton != null) {
            mLastImageButton.setImageDrawable(new BitmapDrawable(mResources, mThumb));
        }
    }

    private boolean exists(Uri uri) {
        Cursor cursor = mContentResolver.query(uri, new String[] { BaseColumns._ID }, null, null,
                null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
