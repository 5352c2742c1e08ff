package com.ixvovo.ucam.modules.magiclens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.modules.magiclens.glprocess.GlFilterView;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensUIResource;
import com.ixvovo.ucam.utils.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MagiclensTest {
    private FrameLayout mRoot;
    private Magiclens mMagiclens;
    private GlFilterView mGlView;
    private Bitmap mPicture;
    private int mPictureWidth;
    private int mPictureHeight;

    @Before
    public void setUp() {
        AppConfig.getInstance().appContext = RuntimeEnvironment.getApplication();
        UiUtils.initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mRoot = new FrameLayout(activity);
        activity.setContentView(mRoot);
        activity.getLayoutInflater().inflate(R.layout.normal_module, mRoot);
        // the Magic filter mode's lens, switched on as FilterlModule does
        mMagiclens = new Magiclens(activity, mRoot, 32);
        mMagiclens.setCallback(new Magiclens.MagiclensCallback() {
            public void addBuffer(boolean enable) {
            }

            public void effectMenuVisibleChanged(boolean isVisibled) {
            }

            public void captureComplete(Bitmap bmp, int picW, int picH) {
                mPicture = bmp;
                mPictureWidth = picW;
                mPictureHeight = picH;
            }
        });
        mMagiclens.toggleEnable(false);
        mGlView = (GlFilterView) mRoot.findViewById(R.id.camera_filter_view);
        mMagiclens.setPreviewSize(Shadow.newInstanceOf(Camera.class).new Size(8, 6));
        mMagiclens.setPreviewData(new byte[8 * 6 * 3 / 2], 12);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void pickingAFilterReachesTheRenderer() {
        GridView strip = (GridView) mRoot.findViewById(R.id.gv_magiclens_category);
        strip.performItemClick(null, 2, 2);
        idle();
        String picked = MagiclensUIResource.getInstance().getLikedList(-1).get(2).mStringValue;
        assertEquals(picked, MagiclensGlRenderData.getInstance().getCurrentEffectType());
        assertEquals(picked, mGlView.getCurrentEffectType());
    }

    @Test
    public void holdingCompareShowsTheOriginal() {
        String effect = mGlView.getCurrentEffectType();
        View compare = mRoot.findViewById(R.id.magiclens_show_original_preview);
        long now = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("filter_001.fs", mGlView.getCurrentEffectType());
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(effect, mGlView.getCurrentEffectType());
    }

    @Test
    public void captureReachesCaptureComplete() {
        mMagiclens.capture(Magiclens.CaptureMode.SNAP);
        idle();
        assertNotNull(mPicture);
        assertEquals(8, mPictureWidth);
        assertEquals(6, mPictureHeight);
        assertEquals(8, mPicture.getWidth());
    }
}
