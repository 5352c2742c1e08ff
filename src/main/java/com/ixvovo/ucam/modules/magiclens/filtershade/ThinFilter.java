package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

/**
 * Thin: pinches the picture inside the touch circle.
 */
public class ThinFilter extends FilterShader {
    private final int mCenterHandle;
    private final int mRadiusHandle;

    public ThinFilter(String vs, String fs, String type, String filterId) {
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
