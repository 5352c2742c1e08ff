package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

/**
 * Instagram looks: a colour look blended with the look texture, bound by FilterShader as sTexture1.
 */
public class InstagramFilter extends FilterShader {
    private final int mImageSizeHandle;

    public InstagramFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
        mImageSizeHandle = uniform("uImageSize");
    }

    @Override
    protected void setUniforms() {
        GLES20.glUniform2f(mImageSizeHandle, mImageWidth, mImageHeight);
    }
}
