package com.ixvovo.ucam.modules.magiclens;

import android.hardware.Camera;

/**
 * What the magic lens side hands to the GL renderer: the effect, the preview frames and their
 * size, capture requests and the camera in use.
 */
public interface MagiclensInterface {
    boolean setEffectType(String shaderFileName);

    void setPreviewSize(Camera.Size previewSize);

    void setPreviewData(byte[] data, int bitPerPixels);

    void setVisibility(int visibility);

    void capture(Magiclens.CaptureMode mode);

    void releaseMemory();

    void setCameraId(int cameraId);
}
