/*
 * Reads and writes one camera's preview size, converting between Camera.Size and ResolutionSize,
 * which compares by width and height. set writes a size only when it appears in the converted
 * supported list, and getString gives the current size as "WxH" text.
 */
package com.ixvovo.ucam.compatible.params;

import android.hardware.Camera;

import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.utils.CameraUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview size. Only sizes the camera lists are written.
 */
public class PreviewSize extends CameraParam<ResolutionSize> {

    private PreviewSize(int cid) {
        super(cid);
    }

    public static PreviewSize instance(int cameraId) {
        return new PreviewSize(cameraId);
    }

    @Override
    public ResolutionSize get(Camera.Parameters params) {
        // A null size gives null rather than reaching the ResolutionSize constructor.
        Camera.Size size = params.getPreviewSize();
        return (size == null) ? null : new ResolutionSize(size);
    }

    /** The current size as "WxH", or null. */
    public String getString(Camera.Parameters params) {
        ResolutionSize size = get(params);
        return (size == null) ? null : size.toString();
    }

    @Override
    public void set(Camera.Parameters params, ResolutionSize value) {
        // The lookup works because ResolutionSize is equal by value: a new 640x480 matches a
        // listed 640x480.
        if (CameraUtils.isSupported(value, getSupported(params))) {
            params.setPreviewSize(value.width, value.height);
        }
    }

    /** There is no default size. */
    @Override
    public ResolutionSize getDefault(Camera.Parameters params) {
        return null;
    }

    @Override
    public List<ResolutionSize> getSupported(Camera.Parameters params) {
        // Null params or a null camera list both give null, not an empty list.
        List<Camera.Size> sizes = (params == null) ? null : params.getSupportedPreviewSizes();
        if (sizes == null) {
            return null;
        }
        // Sizes keep the camera's order, so index 0 is the camera's first listed size.
        List<ResolutionSize> result = new ArrayList<ResolutionSize>();
        for (Camera.Size size : sizes) {
            result.add(new ResolutionSize(size));
        }
        return result;
    }
}
