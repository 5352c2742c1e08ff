/*
 * Stand-in (Robolectric shadow) for the video recorder, android.media.MediaRecorder. From start to
 * stop it writes the preview frames that the camera stand-in delivers (ten a second, at the preview
 * size) from the camera given with setCamera to the output file or descriptor the code set, in the
 * YUV4MPEG2 container (what .y4m files hold, whatever the name the code gives): the header line
 * "YUV4MPEG2 W<width> H<height> F10:1 Ip A1:1 C420jpeg", then for each frame the line "FRAME"
 * and its Y, U and V planes (4:2:0). There is no sound. When the next frame would pass the
 * setMaxFileSize limit, or setMaxDuration ms have passed, the writing ends and the info listener
 * hears MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED / _MAX_DURATION_REACHED on the main looper, as a
 * device tells it. stop throws, as on a device, when no frame was written.
 * MediaMetadataRetrieverStandIn reads the file back.
 */
package com.ixvovo.ucam.standin;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@Implements(MediaRecorder.class)
public class MediaRecorderStandIn implements CameraStandIn.FrameSink {
    static final String MAGIC = "YUV4MPEG2";
    static final byte[] FRAME = "FRAME\n".getBytes(StandardCharsets.US_ASCII);

    @RealObject
    private MediaRecorder mRealRecorder;
    private Camera mCameraDevice;
    private String mPath;
    private FileDescriptor mFd;
    private int mMaxDuration;
    private long mMaxFileSize;
    private MediaRecorder.OnInfoListener mInfoListener;
    private FileOutputStream mOut;
    private CameraStandIn mCamera;
    private long mStartTime;
    private long mWritten;
    private int mFrames;
    /** A limit was reached: no more frames are written. */
    private boolean mEnded;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Implementation
    protected void setCamera(Camera camera) {
        mCameraDevice = camera;
    }

    @Implementation
    protected void setOutputFile(String path) {
        mPath = path;
        mFd = null;
    }

    @Implementation
    protected void setOutputFile(FileDescriptor fd) {
        mFd = fd;
        mPath = null;
    }

    @Implementation
    protected void setMaxDuration(int ms) {
        mMaxDuration = ms;
    }

    @Implementation
    protected void setMaxFileSize(long bytes) {
        mMaxFileSize = bytes;
    }

    @Implementation
    protected void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        mInfoListener = listener;
    }

    /** Opens the output, as a device does. */
    @Implementation
    protected void prepare() throws IOException {
        if (mFd == null && mPath == null) {
            throw new IOException("No valid output file");
        }
        mOut = mFd != null ? new FileOutputStream(mFd) : new FileOutputStream(mPath);
    }

    @Implementation
    protected void start() {
        mStartTime = SystemClock.uptimeMillis();
        mWritten = 0;
        mFrames = 0;
        mEnded = false;
        mCamera = Shadow.extract(mCameraDevice);
        mCamera.setRecorder(this);
    }

    @Implementation
    protected void stop() {
        finish();
        if (mFrames == 0) {
            throw new RuntimeException("stop failed: no frame was recorded");
        }
    }

    @Implementation
    protected void reset() {
        finish();
    }

    @Implementation
    protected void release() {
        finish();
    }

    @Override
    public void onFrame(byte[] nv21, int width, int height) {
        if (mEnded || mOut == null) {
            return;
        }
        if (mMaxDuration > 0 && SystemClock.uptimeMillis() - mStartTime >= mMaxDuration) {
            end(MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED);
            return;
        }
        byte[] header = mFrames > 0 ? new byte[0]
                : (MAGIC + " W" + width + " H" + height + " F" + (1000 / CameraStandIn.FRAME_MS)
                        + ":1 Ip A1:1 C420jpeg\n").getBytes(StandardCharsets.US_ASCII);
        byte[] planes = i420(nv21, width, height);
        long size = header.length + FRAME.length + planes.length;
        if (mMaxFileSize > 0 && mWritten + size > mMaxFileSize) {
            end(MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED);
            return;
        }
        try {
            mOut.write(header);
            mOut.write(FRAME);
            mOut.write(planes);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the recording", e);
        }
        mWritten += size;
        mFrames++;
    }

    private void end(final int what) {
        mEnded = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaRecorder.OnInfoListener listener = mInfoListener;
                if (listener != null) {
                    listener.onInfo(mRealRecorder, what, 0);
                }
            }
        });
    }

    /** Stops taking frames and closes a file it opened (a descriptor stays the caller's). */
    private void finish() {
        if (mCamera != null) {
            mCamera.setRecorder(null);
            mCamera = null;
        }
        if (mOut != null && mFd == null) {
            try {
                mOut.close();
            } catch (IOException e) {
                throw new IllegalStateException("cannot close the recording", e);
            }
        }
        mOut = null;
    }

    /** NV21 (Y, then V and U interleaved) to the planar Y, U, V order of the container. */
    private static byte[] i420(byte[] nv21, int w, int h) {
        int ySize = w * h;
        int cSize = ySize / 4;
        byte[] out = new byte[ySize + 2 * cSize];
        System.arraycopy(nv21, 0, out, 0, ySize);
        for (int i = 0; i < cSize; i++) {
            out[ySize + i] = nv21[ySize + 2 * i + 1];
            out[ySize + cSize + i] = nv21[ySize + 2 * i];
        }
        return out;
    }
}
