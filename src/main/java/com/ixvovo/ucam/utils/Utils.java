package com.ixvovo.ucam.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.haiwai.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers: orientation maths, size lists, parsing, screen brightness, storage size and
 * small bitmap and JPEG conversions.
 */
public class Utils {

    private static final String TAG = "Utils";

    /** Degrees past the half-way point before the rounded orientation changes. */
    private static final int ORIENTATION_HYSTERESIS = 5;

    /** Largest pixel count first. */
    private static final Comparator<ResolutionSize> LARGEST_FIRST = new Comparator<ResolutionSize>() {
        @Override
        public int compare(ResolutionSize a, ResolutionSize b) {
            return Long.compare((long) b.width * b.height, (long) a.width * a.height);
        }
    };

    /** True in the app's own process, false in its other processes (push service and such). */
    public static boolean shouldInit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    public static String getPackageVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, "no package info", e);
            return null;
        }
    }

    /**
     * Rounds a sensor orientation to 0, 90, 180 or 270. The current value is kept until the
     * orientation is more than 45 + 5 degrees away from it, so it does not flicker at 45.
     */
    public static int roundOrientation(int orientation, int current) {
        boolean change;
        if (current == OrientationEventListener.ORIENTATION_UNKNOWN) {
            change = true;
        } else {
            int dist = Math.abs(orientation - current);
            dist = Math.min(dist, 360 - dist);
            change = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        return change ? ((orientation + 45) / 90 * 90) % 360 : current;
    }

    /** The display's rotation in degrees. */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The rotation the JPEG needs for a device held at orientation: the sensor's orientation
     * plus the device's for a back camera; for a front camera that mirrors, the device's turn
     * goes the other way.
     */
    public static int getJpegRotation(int cameraId, int orientation, boolean mirror) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (mirror && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        }
        return (info.orientation + orientation) % 360;
    }

    /** The Camera.setDisplayOrientation value that shows the preview upright. */
    public static int getPreviewDisplayOrientation(Activity activity, int cameraId) {
        int degrees = getDisplayRotation(activity);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * True for a camera whose sensor is mounted along the screen's natural orientation
     * (0 or 180): its preview is not turned a quarter, so width and height stay as they are.
     */
    public static boolean calcNeedRevert(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation % 180 == 0;
    }

    /**
     * Where ModeHintView puts its popup, centred on the screen, and how RotateTextView draws the
     * text in it: {popup x, popup y, text x, text y, text view width, text view height}. The text
     * is drawn on a canvas turned by -orientation, so its centre point is given in that frame.
     */
    public static int[] calculatePosition(Activity activity, int orientation) {
        Resources res = activity.getResources();
        int w = (int) res.getDimension(R.dimen.mode_hint_width);
        int h = (int) res.getDimension(R.dimen.mode_hint_height);
        int baseline = (int) (res.getDimension(R.dimen.mode_hint_text_size) / 3);
        boolean sideways = orientation == 90 || orientation == 270;
        int popupW = sideways ? h : w;
        int popupH = sideways ? w : h;
        int x = (UiUtils.screenWidth() - popupW) / 2;
        int y = (UiUtils.screenHeight() - popupH) / 2;
        int textX;
        int textY;
        switch (orientation) {
            case 90:
                textX = -w / 2;
                textY = h / 2;
                break;
            case 180:
                textX = -w / 2;
                textY = -h / 2;
                break;
            case 270:
                textX = w / 2;
                textY = -h / 2;
                break;
            default:
                textX = w / 2;
                textY = h / 2;
                break;
        }
        return new int[] {x, y, textX, textY + baseline, popupW, popupH};
    }

    /**
     * [total, free] bytes of the file system that holds the image folder (its nearest existing
     * parent while the folder is not made yet); null when external storage is not mounted.
     */
    public static long[] calculateSDSize(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(StorageUtils.getImageDirectory());
        while (!dir.exists() && dir.getParentFile() != null) {
            dir = dir.getParentFile();
        }
        StatFs stat = new StatFs(dir.getPath());
        return new long[] {stat.getTotalBytes(), stat.getAvailableBytes()};
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /** The value after values[index], wrapping to the first. */
    public static CharSequence cycleNext(CharSequence[] values, int index) {
        return values[(index + 1) % values.length];
    }

    public static <T> boolean contains(List<T> list, T value) {
        return list != null && list.contains(value);
    }

    /** The sizes, largest pixel count first. */
    public static List<ResolutionSize> getOrderedSizes(List<ResolutionSize> sizes) {
        List<ResolutionSize> ordered = new ArrayList<ResolutionSize>(sizes);
        Collections.sort(ordered, LARGEST_FIRST);
        return ordered;
    }

    /** "WxH" texts, largest pixel count first; null and unreadable entries go last. */
    public static String[] getOrderedSizes(ArrayList<String> sizes) {
        String[] ordered = sizes.toArray(new String[sizes.size()]);
        Arrays.sort(ordered, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(pixels(b), pixels(a));
            }
        });
        return ordered;
    }

    private static long pixels(String size) {
        try {
            ResolutionSize s = new ResolutionSize(size);
            return (long) s.width * s.height;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /** Comma separated values as a list, empty entries left out; null gives null. */
    public static ArrayList<String> split(String text) {
        if (text == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (String s : text.split(",")) {
            if (s.length() > 0) {
                list.add(s);
            }
        }
        return list;
    }

    public static List<ResolutionSize> getOnly169PictureSizeList(List<ResolutionSize> sizes) {
        return sizesOfRatio(sizes, 16.0 / 9.0);
    }

    public static List<ResolutionSize> getOnly43PictureSizeList(List<ResolutionSize> sizes) {
        return sizesOfRatio(sizes, 4.0 / 3.0);
    }

    private static List<ResolutionSize> sizesOfRatio(List<ResolutionSize> sizes, double ratio) {
        List<ResolutionSize> list = new ArrayList<ResolutionSize>();
        for (ResolutionSize size : sizes) {
            if (Math.abs(size.mRatio - ratio) < size.getMaxRatioDelta()) {
                list.add(size);
            }
        }
        return list;
    }

    /**
     * The largest picture size with the video's aspect ratio (width / height), else the largest
     * of all; null for no sizes.
     */
    public static ResolutionSize getOptimalVideoSnapshotPictureSize(List<ResolutionSize> sizes,
            double ratio) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        List<ResolutionSize> ordered = getOrderedSizes(sizes);
        for (ResolutionSize size : ordered) {
            if (Math.abs((double) size.width / size.height - ratio) < size.getMaxRatioDelta()) {
                return size;
            }
        }
        return ordered.get(0);
    }

    public static int parseIntSafely(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloatSafely(String text, float defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean isPathExist(String path) {
        return new File(path).exists();
    }

    /** The system's screen brightness mode (Settings.System.SCREEN_BRIGHTNESS_MODE). */
    public static int getBrightnessMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static void setScreenBrightnessMode(Context context, int mode) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (SecurityException e) {
            LogUtils.error(TAG, "cannot write the brightness mode", e);
        }
    }

    /** Shows the camera's window at full brightness, whatever the system brightness is. */
    public static void setScreenBrightness(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        activity.getWindow().setAttributes(params);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        return BitmapUtils.rotate(bitmap, degrees);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** The EXIF orientation of the JPEG file at path, in degrees. */
    public static int getExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return Exif.toDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            LogUtils.error(TAG, "cannot read exif of " + path, e);
            return 0;
        }
    }

    public static BitmapFactory.Options getNativeAllocOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /** A YUV preview frame (NV21 or YUY2) as JPEG bytes. */
    public static byte[] changeYUVToJpegData(byte[] yuv, int format, int w, int h) {
        YuvImage image = new YuvImage(yuv, format, w, h, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, w, h), 90, out);
        return out.toByteArray();
    }

    /** The bitmap as JPEG bytes. */
    public static byte[] transformBitmapToBuffer(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // ignore
        }
    }
}
