package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

/**
 * Base of the effects that work inside the touch circle: hands the shader its centre and radius.
 */
class TouchFilter extends FilterShader {
    private final int mCenterHandle;
    private final int mRadiusHandle;

    TouchFilter(String vs, String fs, String filterId) {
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
