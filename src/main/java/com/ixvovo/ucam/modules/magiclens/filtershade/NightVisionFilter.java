package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

/**
 * Night vision: green light gain with scan lines, which need the image size.
 */
public class NightVisionFilter extends FilterShader {
    private final int mImageSizeHandle;

    public NightVisionFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
        mImageSizeHandle = uniform("uImageSize");
    }

    @Override
    protected void setUniforms() {
        GLES20.glUniform2f(mImageSizeHandle, mImageWidth, mImageHeight);
    }
}
