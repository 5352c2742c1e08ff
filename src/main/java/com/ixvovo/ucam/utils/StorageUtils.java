package com.ixvovo.ucam.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;

import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.settings.ComboPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The folder pictures are saved in, their file names, and their MediaStore rows.
 */
public class StorageUtils {

    private static final String TAG = "StorageUtils";

    public static final String DCIM =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

    public static final String DEFAULT_DIRECTORY = DCIM + "/Camera";

    /** The camera folder on the device's own (primary) storage, the fallback for a lost card. */
    public static final String DEFAULT_INTERNAL_DIRECTORY =
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";

    /** Bytes a JPEG takes per pixel of the picture size, as an estimate. */
    private static final double JPEG_BYTES_PER_PIXEL = 0.3;

    /** Estimated bytes of one picture when no picture size has been chosen yet. */
    private static final long DEFAULT_PICTURE_BYTES = 1500000;

    private static String sImageDirectory = DEFAULT_DIRECTORY;
    private static long sLastNameDate;
    private static int sSameSecondCount;

    public static String getImageDirectory() {
        return sImageDirectory;
    }

    public static void setImageDirectory(String directory) {
        sImageDirectory = directory;
    }

    /** The folder's bucket id, computed from its path as MediaStore does. */
    public static String getImageBucketId() {
        return String.valueOf(sImageDirectory.toLowerCase().hashCode());
    }

    /**
     * IMG_yyyyMMdd_HHmmss of the date; a second name in the same second gets _1, _2 and so on.
     */
    public static synchronized String createJpegName(long dateTaken) {
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US)
                .format(new Date(dateTaken));
        if (dateTaken / 1000 == sLastNameDate / 1000) {
            sSameSecondCount++;
            name += "_" + sSameSecondCount;
        } else {
            sLastNameDate = dateTaken;
            sSameSecondCount = 0;
        }
        return name;
    }

    public static String generateFilepath(String title) {
        return getImageDirectory() + "/" + title + ".jpg";
    }

    /** Reserves the MediaStore row of a picture not yet written. */
    public static Uri newImage(ContentResolver resolver, String title, long date, int width,
            int height) {
        ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(Images.Media.DATE_TAKEN, date);
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaColumns.WIDTH, width);
        values.put(MediaColumns.HEIGHT, height);
        return resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Writes the JPEG to generateFilepath(title) and completes the row reserved by newImage.
     * False when the file cannot be written or the row is gone.
     */
    public static boolean updateImage(ContentResolver resolver, Uri uri, String title, long date,
            Location location, int orientation, byte[] jpeg, int width, int height) {
        String path = generateFilepath(title);
        FileOutputStream out = null;
        try {
            new File(path).getParentFile().mkdirs();
            out = new FileOutputStream(path);
            out.write(jpeg);
        } catch (IOException e) {
            LogUtils.error(TAG, "cannot write " + path, e);
            return false;
        } finally {
            Utils.closeSilently(out);
        }
        ContentValues values = imageValues(title, date, location, orientation, jpeg.length, path,
                width, height);
        return resolver.update(uri, values, null, null) == 1;
    }

    /** Adds the row of a picture already on disk at path. */
    public static Uri addImage(ContentResolver resolver, String title, long date,
            Location location, int orientation, int length, String path, int width, int height) {
        Uri uri = newImage(resolver, title, date, width, height);
        if (uri != null) {
            resolver.update(uri, imageValues(title, date, location, orientation, length, path,
                    width, height), null, null);
        }
        return uri;
    }

    private static ContentValues imageValues(String title, long date, Location location,
            int orientation, int length, String path, int width, int height) {
        File folder = new File(path).getParentFile();
        ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(Images.Media.DATE_TAKEN, date);
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.ORIENTATION, orientation);
        values.put(Images.Media.DATA, path);
        values.put(Images.Media.SIZE, length);
        values.put(MediaColumns.WIDTH, width);
        values.put(MediaColumns.HEIGHT, height);
        values.put(Images.Media.BUCKET_ID, String.valueOf(folder.toString().toLowerCase().hashCode()));
        values.put(Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        if (location != null) {
            values.put(Images.Media.LATITUDE, location.getLatitude());
            values.put(Images.Media.LONGITUDE, location.getLongitude());
        }
        return values;
    }

    public static void deleteImage(ContentResolver resolver, Uri uri) {
        resolver.delete(uri, null, null);
    }

    /** How many pictures of the chosen picture size fit in freeBytes. */
    public static int calculatePicturesRemaining(Context context, long freeBytes,
            ComboPreferences preferences) {
        String size = preferences.getString("pref_camera_picturesize_key", null);
        long pictureBytes = DEFAULT_PICTURE_BYTES;
        if (size != null) {
            ResolutionSize resolution = new ResolutionSize(size);
            pictureBytes = (long) (resolution.width * (double) resolution.height
                    * JPEG_BYTES_PER_PIXEL);
        }
        return (int) (freeBytes / pictureBytes);
    }

    /** The file path of a MediaStore row, or null. */
    public static String getRealPathAccordUri(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, new String[] {Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
