/*
 * Checks DelayCapture's countdown on Robolectric's main looper with a callback that records each
 * call. Started at 3 seconds, it reports 3, 2 and 1 within the first two seconds, then 0 and
 * exactly one snap at the third.
 */
package com.ixvovo.ucam.delaycapture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DelayCaptureTest {

    @Test
    public void countsDownEachSecondThenSnaps() {
        final List<Integer> shown = new ArrayList<Integer>();
        // A one-element array lets the anonymous callback count snaps, since it can only use
        // effectively final locals.
        final int[] snaps = new int[1];
        DelayCapture timer = new DelayCapture(new DelayCapture.DelayCaptureCallback() {
            public void updateTimerUI(int secondsLeft) {
                shown.add(secondsLeft);
            }

            public void needKeepScreenOn() {
            }

            public boolean isSoundEnable() {
                return true;
            }

            public boolean delayTimeComplete() {
                return true;
            }

            public void delayCaptureDoSnap() {
                snaps[0]++;
            }

            public void afterStopDelayCapture() {
            }
        });
        timer.setDelayCaptureTime(3);
        timer.delayCaptureThread();
        // idleFor advances the looper's clock, so the seconds pass without real waiting; at 2000
        // ms the 0 tick and the snap must not have run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList(3, 2, 1), shown);
        assertEquals(0, snaps[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList(3, 2, 1, 0), shown);
        assertEquals(1, snaps[0]);
    }
}
