package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

/**
 * Comic frame: the frame picture over the preview; told whether the front camera mirrors it.
 */
public class MangaFilter extends FilterShader {
    private final int mMirrorHandle;

    public MangaFilter(String vs, String fs, String type, String filterId) {
        super(vs, fs, filterId);
        mMirrorHandle = uniform("uMirror");
    }

    @Override
    protected void setUniforms() {
        GLES20.glUniform1f(mMirrorHandle, mFrontCamera ? 1f : 0f);
    }
}
