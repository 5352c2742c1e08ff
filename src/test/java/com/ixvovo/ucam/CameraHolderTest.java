/*
 * Checks how CameraHolder hands out camera 0 when a release follows keep and when it does not. The
 * test expects a kept camera to come back as the same proxy on the next tryOpen, while a plain
 * release makes the next tryOpen return a new one.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraHolderTest {

    @Test
    public void keptCameraIsHandedOverThenClosed() throws Exception {
        CameraHolder holder = CameraHolder.instance();
        CameraManager.CameraProxy first = holder.tryOpen(0);
        // keep(1000) before release is what lets the next tryOpen at 28 return the same proxy as
        // first.
        holder.keep(1000);
        holder.release();
        assertSame(first, holder.tryOpen(0));

        holder.release();
        CameraManager.CameraProxy second = holder.tryOpen(0);
        assertNotSame(first, second);

        holder.keep(1000);
        holder.release();
        // Advancing the main looper by the full 1000 ms lets the keep period run out, so the test
        // expects tryOpen to return a proxy other than second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotSame(second, holder.tryOpen(0));
        holder.release();
    }
}
