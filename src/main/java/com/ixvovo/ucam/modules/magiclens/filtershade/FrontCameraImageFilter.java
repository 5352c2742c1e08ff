package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

/**
 * Image and mirror effects that must know the image size and whether the front (mirrored) camera is in use.
 */
public class FrontCameraImageFilter extends FilterShader {
    private final int mImageSizeHandle;
    private final int mMirrorHandle;

    public FrontCameraImageFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
        mImageSizeHandle = uniform("uImageSize");
        mMirrorHandle = uniform("uMirror");
    }

    @Override
    protected void setUniforms() {
        GLES20.glUniform2f(mImageSizeHandle, mImageWidth, mImageHeight);
        GLES20.glUniform1f(mMirrorHandle, mFrontCamera ? 1f : 0f);
    }
}
