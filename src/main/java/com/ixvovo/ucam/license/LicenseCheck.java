package com.ixvovo.ucam.license;

/**
 * The licence check handed from the camera to the settings screen. This build carries no licence
 * key, so there is nothing in it to pass.
 */
public class LicenseCheck {
}
