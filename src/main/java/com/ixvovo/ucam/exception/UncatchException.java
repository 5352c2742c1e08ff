package com.ixvovo.ucam.exception;

import android.content.Context;

import com.ixvovo.ucam.utils.LogUtils;

/**
 * Crash handler: logs the uncaught exception, then hands it on to the handler that was in place
 * before, so the process ends as usual.
 */
public class UncatchException implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UncatchException";

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mPrevious;

    public UncatchException(Context context) {
        mContext = context;
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.error(TAG, "crash in " + mContext.getPackageName() + " thread " + thread.getName(), ex);
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, ex);
        }
    }
}
