/*
 * Feeds accelerometer readings and, where supported, rotation-vector readings to two consumers
 * selected by a bitmask of sensor refs: a steadiness timer reported through mListener and an
 * autofocus trigger reported through mFocusListener. registerSensor and unRegisterSensor add and
 * clear ref bits. The accelerometer listener is attached when the first ref arrives and detached
 * when the last one leaves, while the rotation listener follows only the focus ref. Each sensor
 * has its own AutoFocusCondition, so either one can start or cancel focus.
 */
package com.ixvovo.ucam.sensormanager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.utils.ApiHelper;

import java.util.Arrays;

public class NormalCameraSensor extends CameraSensor implements SensorEventListener {
    private static final float VIBRATE_ACURRACY = 0.5f;
    
    protected long mLastSensorTime              = 0;
    /**
     * Previous accelerometer values for the steadiness check. They start at zero, so the first
     * reading is compared against zeros.
     */
    private float[] mLastValues                 = new float[3];
    
    /**
     * Bitmask of the SensorConst refs currently registered; zero means the accelerometer listener
     * is off.
     */
    protected int mRegisterSensorRefType        = 0x00;
    private AutoFocusCondition      mCondition  = new AutoFocusCondition(AutoFocusCondition.ACCELERATOR_SENSOR);
    /**
     * A separate listener, so rotation events are judged with rotation thresholds and never reach
     * the vibrate logic.
     */
    private SensorEventListener mRotateListenr  = new SensorEventListener() {
        private AutoFocusCondition mRotateCondition = new AutoFocusCondition(AutoFocusCondition.ROTATE_VECTOR_SENSOR);
        
        @Override
        public void onSensorChanged(SensorEvent event) {
            autoFocusProcess(mRotateCondition, event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    
    public NormalCameraSensor(Context context) {
        super(context);
    }
    
    @Override
    public void registerSensor(int ref) {
        // Steady time is measured from registration until the first movement is seen.
        mLastSensorTime = System.currentTimeMillis();
        super.registerSensor(ref);
        // Only the first ref attaches the accelerometer, and later refs reuse it. One listed model
        // gets the fastest delivery rate instead of the normal one.
        if(mRegisterSensorRefType == 0) {
            int rate = SensorManager.SENSOR_DELAY_NORMAL;
            if("ISW11M".equals(Models.getModel())){
                rate = SensorManager.SENSOR_DELAY_FASTEST;
            }
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), rate);
        }
        if(ApiHelper.AFTER_GINGERBREAD && ref == SensorConst.SENSOR_REF_FOCUS
            && isSupportedVectorSensor()){
            mSensorManager.registerListener(mRotateListenr, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The bit is added after the check above, so that check sees the mask as it was before
        // this call.
        mRegisterSensorRefType |= ref;
    }
    
    @Override
    public void unRegisterSensor(int ref) {
        // When nothing is registered, the call does nothing and also skips the base class.
        if(mRegisterSensorRefType == 0
            || !mIsRegister) {
            return;
        }
        
        mRegisterSensorRefType &= (~ref);
        if(mRegisterSensorRefType == 0) {
            mSensorManager.unregisterListener(this);
        }

        if (ApiHelper.AFTER_GINGERBREAD
                && isSupportedVectorSensor()) {
            // The rotation listener stays attached while the remaining refs still include the
            // focus bit.
            if (((mRegisterSensorRefType & SensorConst.SENSOR_REF_FOCUS) != SensorConst.SENSOR_REF_FOCUS)) {
                mSensorManager.unregisterListener(mRotateListenr);
            }
        }
        
        super.unRegisterSensor(ref);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        if ((mRegisterSensorRefType & SensorConst.SENSOR_REF_VIBRATE) != 0) {
            if (Math.abs(mLastValues[0] - event.values[0]) > VIBRATE_ACURRACY
                || Math.abs(mLastValues[1] - event.values[1]) > VIBRATE_ACURRACY
                || Math.abs(mLastValues[2] - event.values[2]) > VIBRATE_ACURRACY) {
                mLastSensorTime = currentTime;
            } else { // device is steady
                // Example: the last movement at 1000 ms and now at 1800 ms give 800 ms of
                // steadiness as the first argument; the second argument is always 0.
                long duration = currentTime - mLastSensorTime;
                if (mListener != null) {
                    mListener.onSensorChanged(duration, 0L);
                }
            }
            // Copying keeps the stored reading from changing if the framework reuses the event
            // array.
            mLastValues = event.values.clone();
        }
        if ((mRegisterSensorRefType & SensorConst.SENSOR_REF_FOCUS) != 0) {
            autoFocusProcess(mCondition, event);
        }
    }
    
    /**
     * Nothing happens without a focus listener. A match starts autofocus; otherwise
     * cancelAutoFocus is called whenever the condition reports a first move.
     */
    private void autoFocusProcess(AutoFocusCondition condition, SensorEvent event) {
        if(mFocusListener == null) return;

        if(condition.isMatchCondition(event.values)) {
            mFocusListener.onAutoFocus();
        } else if(condition.isFirstMove()) {
            mFocusListener.cancelAutoFocus();
        }
    }

    /**
     * False for the listed model strings, true on every other device.
     */
    private boolean isSupportedVectorSensor() {
        String[] excludedModels = new String[] { "QRD_8625DSDS", "GT_S6358", "W708&W706",
                "HOSIN_U2", "HOSIN_U6", "DOOV_D770", "vollo_Vi80"};
        return (Arrays.asList(excludedModels).contains(Models.getModel())) ? false : true;
    }
}
