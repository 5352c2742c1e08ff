package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

/**
 * Circle blur: blurs outside the touch circle.
 */
public class CircleBlurFilter extends FilterShader {
    private final int mCenterHandle;
    private final int mRadiusHandle;
    private final int mImageSizeHandle;

    public CircleBlurFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
        mCenterHandle = uniform("uCenter");
        mRadiusHandle = uniform("uRadius");
        mImageSizeHandle = uniform("uImageSize");
    }

    @Override
    protected void setUniforms() {
        GLES20.glUniform2f(mCenterHandle, mCenterX, mCenterY);
        GLES20.glUniform1f(mRadiusHandle, mRadius);
        GLES20.glUniform2f(mImageSizeHandle, mImageWidth, mImageHeight);
    }
}
