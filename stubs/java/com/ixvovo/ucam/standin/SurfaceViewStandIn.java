/*
 * Stand-in (Robolectric shadow) for the display side of android.view.SurfaceView. On a device the
 * window system makes the view's surface once the view is attached to a window and tells the
 * holder's callbacks; Robolectric's own shadow never does, so the camera preview would wait for a
 * surface for ever. This one tells them, once the attached view has been laid out:
 * surfaceCreated, then surfaceChanged with the view's size. Nothing is drawn into the surface. A
 * GLSurfaceView's own callback is left to GlSurfaceViewStandIn, which runs its renderer.
 */
package com.ixvovo.ucam.standin;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class SurfaceViewStandIn extends ShadowSurfaceView {
    @RealObject
    private SurfaceView mView;

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mView.post(new Runnable() {
            @Override
            public void run() {
                FakeSurfaceHolder holder = getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                    if (callback instanceof GLSurfaceView) {
                        continue;
                    }
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.OPAQUE, mView.getWidth(), mView.getHeight());
                }
            }
        });
    }
}
