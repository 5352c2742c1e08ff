/*
 * Stand-in (Robolectric shadow) for the camera device, android.hardware.Camera: a back camera 0
 * and a front camera 1 with plain parameters. The picture is a scene image: the file named by
 * the system property "camera.scene", else stubs/camera/scene.png. autoFocus answers success;
 * takePicture calls the shutter, then hands the jpeg callback a real JPEG of the scene at the
 * picture size; while the preview runs and a preview callback is set, the callback gets NV21
 * frames of the scene at the preview size, ten a second (into a queued buffer when set with
 * setPreviewCallbackWithBuffer; no buffer, no frame); while a recorder records from the camera
 * (the MediaRecorder stand-in, through setRecorder) it gets those frames too. Every callback is
 * posted on the main looper. There is no face detector. Both cameras list the vendor
 * zero-shutter-lag ("zsl") and HDR ("ae-bracket-hdr") values; setDisplayOrientation is kept for getDisplayOrientation.
 * The view turns with the device: the heading that the accelerometer and magnetic readings give
 * (sent through the sensor stand-in while the preview runs; 0 at its start) moves the preview
 * frames' scene along their width, one scene width per horizontal view angle, the scene
 * repeating around the horizon.
 */
package com.ixvovo.ucam.standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

@Implements(Camera.class)
public class CameraStandIn {
    static final int FRAME_MS = 100;

    /** Takes the preview frames while it records from this camera. */
    interface FrameSink {
        void onFrame(byte[] nv21, int width, int height);
    }

    private static final String COMMON_PARAMS = "preview-format=yuv420sp;preview-format-values=yuv420sp,yv12"
            + ";picture-format=jpeg;picture-format-values=jpeg;jpeg-quality=90"
            + ";jpeg-thumbnail-width=160;jpeg-thumbnail-height=120;jpeg-thumbnail-quality=75"
            + ";jpeg-thumbnail-size-values=160x120,0x0"
            + ";preview-frame-rate=30;preview-frame-rate-values=15,30"
            + ";preview-fps-range=10000,30000;preview-fps-range-values=(10000,30000)"
            + ";zoom=0;max-zoom=4;zoom-ratios=100,125,150,175,200;zoom-supported=true;smooth-zoom-supported=false"
            + ";whitebalance=auto;whitebalance-values=auto,incandescent,fluorescent,daylight,cloudy-daylight"
            + ";scene-mode=auto;scene-mode-values=auto,landscape,night,portrait,sports"
            + ";effect=none;effect-values=none,mono,negative,sepia"
            + ";antibanding=auto;antibanding-values=auto,50hz,60hz,off"
            + ";exposure-compensation=0;max-exposure-compensation=4;min-exposure-compensation=-4"
            + ";exposure-compensation-step=0.5"
            + ";iso=auto;iso-values=auto,100,200,400,800"
            + ";auto-exposure-lock=false;auto-exposure-lock-supported=true"
            + ";auto-whitebalance-lock=false;auto-whitebalance-lock-supported=true"
            + ";max-num-detected-faces-hw=0;max-num-detected-faces-sw=0"
            + ";video-size=640x480;video-size-values=1280x720,640x480"
            + ";preferred-preview-size-for-video=640x480;video-snapshot-supported=true"
            + ";horizontal-view-angle=60;vertical-view-angle=47"
            + ";zsl=off;zsl-values=off,on;ae-bracket-hdr=Off;ae-bracket-hdr-values=Off,HDR";
    private static final String BACK_PARAMS = COMMON_PARAMS
            + ";picture-size=1280x960;picture-size-values=1280x960,1280x720,640x480"
            + ";preview-size=640x480;preview-size-values=1280x720,640x480,640x360,320x240"
            + ";focus-mode=auto;focus-mode-values=auto,continuous-picture,continuous-video,infinity,macro"
            + ";focus-areas=(0,0,0,0,0);max-num-focus-areas=1"
            + ";metering-areas=(0,0,0,0,0);max-num-metering-areas=1"
            + ";flash-mode=off;flash-mode-values=off,auto,on,torch";
    private static final String FRONT_PARAMS = COMMON_PARAMS
            + ";picture-size=640x480;picture-size-values=640x480,320x240"
            + ";preview-size=640x480;preview-size-values=640x480,320x240"
            + ";focus-mode=fixed;focus-mode-values=fixed;max-num-focus-areas=0;max-num-metering-areas=0";

    /** NV21 frames of the scene, by preview size. */
    private static final Map<String, byte[]> sFrames = new HashMap<String, byte[]>();
    private static Bitmap sScene;

    @RealObject
    private Camera mRealCamera;
    private String mParams;
    private boolean mPreviewing;
    private int mDisplayOrientation;
    private Camera.PreviewCallback mPreviewCallback;
    private FrameSink mRecorder;
    private boolean mWithBuffer;
    private final Deque<byte[]> mBuffers = new ArrayDeque<byte[]>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPendingFocus;
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            deliverFrame();
        }
    };
    private float[] mGravity;
    private float[] mGeomagnetic;
    /** Degrees the view has turned, clockwise seen from above. */
    private float mHeading;
    private final SensorEventListener mTurn = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity = event.values.clone();
            } else {
                mGeomagnetic = event.values.clone();
            }
            float[] r = new float[9];
            if (mGravity != null && mGeomagnetic != null
                    && SensorManager.getRotationMatrix(r, null, mGravity, mGeomagnetic)) {
                mHeading = (float) Math.toDegrees(SensorManager.getOrientation(r, new float[3])[0]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        if (cameraId < 0 || cameraId > 1) {
            throw new RuntimeException("Unknown camera ID");
        }
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = cameraId == 0 ? 90 : 270;
        info.canDisableShutterSound = true;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId < 0 || cameraId > 1) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = Shadow.newInstanceOf(Camera.class);
        CameraStandIn shadow = Shadow.extract(camera);
        shadow.mParams = cameraId == 0 ? BACK_PARAMS : FRONT_PARAMS;
        return camera;
    }

    /** A fresh copy, as the device hands out. */
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters p = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, mRealCamera));
        p.unflatten(mParams);
        return p;
    }

    @Implementation
    protected void setParameters(Camera.Parameters params) {
        mParams = params.flatten();
    }

    /** Nothing else (no recorder process) takes the device, so locking has nothing to guard. */
    @Implementation
    protected void lock() {
    }

    @Implementation
    protected void unlock() {
    }

    @Implementation
    protected void release() {
        stopPreview();
        mPreviewCallback = null;
        mBuffers.clear();
    }

    /** Frames go to the preview callbacks only; nothing is drawn on the surface. */
    @Implementation
    protected void setPreviewDisplay(SurfaceHolder holder) {
    }

    /** Frames and pictures keep the scene upright whatever the display orientation. */
    @Implementation
    protected void setDisplayOrientation(int degrees) {
        mDisplayOrientation = degrees;
    }

    /** The degrees the preview was last turned by on the display. */
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    @Implementation
    protected void startPreview() {
        mPreviewing = true;
        // The view looks along heading 0 until the sensors read otherwise.
        mGravity = null;
        mGeomagnetic = null;
        mHeading = 0;
        SensorManager sensors = sensors();
        sensors.registerListener(mTurn, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        sensors.registerListener(mTurn, sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_GAME);
        scheduleFrame();
    }

    @Implementation
    protected void stopPreview() {
        mPreviewing = false;
        sensors().unregisterListener(mTurn);
        mHandler.removeCallbacks(mFrame);
        cancelAutoFocus();
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        mPreviewCallback = cb;
        mWithBuffer = false;
        scheduleFrame();
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        mPreviewCallback = cb;
        mWithBuffer = true;
        scheduleFrame();
    }

    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        mBuffers.add(buffer);
    }

    /** The recorder that gets the frames from now on; null when it stops. */
    void setRecorder(FrameSink recorder) {
        mRecorder = recorder;
        scheduleFrame();
    }

    @Implementation
    protected void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback cb) {
        // The scene never moves, so continuous focus has nothing to report.
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback cb) {
        cancelAutoFocus();
        mPendingFocus = new Runnable() {
            @Override
            public void run() {
                mPendingFocus = null;
                cb.onAutoFocus(true, mRealCamera);
            }
        };
        mHandler.post(mPendingFocus);
    }

    @Implementation
    protected void cancelAutoFocus() {
        if (mPendingFocus != null) {
            mHandler.removeCallbacks(mPendingFocus);
            mPendingFocus = null;
        }
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    /** The preview stops, as on a device; the module restarts it. */
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        stopPreview();
        final Camera.Parameters p = getParameters();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, mRealCamera);
                }
                if (postview != null) {
                    postview.onPictureTaken(null, mRealCamera);
                }
                if (jpeg != null) {
                    Camera.Size size = p.getPictureSize();
                    Bitmap bitmap = Bitmap.createScaledBitmap(scene(), size.width, size.height, true);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, p.getJpegQuality(), out);
                    jpeg.onPictureTaken(out.toByteArray(), mRealCamera);
                }
            }
        });
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private void scheduleFrame() {
        mHandler.removeCallbacks(mFrame);
        if (mPreviewing && (mPreviewCallback != null || mRecorder != null)) {
            mHandler.postDelayed(mFrame, FRAME_MS);
        }
    }

    private void deliverFrame() {
        Camera.PreviewCallback cb = mPreviewCallback;
        if (!mPreviewing || (cb == null && mRecorder == null)) {
            return;
        }
        Camera.Parameters p = getParameters();
        Camera.Size size = p.getPreviewSize();
        byte[] frame = turned(frame(size.width, size.height), size.width, size.height,
                Math.round(mHeading / p.getHorizontalViewAngle() * size.width / 2) * 2);
        if (mRecorder != null) {
            mRecorder.onFrame(frame, size.width, size.height);
        }
        if (cb != null && !mWithBuffer) {
            cb.onPreviewFrame(frame.clone(), mRealCamera);
        } else if (cb != null && !mBuffers.isEmpty()) {
            // As on a device, a buffer too small for the frame leaves the queue and the callback
            // gets null.
            byte[] buffer = mBuffers.poll();
            if (buffer.length < frame.length) {
                cb.onPreviewFrame(null, mRealCamera);
            } else {
                System.arraycopy(frame, 0, buffer, 0, frame.length);
                cb.onPreviewFrame(buffer, mRealCamera);
            }
        }
        scheduleFrame();
    }

    private static synchronized Bitmap scene() {
        if (sScene == null) {
            String path = System.getProperty("camera.scene", "stubs/camera/scene.png");
            sScene = BitmapFactory.decodeFile(path);
            if (sScene == null) {
                throw new IllegalStateException("camera scene not readable: " + path);
            }
        }
        return sScene;
    }

    /** The NV21 frame with each row turned left by shift pixels (even), wrapping round. */
    private static byte[] turned(byte[] nv21, int w, int h, int shift) {
        shift = (shift % w + w) % w;
        if (shift == 0) {
            return nv21;
        }
        byte[] out = new byte[nv21.length];
        for (int row = 0; row < h + h / 2; row++) {
            int at = row * w;
            System.arraycopy(nv21, at + shift, out, at, w - shift);
            System.arraycopy(nv21, at, out, at + w - shift, shift);
        }
        return out;
    }

    /** The scene at w x h in NV21: the Y plane, then V and U interleaved per 2x2 block. */
    private static synchronized byte[] frame(int w, int h) {
        String key = w + "x" + h;
        byte[] nv21 = sFrames.get(key);
        if (nv21 != null) {
            return nv21;
        }
        int[] argb = new int[w * h];
        Bitmap.createScaledBitmap(scene(), w, h, true).getPixels(argb, 0, w, 0, 0, w, h);
        nv21 = new byte[w * h * 3 / 2];
        int uv = w * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                nv21[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    nv21[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        sFrames.put(key, nv21);
        return nv21;
    }
}
