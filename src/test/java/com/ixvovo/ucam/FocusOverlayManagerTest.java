/*
 * Drives FocusOverlayManager directly, using Camera parameters that offer "auto" focus and one
 * focus area, and a listener that counts captures and autofocus calls. One test covers a snap made
 * during focusing, which is held until focus ends. The other covers a tap focus that fails, after
 * which a snap still goes straight through.
 */
package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FocusOverlayManagerTest {

    /**
     * The listener adds to these counters, and the tests check them after each step.
     */
    private int mCaptures;
    private int mAutoFocuses;
    private FocusOverlayManager mManager;

    @Before
    public void setUp() {
        Camera.Parameters params = Camera.getEmptyParameters();
        // "auto" focus and one allowed focus area are declared so that area focusing can take
        // place.
        params.set("focus-mode-values", "auto");
        params.set("max-num-focus-areas", "1");
        FocusOverlayManager.Listener listener = new FocusOverlayManager.Listener() {
            public boolean capture() {
                mCaptures++;
                return true;
            }

            public void playFocusSound() {
            }

            public void autoFocus(boolean isSnap) {
                mAutoFocuses++;
            }

            public void cancelAutoFocus() {
            }

            public void startFaceDetection() {
            }

            public void stopFaceDetection() {
            }

            public void setFocusParameters() {
            }
        };
        // The constructor gets the default shared preferences, "auto" as the only listed focus
        // mode, the parameters above, the counting listener and the main looper.
        mManager = new FocusOverlayManager(
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()),
                new String[] {"auto"}, params, listener, false, Looper.getMainLooper());
    }

    @Test
    public void snapDuringFocusCapturesOnceFocused() {
        mManager.handleAutoFocus(3, true);
        // doSnap while focusing does not capture at once; the asserts below expect one autofocus,
        // no capture yet, and the snap held for when focus ends.
        mManager.doSnap();
        assertEquals(1, mAutoFocuses);
        assertEquals(0, mCaptures);
        assertTrue(mManager.isFocusingSnapOnFinish());

        // A successful focus result releases the held snap: exactly one capture, and the focus
        // state goes back to 0.
        mManager.onAutoFocus(true, false);
        assertEquals(1, mCaptures);
        assertEquals(0, mManager.getFocusState());
    }

    @Test
    public void failedTapFocusStillLetsTheSnapThrough() {
        mManager.setPreviewSize(640, 480);
        // The tap at (100,100) is left of and above the 640x480 preview's centre (320,240), so the
        // test expects the area's centre to be negative on both axes.
        mManager.handleAreaFocus(2, 100, 100);
        assertEquals(1, mAutoFocuses);
        Rect area = mManager.getFocusAreas().get(0).rect;
        assertTrue(area.centerX() < 0 && area.centerY() < 0);

        // A failed focus still counts as completed, and it must not capture by itself.
        mManager.onAutoFocus(false, false);
        assertTrue(mManager.isFocusCompleted());
        assertEquals(0, mCaptures);
        // With focus completed, the snap captures at once, and no second autofocus is started.
        mManager.doSnap();
        assertEquals(1, mCaptures);
        assertEquals(1, mAutoFocuses);
    }
}
