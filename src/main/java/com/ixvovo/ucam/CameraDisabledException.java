package com.ixvovo.ucam;

/**
 * Thrown when device policy has disabled the camera.
 */
public class CameraDisabledException extends Exception {
}
