package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.opengl.GLES20;

import com.ixvovo.ucam.utils.LogUtils;

import java.nio.FloatBuffer;

/**
 * A GLES 2.0 program built from a vertex and a fragment source that draws a texture over a
 * quad. The frame goes to sampler sTexture, the FilterResInfo textures to sTexture1, sTexture2,
 * ... Subclasses set the uniforms their effect reads (touch centre, picked colour, image size).
 */
public class FilterShader {
    private static final String TAG = "FilterShader";

    protected final String mFilterId;
    protected final int mProgram;
    private final int mVertexShader;
    private final int mFragmentShader;
    private final int mPositionHandle;
    private final int mTexCoordHandle;
    private int[] mExtraTextures = new int[0];

    /** Touch centre and radius in texture coordinates. */
    protected float mCenterX = 0.5f;
    protected float mCenterY = 0.5f;
    protected float mRadius = 0.3f;
    protected float[] mColor = {1f, 0f, 0f};
    protected float mImageWidth = 1f;
    protected float mImageHeight = 1f;
    protected boolean mFrontCamera = false;

    public FilterShader(String vs, String fs, String filterId) {
        mFilterId = filterId;
        mVertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vs);
        mFragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fs);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, mVertexShader);
        GLES20.glAttachShader(mProgram, mFragmentShader);
        GLES20.glLinkProgram(mProgram);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtils.error(TAG, filterId + " does not link: " + GLES20.glGetProgramInfoLog(mProgram));
        }
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtils.error(TAG, mFilterId + " does not compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    protected int uniform(String name) {
        return GLES20.glGetUniformLocation(mProgram, name);
    }

    public void setTouch(float centerX, float centerY, float radius) {
        mCenterX = centerX;
        mCenterY = centerY;
        mRadius = radius;
    }

    public void setPickedColor(float[] rgb) {
        mColor = rgb;
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public void setFrontCamera(boolean front) {
        mFrontCamera = front;
    }

    /** The textures of the effect's resources, in the order FilterResInfo lists them. */
    public void setExtraTextures(int[] textures) {
        mExtraTextures = textures;
    }

    /** Draws the frame texture with the quad corners and their texture coordinates. */
    public void draw(int frameTexture, FloatBuffer positions, FloatBuffer texCoords) {
        GLES20.glUseProgram(mProgram);
        positions.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        GLES20.glUniform1i(uniform("sTexture"), 0);
        for (int i = 0; i < mExtraTextures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mExtraTextures[i]);
            GLES20.glUniform1i(uniform("sTexture" + (i + 1)), i + 1);
        }
        setUniforms();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    /** Sets the uniforms of the effect; the plain shader has none beyond its textures. */
    protected void setUniforms() {
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
        GLES20.glDeleteShader(mVertexShader);
        GLES20.glDeleteShader(mFragmentShader);
    }
}
