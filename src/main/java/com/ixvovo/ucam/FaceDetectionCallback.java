package com.ixvovo.ucam;

/**
 * What FaceView tells the module about the faces it shows: a smile, or closed eyes.
 */
public interface FaceDetectionCallback {
    void onSmile(boolean smile);

    void onBlink(boolean blink);
}
