package com.ixvovo.ucam.jni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.Base64;

import com.ixvovo.ucam.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Image work the camera modes hand off, done in Java: JPEG orientation and time stamp, the burst
 * writer (queued NV21 preview frames become numbered JPEG files on a worker thread), a plain
 * panorama stitcher (centre strips side by side) and the scenery frame parameter encoder.
 */
public class ImageProcessJni {
    private static final String TAG = "ImageProcessJni";

    private static final int JPEG_QUALITY = 90;
    /** The panorama save bar's maximum (PanoramaModule). */
    private static final double PANORAMA_PROGRESS_DONE = 80;
    /** A panorama needs at least this many strips. */
    private static final int PANORAMA_MIN_STRIPS = 2;

    /** Told by the burst writer thread about each file: result 0 and the file's 0-based index. */
    public interface CallBackJNI {
        void updateJniStatus(int result, int number);
    }

    private static volatile CallBackJNI sBurstListener;
    private static BurstWriter sBurstWriter;

    private static int sPanoWidth;
    private static int sPanoHeight;
    private static final ArrayList<byte[]> sPanoFrames = new ArrayList<byte[]>();
    private static final ArrayList<double[]> sPanoPositions = new ArrayList<double[]>();
    private static int[] sLastColumns;
    private static int[] sLastRows;
    private static volatile boolean sPanoCancelled;
    private static volatile double sPanoProgress;

    /** Returns the JPEG tagged (EXIF Orientation) to display turned clockwise by degrees. */
    public static byte[] SetJpegOrientation(byte[] jpeg, int degrees) {
        File tmp = null;
        try {
            tmp = File.createTempFile("orientation", ".jpg");
            writeFile(tmp.getPath(), jpeg);
            tagOrientation(tmp.getPath(), degrees);
            return Files.readAllBytes(tmp.toPath());
        } catch (IOException e) {
            LogUtils.error(TAG, "SetJpegOrientation failed", e);
            return jpeg;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
    }

    /** Draws text at the bottom right of the picture as displayed; the orientation tag is kept. */
    public static byte[] ImageTimeStamp(byte[] jpeg, int length, String text) {
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg, 0, length));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            default: break;
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "ImageTimeStamp: no EXIF read", e);
        }
        Bitmap bitmap = decodeMutable(jpeg, length);
        drawTimeStamp(bitmap, text, degrees);
        byte[] stamped = compress(bitmap);
        bitmap.recycle();
        return degrees == 0 ? stamped : SetJpegOrientation(stamped, degrees);
    }

    /** The scenery frame parameter for the camera driver: Base64 of the UTF-8 text. */
    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static void setBurstListener(CallBackJNI listener) {
        sBurstListener = listener;
    }

    /** Starts a burst: frames added next become dir/prefix_000.jpg, _001 ... turned by rotation. */
    public static synchronized void initCMM(String dir, String prefix, int frameBytes, int w, int h,
            int rotation, boolean fromMagiclens) {
        stopCMM();
        sBurstWriter = new BurstWriter(dir, prefix, frameBytes, w, h, rotation, fromMagiclens);
        sBurstWriter.start();
    }

    /** Queues a copy of the frame; returns the number of frames taken so far, 0 when no burst runs. */
    public static synchronized int addToCMM(byte[] frame, String timeStamp, int length) {
        if (sBurstWriter == null) {
            return 0;
        }
        return sBurstWriter.add(Arrays.copyOf(frame, Math.min(length, sBurstWriter.mFrameBytes)), timeStamp);
    }

    /** Ends the burst; frames already queued are still written and reported. */
    public static synchronized void stopCMM() {
        if (sBurstWriter != null) {
            sBurstWriter.add(null, null);
            sBurstWriter = null;
        }
    }

    public static synchronized void PanoramaInit(int w, int h) {
        PanoramaRelease();
        sPanoWidth = w;
        sPanoHeight = h;
        sPanoCancelled = false;
        sPanoProgress = 0;
    }

    /**
     * Registers an NV21 frame and returns where its view lies from the first frame's, in preview
     * pixels: [0] along the width, [1] along the height. The step from the previous frame is the
     * best match of the Y plane's column and row sums.
     */
    public static synchronized double[] PanoramaFeedData(byte[] frame) {
        if (sPanoWidth == 0) {
            return null;
        }
        int[] columns = new int[sPanoWidth];
        int[] rows = new int[sPanoHeight];
        for (int y = 0; y < sPanoHeight; y++) {
            for (int x = 0; x < sPanoWidth; x++) {
                int v = frame[y * sPanoWidth + x] & 0xff;
                columns[x] += v;
                rows[y] += v;
            }
        }
        double[] position = new double[2];
        if (!sPanoPositions.isEmpty()) {
            double[] last = sPanoPositions.get(sPanoPositions.size() - 1);
            // The scene moving by +d in the frame means the view moved by -d.
            position[0] = last[0] - bestShift(sLastColumns, columns);
            position[1] = last[1] - bestShift(sLastRows, rows);
        }
        sLastColumns = columns;
        sLastRows = rows;
        sPanoFrames.add(frame);
        sPanoPositions.add(position);
        return position.clone();
    }

    /**
     * Lays the centre strip of each frame that moved on along the sweep side by side, each as wide
     * as its step, and writes them as one JPEG tagged with orientation. Returns 0, or -1 with too
     * few strips, on cancel or when the file can't be written.
     */
    public static int PanoramaFinish(String jpegPath, int orientation, String timeStamp) {
        ArrayList<byte[]> frames;
        ArrayList<double[]> positions;
        int w;
        int h;
        synchronized (ImageProcessJni.class) {
            frames = new ArrayList<byte[]>(sPanoFrames);
            positions = new ArrayList<double[]>(sPanoPositions);
            w = sPanoWidth;
            h = sPanoHeight;
        }
        if (positions.size() <= PANORAMA_MIN_STRIPS) {
            return -1;
        }
        double[] end = positions.get(positions.size() - 1);
        // The sweep runs along the axis the view went furthest: 0 the width, 1 the height.
        int axis = Math.abs(end[1]) >= Math.abs(end[0]) ? 1 : 0;
        int sign = end[axis] < 0 ? -1 : 1;
        int side = axis == 0 ? w : h;

        ArrayList<Integer> picked = new ArrayList<Integer>();
        ArrayList<Integer> widths = new ArrayList<Integer>();
        int total = 0;
        double reached = positions.get(0)[axis];
        for (int i = 1; i < positions.size(); i++) {
            int step = (int) Math.round((positions.get(i)[axis] - reached) * sign);
            if (step > 0) {
                picked.add(i);
                widths.add(Math.min(step, side));
                total += Math.min(step, side);
                reached = positions.get(i)[axis];
            }
        }
        if (picked.size() < PANORAMA_MIN_STRIPS) {
            return -1;
        }

        Bitmap panorama = Bitmap.createBitmap(axis == 0 ? total : w, axis == 0 ? h : total,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(panorama);
        // A sweep towards lower coordinates puts each later strip before the earlier ones.
        int at = sign > 0 ? 0 : total;
        for (int k = 0; k < picked.size(); k++) {
            if (sPanoCancelled) {
                return -1;
            }
            int width = widths.get(k);
            Bitmap frame = nv21ToBitmap(frames.get(picked.get(k)), w, h);
            int from = (side - width) / 2;
            if (sign < 0) {
                at -= width;
            }
            Rect src = axis == 0 ? new Rect(from, 0, from + width, h) : new Rect(0, from, w, from + width);
            Rect dst = axis == 0 ? new Rect(at, 0, at + width, h) : new Rect(0, at, w, at + width);
            canvas.drawBitmap(frame, src, dst, null);
            frame.recycle();
            if (sign > 0) {
                at += width;
            }
            sPanoProgress = PANORAMA_PROGRESS_DONE * (k + 1) / (picked.size() + 1);
        }
        if (timeStamp != null) {
            drawTimeStamp(panorama, timeStamp, orientation);
        }
        // The image folder may not exist yet when the panorama is its first picture.
        new File(jpegPath).getParentFile().mkdirs();
        try {
            writeFile(jpegPath, compress(panorama));
            tagOrientation(jpegPath, orientation);
        } catch (IOException e) {
            LogUtils.error(TAG, "PanoramaFinish: cannot write " + jpegPath, e);
            return -1;
        } finally {
            panorama.recycle();
        }
        sPanoProgress = PANORAMA_PROGRESS_DONE;
        return 0;
    }

    /** Save progress of PanoramaFinish, 0 to 80. */
    public static double PanoramaGetProgress() {
        return sPanoProgress;
    }

    /** Makes a running PanoramaFinish give up. */
    public static void PanoramaCancel() {
        sPanoCancelled = true;
    }

    public static synchronized void PanoramaRelease() {
        sPanoFrames.clear();
        sPanoPositions.clear();
        sLastColumns = null;
        sLastRows = null;
        sPanoWidth = 0;
        sPanoHeight = 0;
    }

    /** Offset d, within a third of the length, for which b[i] best matches a[i - d]; ties go to the smaller. */
    private static int bestShift(int[] a, int[] b) {
        int n = a.length;
        int best = 0;
        double bestCost = Double.MAX_VALUE;
        for (int d = -n / 3; d <= n / 3; d++) {
            long sum = 0;
            for (int i = Math.max(0, d); i < Math.min(n, n + d); i++) {
                sum += Math.abs(b[i] - a[i - d]);
            }
            double cost = (double) sum / (n - Math.abs(d));
            if (cost < bestCost || (cost == bestCost && Math.abs(d) < Math.abs(best))) {
                bestCost = cost;
                best = d;
            }
        }
        return best;
    }

    private static Bitmap decodeMutable(byte[] jpeg, int length) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(jpeg, 0, length, options);
    }

    /** NV21 to ARGB (full-range BT.601, as JPEG uses). */
    public static Bitmap nv21ToBitmap(byte[] nv21, int w, int h) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = nv21[y * w + x] & 0xff;
                int uv = w * h + (y / 2) * w + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(lum + ((1436 * v) >> 10));
                int g = clamp(lum - ((352 * u + 731 * v) >> 10));
                int b = clamp(lum + ((1815 * u) >> 10));
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /** Draws text upright at the bottom right of the bitmap as it shows turned by degrees. */
    private static void drawTimeStamp(Bitmap bitmap, String text, int degrees) {
        boolean turned = degrees % 180 != 0;
        int w = turned ? bitmap.getHeight() : bitmap.getWidth();
        int h = turned ? bitmap.getWidth() : bitmap.getHeight();
        Matrix toStored = new Matrix();
        toStored.setRotate(-degrees);
        RectF bounds = new RectF(0, 0, w, h);
        toStored.mapRect(bounds);
        toStored.postTranslate(-bounds.left, -bounds.top);

        Canvas canvas = new Canvas(bitmap);
        canvas.concat(toStored);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFF9900);
        paint.setTextSize(Math.min(w, h) / 15f);
        paint.setTextAlign(Paint.Align.RIGHT);
        float margin = paint.getTextSize() / 2;
        canvas.drawText(text, w - margin, h - margin, paint);
    }

    private static void tagOrientation(String path, int degrees) throws IOException {
        int tag;
        switch ((degrees % 360 + 360) % 360) {
        case 90: tag = ExifInterface.ORIENTATION_ROTATE_90; break;
        case 180: tag = ExifInterface.ORIENTATION_ROTATE_180; break;
        case 270: tag = ExifInterface.ORIENTATION_ROTATE_270; break;
        default: tag = ExifInterface.ORIENTATION_NORMAL; break;
        }
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(tag));
        exif.saveAttributes();
    }

    private static byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    private static void writeFile(String path, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    /** One burst's writer thread: writes the queued frames in order until the null frame. */
    private static class BurstWriter extends Thread {
        private final LinkedBlockingQueue<Object[]> mQueue = new LinkedBlockingQueue<Object[]>();
        private final String mDir;
        private final String mPrefix;
        private final int mFrameBytes;
        private final int mWidth;
        private final int mHeight;
        private final int mRotation;
        private final boolean mFromMagiclens;
        private int mCount;

        BurstWriter(String dir, String prefix, int frameBytes, int w, int h, int rotation,
                boolean fromMagiclens) {
            super("BurstWriter");
            mDir = dir;
            mPrefix = prefix;
            mFrameBytes = frameBytes;
            mWidth = w;
            mHeight = h;
            mRotation = rotation;
            mFromMagiclens = fromMagiclens;
        }

        /** Queues frame with its time stamp (a null frame ends the thread); returns the count. */
        int add(byte[] frame, String timeStamp) {
            mQueue.add(new Object[] {frame, timeStamp});
            return frame == null ? mCount : ++mCount;
        }

        @Override
        public void run() {
            try {
                for (int index = 0; ; index++) {
                    Object[] job = mQueue.take();
                    byte[] frame = (byte[]) job[0];
                    String timeStamp = (String) job[1];
                    if (frame == null) {
                        return;
                    }
                    int result = 0;
                    try {
                        // Magic-lens frames come as JPEG already, the others as NV21.
                        Bitmap bitmap = mFromMagiclens ? decodeMutable(frame, frame.length)
                                : nv21ToBitmap(frame, mWidth, mHeight);
                        if (timeStamp != null) {
                            drawTimeStamp(bitmap, timeStamp, mRotation);
                        }
                        String path = new File(mDir, String.format(Locale.US, "%s_%03d.jpg", mPrefix, index)).getPath();
                        writeFile(path, compress(bitmap));
                        bitmap.recycle();
                        tagOrientation(path, mRotation);
                    } catch (IOException e) {
                        LogUtils.error(TAG, "burst frame " + index + " not written", e);
                        result = -1;
                    }
                    CallBackJNI listener = sBurstListener;
                    if (listener != null) {
                        listener.updateJniStatus(result, index);
                    }
                }
            } catch (InterruptedException e) {
                LogUtils.error(TAG, "burst writer interrupted", e);
            }
        }
    }
}
