/*
 * Checks the rotation helpers: getJpegRotation against the registered back and front cameras, and
 * how roundOrientation snaps sensor angles to multiples of 90 around the last settled value.
 */
package com.ixvovo.ucam.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Camera;
import android.view.OrientationEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    private final Camera.CameraInfo mBack = new Camera.CameraInfo();
    private final Camera.CameraInfo mFront = new Camera.CameraInfo();

    @Before
    public void setUp() {
        // A phone's usual cameras; a registered camera stand-in may answer with its own.
        mBack.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        mBack.orientation = 90;
        mFront.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        mFront.orientation = 270;
        ShadowCamera.addCameraInfo(0, mBack);
        ShadowCamera.addCameraInfo(1, mFront);
        // Reading the info back into the same objects makes the expectations below use whatever
        // the registered camera reports, not necessarily the values set above.
        Camera.getCameraInfo(0, mBack);
        Camera.getCameraInfo(1, mFront);
    }

    @Test
    public void jpegRotationAddsTheDeviceTurnForTheBackCameraAndSubtractsItForAMirroredFront() {
        assertEquals(mBack.orientation, Utils.getJpegRotation(0, 0, true));
        // Back camera with the device at 90: with a 90 mount this gives (90 + 90) % 360 = 180.
        assertEquals((mBack.orientation + 90) % 360, Utils.getJpegRotation(0, 90, true));
        // With the third argument true, the front camera's device turn is subtracted: with a 270
        // mount, 270 - 90 = 180, written here as (270 + 270) % 360.
        assertEquals((mFront.orientation + 270) % 360, Utils.getJpegRotation(1, 90, true));
        // With false the turn is added instead: (270 + 90) % 360 = 0.
        assertEquals((mFront.orientation + 90) % 360, Utils.getJpegRotation(1, 90, false));
        // An unknown device orientation yields 0, not the camera's mount angle.
        assertEquals(0, Utils.getJpegRotation(0, OrientationEventListener.ORIENTATION_UNKNOWN, true));
    }

    @Test
    public void roundOrientationSnapsToQuartersWithHysteresis() {
        assertEquals(90, Utils.roundOrientation(80, OrientationEventListener.ORIENTATION_UNKNOWN));
        // From 90, a reading of 139 stays at 90 but 141 moves to 180, so the switch point lies
        // past the 135 midpoint.
        assertEquals(90, Utils.roundOrientation(139, 90));
        assertEquals(180, Utils.roundOrientation(141, 90));
        // From 0, 320 is 40 away across the wrap and stays 0, while 300 is 60 away and snaps to
        // 270.
        assertEquals(0, Utils.roundOrientation(320, 0));
        assertEquals(270, Utils.roundOrientation(300, 0));
    }
}
