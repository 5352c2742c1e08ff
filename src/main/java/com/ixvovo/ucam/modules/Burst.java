/*
 * Captures a burst of camera preview frames and hands each one to native image code, then
 * registers the resulting JPEG files with the media store and reports progress through the camera
 * module's handler. A synchronized state machine in changeStatusTo drives the stages: preview sets
 * up buffers, capture accepts frames in burstModeProcess, and save starts a registration thread.
 * Buffers move from a lock-guarded free stack to a concurrent busy queue, then back to the stack
 * once native code has taken them. The JNI worker thread, the save thread and the native status
 * callback share counters through volatile and plain fields.
 */
package com.ixvovo.ucam.modules;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.thumbnail.ThumbnailUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registered with the native layer in the constructor, so native progress reports arrive in
 * updateJniStatus.
 */
public class Burst implements ImageProcessJni.CallBackJNI {
    private static final String TAG = "Burst";

    /**
     * Stages used by changeStatusTo; transitions not listed there leave the state unchanged.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_PREVIEW = 1;
    public static final int STATE_CAPTURE = 2;
    public static final int STATE_SAVE = 3;
    public static final int STATE_POSTVIEW = 4;
    /**
     * Bounds applied by initFrameCount to the preference value.
     */
    public static final int BURST_MAX_NUM = 100;
    public static final int BURST_MIN_NUM = 10;

    /**
     * Static, so every instance shares it; createContinuousDirStr sets it at the first frame of
     * each burst.
     */
    static String mSaveDir;

    private String mSaveSubDir;
    private String mPrefix;

    private int mCaptureNumber = 0;
    /**
     * Holds the count last returned by addToCMM, so it tracks frames accepted by native code. It
     * indexes mDateTimeArray for the next timestamp and bounds the save loop and the save-state
     * progress text.
     */
    private int mSaveYUVNumber = 0;
    /**
     * One capture time per accepted frame, in frame order, read by index in both worker threads.
     */
    ArrayList<Long> mDateTimeArray = new ArrayList<Long>();
    /**
     * Byte length of one frame copy; burstModeProcess may lower it for the rest of the burst.
     */
    int mYuvDataSize = 0;
    /**
     * Soft references let the garbage collector reclaim idle buffers; a cleared one is replaced by
     * a fresh array in burstModeProcess.
     */
    Stack<SoftReference<byte[]>> mFreeStackYuvs = new Stack<SoftReference<byte[]>>();
    ReentrantLock mFreeStackLock = new ReentrantLock();
    /**
     * Filled frames waiting for the JNI worker; this queue is thread-safe, so it needs no lock.
     */
    LinkedBlockingQueue<SoftReference<byte[]>> mBusyQueueYuvs =
            new LinkedBlockingQueue<SoftReference<byte[]>>();
    Thread mJniWorkerThread = null;
    Thread mSaveJpgThread = null;
    /**
     * A non-null latch is a stop request; each worker loop checks it and counts it down on exit.
     */
    CountDownLatch mInterruptJniWorker = null;
    CountDownLatch mInterruptSaveJpgWorker = null;
    /**
     * Written by the native callback and read by the save thread, hence volatile.
     */
    volatile int mJniResult = 0;
    /**
     * Index of the last file native code reported; startJniWorker sets it to -1 so the save thread
     * waits for the first report.
     */
    volatile int mJniFileNumber = 0;

    SimpleDateFormat mDateFormat = null;
    String mStrTimeStamp = null;

    private int mFrameCount = BURST_MIN_NUM;
    /**
     * Zero means no throttling in canProcess.
     */
    private int mFrameRate = 0;

    private long mLastReceiveTimestamp = 0;

    private View mProgressLayout;
    private TextView mProgressTextView;
    private ProgressBar mProgressBar;

    public int mStatus;

    private CameraActivity mCameraActivity;
    private NormalModule mCameraModule;


    /**
     * Starts in STATE_INIT; preview setup waits for the first changeStatusTo(STATE_PREVIEW).
     */
    public Burst(CameraActivity activity,NormalModule cameramodule) {
        mCameraActivity = activity;
        mCameraModule = cameramodule;
        mStatus = STATE_INIT;
        ImageProcessJni.setBurstListener(this);
    }

    @Override
    public void updateJniStatus(int result, int number) {
        LogUtils.debug(TAG, "updateJniStatus result = " + result + ", number = " + number);
        mJniResult = result;
        if (mJniResult == 0) {
            mJniFileNumber = number;
        }
    }

    /**
     * Synchronized, so UI calls and handler-posted calls from the worker threads cannot
     * interleave. A request for STATE_INIT resets from any state. Capture goes to save on a save
     * or preview request, so frames already taken are still saved. Save goes back to preview on a
     * postview or preview request, so this method never stores STATE_POSTVIEW itself.
     */
    public synchronized void changeStatusTo(int newstatus) {
        LogUtils.debug(TAG, "status change to " + newstatus + "from " + mStatus);

        if (newstatus == mStatus) {
            return;
        }

        if (newstatus == STATE_INIT) {
            if (mDateTimeArray != null) {
                mDateTimeArray.clear();
            }

            releaseMemory();
            ImageProcessJni.stopCMM();
            mStatus = STATE_INIT;
            if (mProgressLayout != null) {
                mProgressLayout.setVisibility(View.GONE);
            }
        }
        else {
            switch (mStatus) {
            case STATE_INIT:
                if (newstatus == STATE_PREVIEW) {
                    initContinuousModeParams();

                    if (mProgressLayout != null) {
                        mProgressLayout.setVisibility(View.GONE);
                    }
                    mStatus = STATE_PREVIEW;
                }
                break;
            case STATE_PREVIEW:
                if (newstatus == STATE_CAPTURE) {
                    mStatus = STATE_CAPTURE;

                    if (mProgressLayout != null) {
                        mProgressLayout.setVisibility(View.VISIBLE);
                    }
                    if (mProgressBar != null) {
                        mProgressBar.setMax(mFrameCount);
                    }
                    updateProgressViews(0);
                }
                break;
            case STATE_CAPTURE:
                if (newstatus == STATE_SAVE || newstatus == STATE_PREVIEW) {
                    // Both requests land in STATE_SAVE; burstModeProcess ignores frames from here
                    // on.
                    mStatus = STATE_SAVE;
                    updateProgressViews(mSaveYUVNumber);

                    if (mProgressLayout != null) {
                        mProgressLayout.setVisibility(View.VISIBLE);
                    }
                    // Emptying the free stack keeps the busy queue intact, so the JNI worker can
                    // still drain the queued frames.
                    if (mFreeStackYuvs != null) {
                        mFreeStackLock.lock();
                        mFreeStackYuvs.clear();
                        mFreeStackLock.unlock();
                    }

                    System.gc();
                    // Blocks, still holding this monitor, until any earlier save thread has
                    // counted down its latch.
                    beginSaveJpg();
                }
                break;
            case STATE_SAVE:
                if (newstatus == STATE_POSTVIEW || newstatus == STATE_PREVIEW) {
                    // Native code is stopped and buffers dropped before initContinuousModeParams
                    // sets up the next burst.
                    releaseMemory();
                    ImageProcessJni.stopCMM();

                    if (mProgressLayout != null) {
                        mProgressLayout.setVisibility(View.GONE);
                    }
                    
                    if (newstatus == STATE_POSTVIEW) {
                        newstatus = STATE_PREVIEW;
                    }
                    if (newstatus == STATE_PREVIEW) {
                        initContinuousModeParams();

                        mStatus = STATE_PREVIEW;
                    }
                }
                break;
            case STATE_POSTVIEW:
                if (newstatus == STATE_PREVIEW) {
                    // Restarts the camera preview but stores STATE_INIT, so the next preview
                    // request runs the full setup again.
                    mCameraModule.startPreview();

                    if (mProgressLayout != null) {
                        mProgressLayout.setVisibility(View.GONE);
                    }
                    mStatus = STATE_INIT;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * calcYuvSize must run before initFreeStack, because the buffer size comes from it. The width
     * and padding changes apply only to the listed device models.
     */
    private void initContinuousModeParams() {
        mDateTimeArray.clear();
        releaseMemory();

        mProgressBar = (ProgressBar) mCameraActivity.findViewById(R.id.continous_progress_bar);
        if ("CTB_702AK".equals(Models.getModel())
                || "HTC_Flyer_P512".equals(Models.getModel())) {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mProgressBar
                    .getLayoutParams();
            layout.width = 380;
            mProgressBar.setLayoutParams(layout);
        }
        mProgressLayout = mCameraActivity.findViewById(R.id.continous_progress_layout);
        if ("HTC_Flyer_P512".equals(Models.getModel())) {
            mProgressLayout.setPadding(0, 0, 0, 150);
        }
        mProgressTextView = (TextView) mCameraActivity.findViewById(R.id.continous_progress_text);

        mCaptureNumber = 0;
        mSaveYUVNumber = 0;

        calcYuvSize();
        initFrameCount();
        initFrameRate();
        initFreeStack();
    }

    /**
     * Bad or missing text falls back to 100, and the value is then clamped: "5" becomes 10, "250"
     * becomes 100. With no preferences the previous count, first 10, is kept.
     */
    public void initFrameCount() {
        if (mCameraModule.mPreferences != null) {
            try {
                mFrameCount = Integer.parseInt(mCameraModule.mPreferences.getString(
                        "sf_pref_burst_framecount_key", "100"));
            } catch (Exception e) {
                mFrameCount = BURST_MAX_NUM;
            }
            mFrameCount = (mFrameCount > BURST_MAX_NUM) ? BURST_MAX_NUM : mFrameCount;
            mFrameCount = (mFrameCount < BURST_MIN_NUM) ? BURST_MIN_NUM : mFrameCount;
        }
    }

    public boolean isProgressVisible() {
        return mProgressLayout != null && (mProgressLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Unparsable text gives 0, meaning no throttling; with no preferences the previous rate is
     * kept.
     */
    public void initFrameRate() {
        if (mCameraModule.mPreferences != null) {
            try {
                mFrameRate = Integer.parseInt(mCameraModule.mPreferences.getString(
                        "sf_pref_burst_framerate_key", "0"));
            } catch (Exception e) {
                mFrameRate = 0;
            }
        }
    }

    /**
     * Lets a frame through only if more than 1000 / rate milliseconds have passed since the last
     * accepted one. At 10 fps the interval is 100 ms: a frame 80 ms later is dropped, one 120 ms
     * later passes and becomes the new reference time.
     */
    private boolean canProcess() {
        boolean result = true;

        if (mFrameRate != 0) {
            int interval = 1000 / mFrameRate;
            if (System.currentTimeMillis() - mLastReceiveTimestamp > interval) {
                mLastReceiveTimestamp = System.currentTimeMillis();
            }else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Runs for each preview frame, but only while capturing and only for frames that pass the rate
     * limit.
     */
    void burstModeProcess(byte[] data) {
        if (mStatus != STATE_CAPTURE || !canProcess()) {
            return;
        }

        // The first frame names the output and configures native code before any frame is queued.
        if (mCaptureNumber == 0) {
            createContinuousDirStr();
            startJniWorker();
        }

        mCameraModule.mShutterSound.playBurst();

        mDateTimeArray.add(System.currentTimeMillis());

        mFreeStackLock.lock();
        SoftReference<byte[]> refbuf = null;
        byte[] buf;
        try {
            // An empty stack throws, which is treated as running out of memory. The lock is
            // released before changeStatusTo, which takes it again.
            refbuf = mFreeStackYuvs.pop();
        } catch (Exception e) {
            e.printStackTrace();
            mFreeStackLock.unlock();
            LogUtils.debug(TAG,
                    "no memory, stop continous capture at " + mCaptureNumber);
        
            changeStatusTo(Burst.STATE_SAVE);
            return;
        }
        mFreeStackLock.unlock();
        buf = refbuf.get();

        // A buffer whose soft reference was cleared is replaced by one sized to the incoming
        // frame.
        if (buf == null) {
            if (data == null) {
                return;
            }
            buf = new byte[data.length];
        }
        
        // The copy length is the smallest of the three sizes, and the reduction persists. With
        // 640x480 at 12 bits the size is 460800; a 460000-byte frame lowers it to 460000.
        if (mYuvDataSize > data.length) mYuvDataSize = data.length;
        if (mYuvDataSize > buf.length) mYuvDataSize = buf.length;
        System.arraycopy(data, 0, buf, 0, mYuvDataSize);

        mBusyQueueYuvs.add(new SoftReference<byte[]>(buf));
        
        // Reaching the configured count flags the module and moves to saving, the same path as an
        // empty free stack.
        if (++mCaptureNumber >= mFrameCount) {
            LogUtils.debug(TAG, "stop continous capture at "
                    + mCaptureNumber + ", mPicturesRemaining = ");

            mCameraModule.mBurstFinished = true;

            changeStatusTo(Burst.STATE_SAVE);
        }

        // Runs after any state change above, so in save state the text shows progress against
        // mSaveYUVNumber.
        updateProgressViews(mCaptureNumber);
    
    }

    private void startJniWorker() {
        // Setting the latch makes a running worker leave its loop. The worker counts the latch
        // down as it ends, so at most one worker feeds the native side.
        if (mJniWorkerThread != null && mJniWorkerThread.isAlive()) {
            mInterruptJniWorker = new CountDownLatch(1);
            try{
                mInterruptJniWorker.await();
            }catch(InterruptedException e){
                ImageProcessJni.stopCMM();
                e.printStackTrace();
            }
            mInterruptJniWorker = null;
        }

        File dir = new File(mSaveDir);
        if (!dir.exists())
            dir.mkdirs();

        // Magic lens frames go at full preview size with rotation 90 and the final flag set.
        if (mCameraModule.mMagiclens != null && mCameraModule.mMagiclens.isMagiclenEnable()) {
            ImageProcessJni.initCMM(mSaveDir, mPrefix, mYuvDataSize,
                    mCameraModule.mPreviewWidth, mCameraModule.mPreviewHeight, 90, true);
        }else {
            int orientation=mCameraModule.calcJpegRotation(false);
            // On the listed models with the front camera the rotation is mirrored: 90 becomes 270,
            // 0 stays 0.
            if(("ISW11HT".equals(Models.getModel())||"PC36100".equals(Models.getModel())||"SH_12C".equals(Models.getModel()))&&mCameraModule.isFrontCamera())
            	orientation=(360-orientation)%360;

            int width = mCameraModule.mPreviewWidth;
            int height = mCameraModule.mPreviewHeight;
            // On this model a preview larger than 576x432 in both sides is passed to native code
            // as 576x432.
            if ("msm8x30".equals(Models.getModel()) && (width > 576) && (height > 432)) {
                width = 576;
                height = 432;
            }
            ImageProcessJni.initCMM(mSaveDir, mPrefix, mYuvDataSize,
                    width, height, orientation,false);
        }

        // Resets native status so the save thread treats the burst as still running until a report
        // arrives.
        mJniResult = 0;
        mJniFileNumber = -1;

        if (mCameraModule.isTimeStampOn()) {
            mDateFormat = mCameraModule.mTimeStampFormat;
        }

        // Polls the busy queue. An empty queue outside capture means every frame was handed over,
        // so the thread frees buffers and exits without stopping native code. During capture it
        // retries every 30 ms. Each frame goes to addToCMM, whose return is the new frame count or
        // 0 on refusal.
        mJniWorkerThread = new Thread() {
            public void run() {
                while (mInterruptJniWorker == null) {
                    SoftReference<byte[]> refBuf = mBusyQueueYuvs.poll();
                    byte[] buf = null;

                    if (refBuf != null) {
                        buf = refBuf.get();
                    }
                    else {
                        if (mStatus != STATE_CAPTURE) {
                            releaseMemory();
                            mJniWorkerThread = null;
                            if (mInterruptJniWorker != null)
                                mInterruptJniWorker.countDown();
                            return;
                        }

                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            releaseMemory();
                            e.printStackTrace();
                            break;
                        }

                        continue;
                    }

                    if (buf != null) {
                        if (mCameraModule.isTimeStampOn()) {
                            // mSaveYUVNumber is the index of the frame now being handed over, so
                            // it picks that frame's capture time.
                            mStrTimeStamp = mDateFormat.format(new Date(mDateTimeArray.get(mSaveYUVNumber)));
                        } else {
                            mStrTimeStamp = null;
                        }
                        
                        int ret = ImageProcessJni.addToCMM(buf, mStrTimeStamp,buf.length);
                        if (ret == 0) {
                            // A worker told to stop leaves by the loop's end, so the burst that
                            // waits for it keeps its state and its buffers.
                            if (mInterruptJniWorker != null)
                                break;
                            // The state change is posted to the UI thread through the handler
                            // rather than made here.
                            uiThreadChangeStatus(STATE_SAVE);
                            releaseMemory();
                            mJniWorkerThread = null;
                            if (mInterruptJniWorker != null)
                                mInterruptJniWorker.countDown();
                            return;
                        }
                        mSaveYUVNumber = ret;

                        mFreeStackLock.lock();
                        // The buffer goes back to the free stack for burstModeProcess to reuse.
                        mFreeStackYuvs.push( new SoftReference<byte[]>(buf));
                        mFreeStackLock.unlock();
                    }

                }
                // This point is reached only on an interrupt request or an InterruptedException,
                // or when native code refuses a frame after an interrupt request.
                ImageProcessJni.stopCMM();
                mJniWorkerThread = null;
                if (mInterruptJniWorker != null)
                    mInterruptJniWorker.countDown();
            }
        };

        mJniWorkerThread.start();
    }

    /**
     * Size is width x height x bits per pixel / 8; NV21 at 1280x720 gives 1280 * 720 * 12 / 8 =
     * 1382400 bytes. A format with no known bit depth falls back to 12 bits.
     */
    private void calcYuvSize() {
        int   previewFormat = ImageFormat.NV21;
        int valuePerPixel = 0;
        if (mCameraModule != null && mCameraModule.mParameters != null) {
            previewFormat = mCameraModule.mParameters.getPreviewFormat();
        }
        valuePerPixel = ImageFormat.getBitsPerPixel(previewFormat);
        if (valuePerPixel < 0) {
            valuePerPixel = 12;
        }
        mYuvDataSize = mCameraModule.mPreviewWidth
                * mCameraModule.mPreviewHeight
                * valuePerPixel / 8;
    }

    /**
     * The resource gives a date pattern for the burst title. The image directory is cut before any
     * "/Burst_" part, so files go to its parent. The prefix and the sub-name are both that title,
     * so the save thread looks for title_000.jpg, title_001.jpg and so on.
     */
    private void createContinuousDirStr() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                mCameraActivity.getString(R.string.continous_dir_name_format),
                Locale.US);
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        String title = dateFormat.format(date);
        String dir = StorageUtils.getImageDirectory();
        int end = dir.indexOf("/Burst_");
        if (end > 0) {
            dir = dir.substring(0, end);
        }
        mSaveDir = dir;
        mPrefix = title;
        mSaveSubDir = title;
    }

    /**
     * Headroom is the larger of free heap and unclaimed heap, minus 10 MB. Capacity is headroom /
     * frame size + 1, capped at 8, with 4 if headroom or size is not positive. With 40 MB left and
     * 1382400-byte frames, 41943040 / 1382400 = 30, plus 1 is 31, capped to 8.
     */
    private void initFreeStack() {
        long freeMem = Runtime.getRuntime().freeMemory();
        long totalMem = Runtime.getRuntime().totalMemory();
        long maxMem = Runtime.getRuntime().maxMemory();

        if ((maxMem - totalMem) > freeMem) {
            freeMem = (maxMem - totalMem);
        }
        // preserve 10MB
        freeMem -= 10 * 1024 * 1024;

        int capacity = 4;
        if (freeMem > 0 && mYuvDataSize > 0) {
            capacity = (int)(freeMem / mYuvDataSize) + 1;
        }

        // The logged freeMem is a fresh runtime reading, not the computed headroom.
        LogUtils.debug(TAG, "totalMem = " + totalMem + ", maxMem = " + maxMem + ", freeMem = " + Runtime.getRuntime().freeMemory()
                + ", capacity = " + capacity);

        capacity = Math.min(8, capacity);
        mFreeStackLock.lock();
        for (int i = 0; i < capacity; i++) {
            byte[] tmp = new byte[mYuvDataSize];
            mFreeStackYuvs.push(new SoftReference<byte[]>(tmp));
        }

        mFreeStackLock.unlock();
    }

    /**
     * Called from the UI path and from the JNI worker, so the stack is cleared under its lock.
     */
    public void releaseMemory() {
        mFreeStackLock.lock();
        mFreeStackYuvs.clear();
        mFreeStackLock.unlock();

        mBusyQueueYuvs.clear();

        System.gc();
    }

    /**
     * Does nothing when the module or its handler is missing.
     */
    private void uiThreadChangeStatus(int newstatus) {
        if (mCameraModule != null && mCameraModule.getHandler() != null) {
            // message 3: change burst state on the UI thread
            Message msg = mCameraModule.getHandler().obtainMessage(NormalModule.BURST_CHANGE_STATUS, newstatus, 0, null);
            mCameraModule.getHandler().sendMessage(msg);
        }
    }

    /**
     * Waits for any running save thread to stop, then starts one that registers each expected
     * frame file in index order and finally posts a thumbnail and completion.
     */
    private void beginSaveJpg() {
        if (mSaveJpgThread != null && mSaveJpgThread.isAlive()) {
            mInterruptSaveJpgWorker = new CountDownLatch(1);
            try{
                mInterruptSaveJpgWorker.await();
            }catch(InterruptedException e){
                e.printStackTrace();
            }
            mInterruptSaveJpgWorker = null;
        }

        mSaveJpgThread = new Thread() {
            public void run() {
                int i = 0;
                File file = null;
                String fileName = null;
                Uri uri = null;

                // A JNI worker still running has frames to hand over, so the loop goes on past
                // the count it has reached so far.
                for (i = 0; i < mSaveYUVNumber || mJniWorkerThread != null; i++) {
                    if (mInterruptSaveJpgWorker != null)
                        break;

                    // Index past the last reported file: while native status is still 0 the thread
                    // sleeps 100 ms and retries the same index; a nonzero status ends the loop.
                    // With mJniFileNumber at 4, index 5 waits.
                    if (i > mJniFileNumber)
                    {
                        if (mJniResult == 0) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                break;
                            }
                            i--;
                            continue;
                        }
                        break;
                    }

                    // Index 7 gives title_007.jpg; the first missing file ends the loop.
                    fileName = String.format(Locale.US, "%s_%03d", mSaveSubDir, i);
                    file = new File(mSaveDir, fileName + ".jpg");
                    if (!file.exists()) {
                        break;
                    }

                    if (i >= mDateTimeArray.size()) {
                        LogUtils.debug(TAG, "data time array size < i ...");
                        break;
                    }

                    // Registered with the current time and the preview size as dimensions.
                    uri = StorageUtils.addImage(
                            mCameraModule.mContentResolver, fileName, 
                            System.currentTimeMillis(), null, 0,
                            (int) file.length(), mSaveDir + "/"
                            + fileName + ".jpg", 
                            mCameraModule.mPreviewWidth, mCameraModule.mPreviewHeight);

                    if (mCameraModule != null && mCameraModule.getHandler() != null) {
                        // message 4: number of images still to be saved
                        Message msg = mCameraModule.getHandler().obtainMessage(NormalModule.BURST_UPDATE_SEEKBAR, 
                                mSaveYUVNumber - i - 1, 0, null);
                        mCameraModule.getHandler().sendMessage(msg);
                    }
                }

                // Uses the last file the loop examined, if it is on disk, for the thumbnail.
                if (file != null && file.exists()) {
                    byte[] jpegData = new byte[(int)file.length()];
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(file);
                        fileInputStream.read(jpegData);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch(Throwable t) {
                        }
                    }

                    Bitmap bitmap = ThumbnailUtils.createImageThumbnail(mSaveDir + "/"
                            + fileName + ".jpg",
                            3);
                    // message 5: thumbnail update
                    mCameraModule.getHandler().obtainMessage(NormalModule.BURST_UPDATE_THUMBNAIL, 
                            Pair.create(uri, bitmap)).sendToTarget();

                    StorageUtils.setImageDirectory(mSaveDir);
                }

                // message 8: burst JPEG saving complete
                mCameraModule.getHandler().sendEmptyMessage(NormalModule.BURST_SAVE_FINISH);

                // Cleared before the latch count-down, so a waiting beginSaveJpg starts a fresh
                // thread. The postview request then sends changeStatusTo from save back to
                // preview.
                mSaveJpgThread = null;
                if (mInterruptSaveJpgWorker != null)
                    mInterruptSaveJpgWorker.countDown();
                uiThreadChangeStatus(STATE_POSTVIEW);
            }
        };

        mSaveJpgThread.start();
    }

    /**
     * Negative values become 0, then the value is capped at the save count or the frame count. In
     * save state with 40 frames, 55 shows as "40/40".
     */
    void updateProgressViews(int data) {
        if (data < 0) {
            data = 0;
        }

        if(mProgressTextView!=null){
            if (mStatus == STATE_SAVE) {
                data = (data > mSaveYUVNumber) ? mSaveYUVNumber : data;
                mProgressTextView.setText(String.format(Locale.US, "%d/%d", data, mSaveYUVNumber));
            } else {
                data = (data > mFrameCount) ? mFrameCount : data;
                mProgressTextView.setText(String.format(Locale.US, "%d/%d", data, mFrameCount));
            }
            mProgressBar.setProgress(data);
        }
    }

}
