package com.ixvovo.ucam.delaycapture;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.ixvovo.ucam.utils.LogUtils;

/**
 * The self-timer. delayCaptureThread() counts the set seconds down on the main looper, showing
 * each second (with a beep when the callback allows it), then asks the module to shoot. The
 * timer counts as capturing until the module clears it with setDelayCapture(false) once the
 * picture arrived, or until stopDelayCapture().
 */
public class DelayCapture {
    private static final String TAG = "DelayCapture";
    private static final int TICK_MS = 1000;

    /**
     * The module's side of the self-timer.
     */
    public interface DelayCaptureCallback {
        /** Shows the seconds left; 0 hides the timer. */
        void updateTimerUI(int secondsLeft);

        void needKeepScreenOn();

        boolean isSoundEnable();

        /** The count reached 0; false when the module takes over the shot itself. */
        boolean delayTimeComplete();

        void delayCaptureDoSnap();

        void afterStopDelayCapture();
    }

    private final DelayCaptureCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mDelayTime = -1;
    private int mSecondsLeft;
    private volatile boolean mIsDelayCapturing;
    private ToneGenerator mTone;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public DelayCapture(DelayCaptureCallback callback) {
        mCallback = callback;
    }

    /** @param seconds the countdown, or -1 for no self-timer */
    public void setDelayCaptureTime(int seconds) {
        mDelayTime = seconds;
    }

    public boolean isEnableDelayCapture() {
        return mDelayTime > 0;
    }

    public boolean isDelayCapturing() {
        return mIsDelayCapturing;
    }

    public void setDelayCapture(boolean capturing) {
        mIsDelayCapturing = capturing;
    }

    /** Starts the countdown. */
    public void delayCaptureThread() {
        LogUtils.debug(TAG, "count down " + mDelayTime + " s");
        mIsDelayCapturing = true;
        mSecondsLeft = mDelayTime;
        if (mCallback.isSoundEnable()) {
            mTone = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        }
        mCallback.needKeepScreenOn();
        tick();
    }

    private void tick() {
        mCallback.updateTimerUI(mSecondsLeft);
        if (mSecondsLeft > 0) {
            if (mTone != null) {
                mTone.startTone(ToneGenerator.TONE_PROP_BEEP);
            }
            mSecondsLeft--;
            mHandler.postDelayed(mTick, TICK_MS);
            return;
        }
        releaseTone();
        if (mCallback.delayTimeComplete()) {
            mCallback.delayCaptureDoSnap();
        }
    }

    public void stopDelayCapture() {
        mHandler.removeCallbacks(mTick);
        releaseTone();
        mIsDelayCapturing = false;
        mCallback.afterStopDelayCapture();
    }

    private void releaseTone() {
        if (mTone != null) {
            mTone.release();
            mTone = null;
        }
    }
}
