/*
 * Feeds PreviewGestures synthetic MotionEvents through dispatchTouch and records the results in
 * mEvents: taps arrive through a proxy CameraModule, and zoom callbacks through ZoomRenderer's
 * listener. setUp lays out an offset RenderOverlay and a receiver strip before the gestures are
 * built. The tests can then check that tap points are made relative to the overlay, that touches
 * on a receiver produce nothing, and that a pinch maps its span to a zoom index.
 */
package com.ixvovo.ucam.ui;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.ui.overlay.RenderOverlay;
import com.ixvovo.ucam.ui.overlay.ZoomRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewGesturesTest {
    /**
     * Each test compares the whole event log as one string, so both the order and the count of
     * events matter.
     */
    private final List<String> mEvents = new ArrayList<String>();
    private PreviewGestures mGestures;
    private RenderOverlay mOverlay;
    private View mReceiver;

    @Before
    public void setUp() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        // The module only needs onSingleTapUp here; it records the point it is given.
        CameraModule module = (CameraModule) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { CameraModule.class }, new InvocationHandler() {
                    // Every call on the proxy is logged as a tap from args[1] and args[2] and
                    // answers true.
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        mEvents.add("tap " + args[1] + "," + args[2]);
                        return true;
                    }
                });
        ZoomRenderer zoom = new ZoomRenderer(context);
        // A zoom range of 10 is what the pinch test's expected index is worked from.
        zoom.setZoomMax(10);
        zoom.setOnZoomChangeListener(new ZoomRenderer.OnZoomChangedListener() {
            public void onZoomStart() {
                mEvents.add("start");
            }

            public void onZoomEnd() {
                mEvents.add("end");
            }

            public void onZoomValueChanged(int index) {
                mEvents.add("zoom " + index);
            }
        });
        // The overlay sits 80 px down and 50 px in; a receiver covers the top 40 px.
        FrameLayout root = new FrameLayout(context);
        mOverlay = new RenderOverlay(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200);
        params.leftMargin = 50;
        params.topMargin = 80;
        root.addView(mOverlay, params);
        mReceiver = new View(context);
        root.addView(mReceiver, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        context.setContentView(root);
        // Idling completes layout, so getLocationOnScreen gives the placed positions.
        shadowOf(Looper.getMainLooper()).idle();
        mGestures = new PreviewGestures(context, module, zoom);
        mGestures.setRenderOverlay(mOverlay);
        mGestures.addTouchReceiver(mReceiver);
        // Adding null as well means every dispatch in these tests runs with a null entry among the
        // receivers.
        mGestures.addTouchReceiver(null);
    }

    @Test
    public void tapReachesTheModuleAtThePointOnTheOverlay() {
        int[] origin = new int[2];
        mOverlay.getLocationOnScreen(origin);
        // Down at overlay point (30, 40) and up at (31, 41); the tap is reported at the up point,
        // relative to the overlay.
        mGestures.dispatchTouch(event(MotionEvent.ACTION_DOWN, origin[0] + 30, origin[1] + 40));
        mGestures.dispatchTouch(event(MotionEvent.ACTION_UP, origin[0] + 31, origin[1] + 41));
        assertEquals("[tap 31,41]", mEvents.toString());
    }

    @Test
    public void touchOnAReceiverIsLeftToIt() {
        int[] origin = new int[2];
        mReceiver.getLocationOnScreen(origin);
        // (10, 10) lies inside the receiver's top 40 px, so no tap reaches the module.
        mGestures.dispatchTouch(event(MotionEvent.ACTION_DOWN, origin[0] + 10, origin[1] + 10));
        mGestures.dispatchTouch(event(MotionEvent.ACTION_UP, origin[0] + 10, origin[1] + 10));
        assertEquals("[]", mEvents.toString());
    }

    @Test
    public void pinchZoomsByTheScaleOfTheFingers() {
        // Fingers 300 px apart, then 450: half as far again moves half the range of 10.
        mGestures.dispatchTouch(event(MotionEvent.ACTION_DOWN, 400, 400));
        // Pointer index 1 is shifted into the action bits, so this is the second finger going
        // down.
        mGestures.dispatchTouch(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        mGestures.dispatchTouch(pinch(MotionEvent.ACTION_MOVE, 300));
        mGestures.dispatchTouch(pinch(MotionEvent.ACTION_MOVE, 450));
        // The second finger lifting ends the pinch, giving "end"; the move from 200 to 300 adds no
        // zoom entry to the log.
        mGestures.dispatchTouch(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 450));
        mGestures.dispatchTouch(event(MotionEvent.ACTION_UP, 400, 400));
        assertEquals("[start, zoom 5, end]", mEvents.toString());
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time 0, event time 10 and no meta state; a single pointer at (x, y).
        return MotionEvent.obtain(0, 10, action, x, y, 0);
    }

    /** Two fingers, the first at (400, 400) and the second span px below it. */
    private static MotionEvent pinch(int action, float span) {
        // Pointer ids 0 and 1, both fingers; the second is span px directly below the first.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 400;
            coords[i].y = 400 + i * span;
        }
        // Two pointers, no meta or button state, x and y precision 1, and device, edge flags,
        // source and flags all 0.
        return MotionEvent.obtain(0, 10, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
