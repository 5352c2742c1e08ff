/*
 * Adds the accelerometer and magnetic listeners for the first ref and removes them when the last
 * ref goes, keeping the latest reading of each sensor. Once both readings are known, every event
 * recomputes the rotation matrix and orientation. It then sends azimuth and pitch to mListener and
 * the azimuth alone to mAngleListener.
 */
package com.ixvovo.ucam.sensormanager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The panorama's sensor: accelerometer and magnetic field give the heading (azimuth, 0..359)
 * and the pitch in degrees, for the horizon line (mListener) and the full-turn test
 * (PanoramaSensorListener).
 */
public class PanoramaCameraSensor extends CameraSensor implements SensorEventListener {
    private static final String TAG = "PanoramaCameraSensor";

    /**
     * Told the heading in whole degrees.
     */
    public interface PanoramaSensorListener {
        void angleChanged(int degrees);
    }

    /**
     * Package-private so CameraSensorManager can set it directly; while it is null, no heading is
     * reported.
     */
    PanoramaSensorListener mAngleListener;
    /**
     * Null until its sensor's first event, and set back to null on the final unregister so old
     * readings are not mixed with new ones.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;
    /**
     * Output buffers reused on every event instead of being allocated each time.
     */
    private final float[] mRotation = new float[9];
    private final float[] mOrientation = new float[3];

    public PanoramaCameraSensor(Context context) {
        super(context);
    }

    @Override
    public void registerSensor(int ref) {
        // Checked before super sets the flag, so the listeners are added only when going from no
        // refs to some; a further ref only adds its bit.
        if (!mIsRegister) {
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        }
        super.registerSensor(ref);
    }

    @Override
    public void unRegisterSensor(int ref) {
        // Super runs first so that mIsRegister shows whether any ref is left; the listeners stay
        // while one is.
        super.unRegisterSensor(ref);
        if (!mIsRegister) {
            mSensorManager.unregisterListener(this);
            mGravity = null;
            mGeomagnetic = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied because the framework may reuse an event's values array.
            mGravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values.clone();
        }
        if (mGravity == null || mGeomagnetic == null
                || !SensorManager.getRotationMatrix(mRotation, null, mGravity, mGeomagnetic)) {
            return;
        }
        SensorManager.getOrientation(mRotation, mOrientation);
        // getOrientation gives azimuth in -π..π; adding 360 before % maps -90° to 270, and -180°
        // to 180.
        int azimuth = ((int) Math.round(Math.toDegrees(mOrientation[0])) + 360) % 360;
        // Pitch stays signed, in -90..90 degrees, as getOrientation gives it in -π/2..π/2.
        int pitch = (int) Math.round(Math.toDegrees(mOrientation[1]));
        if (mListener != null) {
            // The ints widen to the long parameters; the second one carries the pitch here.
            mListener.onSensorChanged(azimuth, pitch);
        }
        if (mAngleListener != null) {
            mAngleListener.angleChanged(azimuth);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
