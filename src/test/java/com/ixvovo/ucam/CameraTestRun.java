package com.ixvovo.ucam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;

import java.util.concurrent.Callable;

/**
 * Starts CameraActivity as the launcher or another app does, on the stand-ins, and lets its
 * loopers and threads run. Robolectric's media provider stands for the device's.
 */
public final class CameraTestRun {
    private CameraTestRun() {
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The intent that starts the module the menu does not offer. */
    public static Intent module(int moduleId) {
        return launcher().putExtra(CameraActivity.EXTRA_MODULE, moduleId);
    }

    /** Creates, starts and resumes the activity, then runs until its preview has started. */
    public static ActivityController<CameraActivity> start(Intent intent) {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        run(1500);
        return controller;
    }

    /** Runs the main looper, with the camera threads going on, for about ms milliseconds. */
    public static void run(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        do {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        } while (SystemClock.uptimeMillis() < end);
    }

    /** Runs until the condition holds, for at most ms milliseconds; returns whether it held. */
    public static boolean runUntil(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        return true;
    }

    /** A finger's tap on a view of the activity's window. */
    public static void tap(Activity activity, View view) {
        tap(activity.getWindow().getDecorView(), view);
    }

    /** A tap: a touch down and up through the window (its decor view) at the view's middle. */
    public static void tap(View window, View view) {
        run(100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(200);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
