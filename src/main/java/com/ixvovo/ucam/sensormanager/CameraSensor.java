package com.ixvovo.ucam.sensormanager;

import android.content.Context;
import android.hardware.SensorManager;

/**
 * Base of the camera's sensor users. Keeps the refs that are registered; a subclass adds the
 * sensor listeners and reports to mListener and mFocusListener.
 */
public abstract class CameraSensor {
    private static final String TAG = "CameraSensor";

    protected SensorManager mSensorManager;
    /** True while any ref is registered. */
    protected boolean mIsRegister;
    protected CameraSensorManager.CameraSensorListener mListener;
    protected AutoFocusListener mFocusListener;
    private int mRefs;

    public CameraSensor(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerSensor(int ref) {
        mRefs |= ref;
        mIsRegister = true;
    }

    public void unRegisterSensor(int ref) {
        mRefs &= ~ref;
        mIsRegister = mRefs != 0;
    }
}
