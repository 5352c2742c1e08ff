/*
 * Stand-in (Robolectric shadow) for the GL thread of android.opengl.GLSurfaceView: OpenGL ES is
 * not rebuilt here, and this draws nothing itself. Instead of an EGL thread, a requested frame runs
 * the view's own renderer on the main looper: onSurfaceCreated (again after onPause, as a lost
 * context would), onSurfaceChanged whenever the view's size changed, then onDrawFrame. Frames
 * requested while paused are drawn on resume. Queued events run at once, the main thread standing
 * for the GL thread. The GL calls themselves go to Gles20StandIn.
 */
package com.ixvovo.ucam.standin;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Robolectric shadow; see the top comment. */
@Implements(GLSurfaceView.class)
public class GlSurfaceViewStandIn extends SurfaceViewStandIn {

    @RealObject
    private GLSurfaceView mView;
    private GLSurfaceView.Renderer mRenderer;
    private boolean mCreated = false;
    private boolean mPaused = false;
    private boolean mRequested = false;
    private boolean mPosted = false;
    private int mWidth = -1;
    private int mHeight = -1;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        mRequested = true;
        post();
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        r.run();
    }

    @Implementation
    protected void onPause() {
        mPaused = true;
        mCreated = false;
    }

    @Implementation
    protected void onResume() {
        mPaused = false;
        post();
    }

    private void post() {
        if (mRenderer == null || mPaused || !mRequested || mPosted) {
            return;
        }
        mPosted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mPosted = false;
                if (mPaused) {
                    return;
                }
                mRequested = false;
                if (!mCreated) {
                    mRenderer.onSurfaceCreated(null, null);
                    mCreated = true;
                    mWidth = -1;
                }
                if (mView.getWidth() != mWidth || mView.getHeight() != mHeight) {
                    mWidth = mView.getWidth();
                    mHeight = mView.getHeight();
                    mRenderer.onSurfaceChanged(null, mWidth, mHeight);
                }
                mRenderer.onDrawFrame(null);
            }
        });
    }
}
