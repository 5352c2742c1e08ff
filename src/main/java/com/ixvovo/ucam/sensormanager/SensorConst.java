package com.ixvovo.ucam.sensormanager;

/**
 * Sensor constants: the refs a module registers, bits of one mask, and the kinds of sensor.
 */
public class SensorConst {
    /** Refocus when the phone settles after a move. */
    public static final int SENSOR_REF_FOCUS = 1;
    /** Anti-vibrate: report how long the phone has been still. */
    public static final int SENSOR_REF_VIBRATE = 1 << 1;
    public static final int SENSOR_REF_ALL = SENSOR_REF_FOCUS | SENSOR_REF_VIBRATE;

    public enum CameraSensorType {
        NORMAL_SENSOR,
        PANORAMA_SENSOR
    }
}
