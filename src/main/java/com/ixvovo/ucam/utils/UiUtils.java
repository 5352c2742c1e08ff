package com.ixvovo.ucam.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.haiwai.R;

import java.io.File;
import java.util.List;

/**
 * Screen metrics (kept by initialize), animations, dialogs, installing an APK, and the camera
 * helpers that touch the screen or the system.
 */
public class UiUtils {

    private static final String TAG = "UiUtils";

    /** Two aspect ratios closer than this count as equal when choosing a preview size. */
    private static final double ASPECT_TOLERANCE = 0.02;

    private static Context sContext;
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static float sScreenDensity;
    private static int sScreenDensityDPI;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sScreenWidth = metrics.widthPixels;
        sScreenHeight = metrics.heightPixels;
        sScreenDensity = metrics.density;
        sScreenDensityDPI = metrics.densityDpi;
    }

    public static int screenWidth() {
        return sScreenWidth;
    }

    public static int screenHeight() {
        return sScreenHeight;
    }

    public static float screenDensity() {
        return sScreenDensity;
    }

    public static int screenDensityDPI() {
        return sScreenDensityDPI;
    }

    /** Width of one item in the effect (magic lens, scenery) menus, in pixels. */
    public static int effectItemWidth() {
        return sContext.getResources().getDimensionPixelSize(R.dimen.maigclen_catemenus_items_width);
    }

    /** Height of one item of the mode menu grid, in pixels. */
    public static int menuItemHeight() {
        return sContext.getResources().getDimensionPixelSize(R.dimen.module_menu_item_height);
    }

    /** Blinks a view: fully shown to hidden and back, over and over, ms each way. */
    public static Animation createFlickerAnimation(int ms) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(ms);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * A repeating nudge of distance dp: direction 0 up, 1 down, 2 left, 3 right (the panorama
     * guide arrows).
     */
    public static Animation createTranslateAnimation(Context context, int distance, int direction) {
        float d = distance * context.getResources().getDisplayMetrics().density;
        float toX = direction == 2 ? -d : direction == 3 ? d : 0;
        float toY = direction == 0 ? -d : direction == 1 ? d : 0;
        Animation animation = new TranslateAnimation(0, toX, 0, toY);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        return animation;
    }

    /** A move from (fromX, fromY) to (toX, toY), in dp, over ms; it stays where it ends. */
    public static Animation createTranslateAnimation(Context context, float fromX, float toX,
            float fromY, float toY, long ms) {
        float density = context.getResources().getDisplayMetrics().density;
        Animation animation = new TranslateAnimation(fromX * density, toX * density,
                fromY * density, toY * density);
        animation.setDuration(ms);
        animation.setFillAfter(true);
        animation.setInterpolator(context, android.R.anim.decelerate_interpolator);
        return animation;
    }

    /** A move given in fractions of the view's own size, over ms. */
    public static Animation createRelativeTranslateAnim(Context context, float fromX, float toX,
            float fromY, float toY, long ms) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ms);
        animation.setInterpolator(context, android.R.anim.decelerate_interpolator);
        return animation;
    }

    public static void fadeIn(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(400);
        view.startAnimation(animation);
    }

    public static void fadeOut(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(400);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Of the preview sizes with the picture's aspect ratio, the one whose height is nearest the
     * screen's short side; with none of that ratio, the nearest of all.
     */
    public static ResolutionSize getOptimalPreviewSize(Activity activity,
            List<ResolutionSize> sizes, double targetRatio) {
        if (sizes == null) {
            return null;
        }
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        int targetHeight = Math.min(screen.x, screen.y);
        ResolutionSize best = null;
        for (ResolutionSize size : sizes) {
            if (Math.abs((double) size.width / size.height - targetRatio) < ASPECT_TOLERANCE
                    && nearer(size, best, targetHeight)) {
                best = size;
            }
        }
        if (best == null) {
            for (ResolutionSize size : sizes) {
                if (nearer(size, best, targetHeight)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private static boolean nearer(ResolutionSize size, ResolutionSize best, int targetHeight) {
        return best == null
                || Math.abs(size.height - targetHeight) < Math.abs(best.height - targetHeight);
    }

    /** Puts the shot's time and, when known, its place into the camera's EXIF parameters. */
    public static void setGpsParameters(Camera.Parameters parameters, Location location,
            long time) {
        parameters.removeGpsData();
        parameters.setGpsTimestamp(time / 1000);
        if (location == null) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if (latitude == 0 && longitude == 0) {
            return;
        }
        parameters.setGpsLatitude(latitude);
        parameters.setGpsLongitude(longitude);
        parameters.setGpsProcessingMethod(location.getProvider().toUpperCase());
        parameters.setGpsAltitude(location.hasAltitude() ? location.getAltitude() : 0);
        if (location.getTime() != 0) {
            parameters.setGpsTimestamp(location.getTime() / 1000);
        }
    }

    /** Tells other apps that a picture was saved at uri. */
    public static void broadcastNewPicture(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
    }

    /** A dialog with the message whose OK finishes the activity. */
    public static void showErrorAndFinish(final Activity activity, int msgResId) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.camera_error_title)
                .setMessage(msgResId)
                .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /** Opens the package installer on the APK at apkPath. */
    public static void installApp(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** True when a network is connected; otherwise says so in a dialog and gives false. */
    public static boolean checkNetworkShowAlert(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.common_network_error)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
        return false;
    }
}
