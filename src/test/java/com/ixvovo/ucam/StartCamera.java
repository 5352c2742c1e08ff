package com.ixvovo.ucam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.FileOutputStream;

/**
 * The start: with Robolectric's media provider standing for the device's, builds CameraActivity from the launcher intent (or the module that -Dcamera.module
 * names), lets its looper open the camera and run the preview, and saves the window to
 * target/camera-screen.png. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCamera {
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra(CameraActivity.EXTRA_MODULE, Integer.getInteger("camera.module", CameraModule.MODULE_NORMAL));
        Activity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/camera-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
