package com.ixvovo.ucam.sensormanager;

import android.content.Context;

/**
 * What a module holds of the sensors: builds the sensor for its type (normal or panorama) and
 * passes the module's calls and listeners on to it.
 */
public class CameraSensorManager {
    private static final String TAG = "CameraSensorManager";

    /**
     * Readings for the module: (still time in ms, 0) from the normal sensor, (azimuth, pitch) in
     * degrees from the panorama sensor.
     */
    public interface CameraSensorListener {
        void onSensorChanged(long first, long second);
    }

    private final CameraSensor mSensor;

    public CameraSensorManager(Context context, SensorConst.CameraSensorType type) {
        if (type == SensorConst.CameraSensorType.PANORAMA_SENSOR) {
            mSensor = new PanoramaCameraSensor(context);
        } else {
            mSensor = new NormalCameraSensor(context);
        }
    }

    public void registerSensor(int ref) {
        mSensor.registerSensor(ref);
    }

    public void unRegisterSensor(int ref) {
        mSensor.unRegisterSensor(ref);
    }

    public void setListener(CameraSensorListener listener) {
        mSensor.mListener = listener;
    }

    public void setAutoFocusListener(AutoFocusListener listener) {
        mSensor.mFocusListener = listener;
    }

    /** Only the panorama sensor reports a heading. */
    public void setAngleListener(PanoramaCameraSensor.PanoramaSensorListener listener) {
        if (mSensor instanceof PanoramaCameraSensor) {
            ((PanoramaCameraSensor) mSensor).mAngleListener = listener;
        }
    }
}
