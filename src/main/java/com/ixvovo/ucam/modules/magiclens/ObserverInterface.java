package com.ixvovo.ucam.modules.magiclens;

/**
 * Listener of MagiclensGlRenderData: told what changed, and for a capture in which mode.
 */
public interface ObserverInterface {

    enum ChangeType {
        CHANGE_FILTER_TYPE,
        CHANGE_PREVIEW_SIZE,
        CHANGE_PREVIEW_DATA,
        CHANGE_CAPTURE,
        CHANGE_RELEASE_MEMORY,
        CHANGE_CAMERA_ID
    }

    void notifyChange(ChangeType type, Magiclens.CaptureMode mode);
}
