/*
 * Stand-in (Robolectric shadow) for the device's motion sensors, android.hardware.SensorManager:
 * an accelerometer, a magnetic field sensor and a rotation vector are always there, so the
 * camera's sensor listeners register. The sensors read nothing by themselves; a run or a test
 * sends readings with SensorStandIn.send(type, values...), which reach every listener
 * registered for that sensor.
 */
package com.ixvovo.ucam.standin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@Implements(SensorManager.class)
public class SensorStandIn extends ShadowSensorManager {

    @Implementation
    @Override
    protected Sensor getDefaultSensor(int type) {
        Sensor sensor = super.getDefaultSensor(type);
        if (sensor == null && (type == Sensor.TYPE_ACCELEROMETER
                || type == Sensor.TYPE_MAGNETIC_FIELD || type == Sensor.TYPE_ROTATION_VECTOR)) {
            sensor = ShadowSensor.newInstance(type);
            addSensor(sensor);
        }
        return sensor;
    }

    /** Hands one reading of the sensor of this type to its listeners, on the calling thread. */
    public static void send(int type, float... values) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(type);
        SensorStandIn shadow = Shadow.extract(manager);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor)
                .setValues(values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos())
                .build(), sensor);
    }
}
