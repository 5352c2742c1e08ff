package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

/**
 * Effects that work in pixels (dream, mosaic): they get the image size.
 */
public class ImageSizeFilter extends FilterShader {
    private final int mImageSizeHandle;

    public ImageSizeFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
        mImageSizeHandle = uniform("uImageSize");
    }

    @Override
    protected void setUniforms() {
        GLES20.glUniform2f(mImageSizeHandle, mImageWidth, mImageHeight);
    }
}
