/*
 * Wires a FocusOverlayManager whose listener counts autoFocus calls into an AutoFocusListener with
 * dynamic focus on, then registers a CameraSensorManager for focus and feeds it accelerometer
 * readings through SensorStandIn.send. Three equal readings cause no refocus and the fourth causes
 * exactly one. After every sensor is unregistered, four readings of a new pose leave the count
 * unchanged.
 */
package com.ixvovo.ucam.sensormanager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.standin.SensorStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSensorManagerTest {

    /**
     * Counts FocusOverlayManager's autoFocus requests; a fresh instance per test starts it at
     * zero.
     */
    private int mAutoFocuses;

    @Test
    public void phoneMovedThenSettledRefocuses() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.Parameters params = Camera.getEmptyParameters();
        // The parameters offer only the auto focus mode, matching the single default passed next.
        params.set("focus-mode-values", "auto");
        FocusOverlayManager focus = new FocusOverlayManager(
                PreferenceManager.getDefaultSharedPreferences(app), new String[] {"auto"}, params,
                new FocusOverlayManager.Listener() {
                    public boolean capture() {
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
                }, false, Looper.getMainLooper());
        AutoFocusListener dynamicFocus = new AutoFocusListener(focus);
        dynamicFocus.setListener(new AutoFocusListener.OnAutoFocusListener() {
            // Always answering true leaves the sensor readings as the only thing that decides
            // whether focus runs.
            public boolean isNeedFocus() {
                return true;
            }
        });
        dynamicFocus.setDynamicFocus(true);
        CameraSensorManager sensors = new CameraSensorManager(app, SensorConst.CameraSensorType.NORMAL_SENSOR);
        sensors.setAutoFocusListener(dynamicFocus);
        // Only the focus reference is registered; the readings below must reach the
        // AutoFocusListener through it.
        sensors.registerSensor(SensorConst.SENSOR_REF_FOCUS);

        SensorStandIn.send(Sensor.TYPE_ACCELEROMETER, 3f, 9f, 0f);
        SensorStandIn.send(Sensor.TYPE_ACCELEROMETER, 3f, 9f, 0f);
        SensorStandIn.send(Sensor.TYPE_ACCELEROMETER, 3f, 9f, 0f);
        // Three equal readings give no focus yet; the fourth equal one gives the first.
        assertEquals(0, mAutoFocuses);
        SensorStandIn.send(Sensor.TYPE_ACCELEROMETER, 3f, 9f, 0f);
        assertEquals(1, mAutoFocuses);

        sensors.unRegisterSensor(SensorConst.SENSOR_REF_ALL);
        // After SENSOR_REF_ALL is unregistered, a new pose with gravity on z, repeated four times,
        // brings no further focus.
        SensorStandIn.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9f);
        SensorStandIn.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9f);
        SensorStandIn.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9f);
        SensorStandIn.send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9f);
        assertEquals(1, mAutoFocuses);
    }
}
