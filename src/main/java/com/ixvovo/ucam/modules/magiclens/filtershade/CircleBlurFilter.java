/*
 * Circle blur shader that also receives the image size, looked up once as uImageSize.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

/**
 * Circle blur: blurs outside the touch circle.
 */
public class CircleBlurFilter extends TouchFilter {
    private final int mImageSizeHandle;

    public CircleBlurFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
        mImageSizeHandle = uniform("uImageSize");
    }

    @Override
    protected void setUniforms() {
        // The parent's uniforms are sent first. The image size follows, which is 1 by 1 until
        // setImageSize is called.
        super.setUniforms();
        GLES20.glUniform2f(mImageSizeHandle, mImageWidth, mImageHeight);
    }
}
