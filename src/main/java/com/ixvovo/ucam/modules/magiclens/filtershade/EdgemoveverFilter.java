package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

/**
 * Moving edge along the vertical line through the touch centre.
 */
public class EdgemoveverFilter extends FilterShader {
    private final int mCenterHandle;
    private final int mRadiusHandle;

    public EdgemoveverFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
        mCenterHandle = uniform("uCenter");
        mRadiusHandle = uniform("uRadius");
    }

    @Override
    protected void setUniforms() {
        GLES20.glUniform2f(mCenterHandle, mCenterX, mCenterY);
        GLES20.glUniform1f(mRadiusHandle, mRadius);
    }
}
