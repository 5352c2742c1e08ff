/*
 * Checks that pinch scaling clamps the zoom index reported to the listener to the range 0 to max.
 * The zoom starts at 9 of 10, two outward steps and one large inward step follow, and the expected
 * list holds 10 once and 0 once. So a step that leaves the index unchanged must report nothing.
 */
package com.ixvovo.ucam.ui.overlay;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoomRendererTest {

    @Test
    public void stepsStayWithinTheCameraRange() {
        ZoomRenderer zoom = new ZoomRenderer(RuntimeEnvironment.getApplication());
        // Collects each index passed to onZoomValueChanged, in call order; final so the anonymous
        // listener can capture it.
        final List<Integer> indices = new ArrayList<Integer>();
        zoom.setOnZoomChangeListener(new ZoomRenderer.OnZoomChangedListener() {
            public void onZoomStart() {
            }

            public void onZoomEnd() {
            }

            public void onZoomValueChanged(int index) {
                indices.add(index);
            }
        });
        zoom.setZoomMax(10);
        zoom.setZoom(9);
        zoom.onScaleBegin();
        zoom.onScale(1);
        zoom.onScale(1);
        // A step of -30 would run far below zero from 10; the expected 0 shows it is clamped.
        zoom.onScale(-30);
        zoom.onScaleEnd();
        assertEquals("[10, 0]", indices.toString());
    }
}
