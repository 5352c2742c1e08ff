package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

/**
 * Single colour: keeps the picked colour and greys the rest.
 */
public class SingleColorFilter extends FilterShader {
    private final int mColorHandle;

    public SingleColorFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
        mColorHandle = uniform("uColor");
    }

    @Override
    protected void setUniforms() {
        GLES20.glUniform3f(mColorHandle, mColor[0], mColor[1], mColor[2]);
    }
}
