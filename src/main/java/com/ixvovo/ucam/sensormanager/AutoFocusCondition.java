/*
 * Detects a move-then-settle pattern in three-axis sensor readings to decide when focus should be
 * triggered. A change above the move threshold on any axis starts a moving phase. Three
 * consecutive readings, each within the stable threshold of the one before, end that phase, report
 * one match, and return the condition to idle. Both thresholds depend on the sensor type chosen in
 * the constructor.
 */
package com.ixvovo.ucam.sensormanager;

public class AutoFocusCondition {
    public static final int ACCELERATOR_SENSOR     = 0;
    public static final int ROTATE_VECTOR_SENSOR   = 1;

    private static final float ACCEL_MOVE_THRESHOLD     = 1.2f;
    private static final float ACCEL_STABLE_THRESHOLD   = 0.4f;
    private static final float ROTATION_MOVE_THRESHOLD     = 0.2f;
    private static final float ROTATION_STABLE_THRESHOLD   = 0.1f;
    
    /**
     * Holds the last reading seen while moving. Idle readings are compared against it but do not
     * update it.
     */
    private float[] mPrevSensorStatus    = new float[] {0f, 0f, 0f};
    
    private int     mStableTimes         = 0;
    private boolean mMovingState         = false;
    /**
     * Starts true, so isFirstMove reports true until the first call that enters the moving branch;
     * after that it is true only on the call that starts a move.
     */
    private boolean mIsFirstMove         = true;
    private int     mSensorType          = ACCELERATOR_SENSOR;
    private float mMoveThresHold         = ACCEL_MOVE_THRESHOLD;
    private float mStableThresHold       = ACCEL_STABLE_THRESHOLD;
    
    
    public AutoFocusCondition(int sensorType) {
        if(sensorType == ROTATE_VECTOR_SENSOR) {
            mMoveThresHold         = ROTATION_MOVE_THRESHOLD;
            mStableThresHold       = ROTATION_STABLE_THRESHOLD;
        }
    }
    
    private void reset() {
        mMovingState = false;
        mStableTimes = 0;
        mIsFirstMove = false;
    }
    
    public boolean isFirstMove() {
        return mIsFirstMove;
    }
    
    /**
     * values needs at least three elements. Example with accelerometer thresholds: previous
     * (0,0,0) and reading (2,0,0) differ by 2 > 1.2, so moving starts with mIsFirstMove true and a
     * count of 0. Readings (2.1,0,0), (2.2,0,0) and (2.3,0,0) each differ by 0.1 <= 0.4, so the
     * count reaches 3, true is returned and the state resets.
     */
    public boolean isMatchCondition(float[] values) {
        boolean isOk = false;
        if(mMovingState
            || Math.abs(values[0] - mPrevSensorStatus[0]) > mMoveThresHold
            || Math.abs(values[1] - mPrevSensorStatus[1]) > mMoveThresHold
            || Math.abs(values[2] - mPrevSensorStatus[2]) > mMoveThresHold) { //Move
            // True only on the transition from idle into moving.
            mIsFirstMove = !mMovingState;
            mMovingState = true;
            if(Math.abs(values[0] - mPrevSensorStatus[0]) <= mStableThresHold
               && Math.abs(values[1] - mPrevSensorStatus[1]) <= mStableThresHold
               && Math.abs(values[2] - mPrevSensorStatus[2]) <= mStableThresHold) {
                mStableTimes++;
            } else { //move again
                mStableTimes = 0;
            }
            System.arraycopy(values, 0, mPrevSensorStatus, 0, mPrevSensorStatus.length);
            if(mStableTimes >= 3) {
                isOk = true;
                reset();
            }
        }
        
        return isOk;
    }
}
