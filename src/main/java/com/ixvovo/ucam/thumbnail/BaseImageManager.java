package com.ixvovo.ucam.thumbnail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the newest picture or video of a media-store bucket (the image folder) for the thumbnail
 * button, with its micro thumbnail from the media store or, when the store has none, made from
 * the file.
 */
public class BaseImageManager {
    private static final String TAG = "BaseImageManager";
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
    private static final String ORDER = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC, "
            + MediaStore.MediaColumns._ID + " DESC";

    private boolean mFromFile;

    public BaseImage getLastImage(Context context, ContentResolver resolver, String bucketId) {
        return getLast(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketId, false);
    }

    public BaseImage getLastVideo(Context context, ContentResolver resolver, String bucketId) {
        return getLast(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, bucketId, true);
    }

    /** Whether the last bitmap found was made from the file rather than taken from the store. */
    public boolean isFromFile() {
        return mFromFile;
    }

    private BaseImage getLast(ContentResolver resolver, Uri base, String bucketId, boolean video) {
        Cursor cursor = resolver.query(base, PROJECTION,
                MediaStore.Images.ImageColumns.BUCKET_ID + " = ?", new String[] { bucketId }, ORDER);
        if (cursor == null) {
            return null;
        }
        long id;
        String path;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            id = cursor.getLong(0);
            path = cursor.getString(1);
        } finally {
            cursor.close();
        }
        Bitmap bitmap = video
                ? MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
                        MediaStore.Video.Thumbnails.MICRO_KIND, null)
                : MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                        MediaStore.Images.Thumbnails.MICRO_KIND, null);
        mFromFile = bitmap == null;
        if (mFromFile && path != null) {
            bitmap = video
                    ? android.media.ThumbnailUtils.createVideoThumbnail(path,
                            MediaStore.Video.Thumbnails.MICRO_KIND)
                    : ThumbnailUtils.createImageThumbnail(path, ThumbnailUtils.MICRO_KIND);
        }
        return new BaseImage(ContentUris.withAppendedId(base, id), bitmap);
    }
}
