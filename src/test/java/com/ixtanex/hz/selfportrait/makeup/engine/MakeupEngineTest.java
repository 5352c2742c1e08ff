/*
 * Whitens a 4x4 NV21 frame filled with 100 and checks that every luma byte rises above 100 while
 * the first chroma byte stays.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * MakeupEngine's whitening through its native library (the stand-in in stubs/native).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MakeupEngineTest {

    @Test
    public void skinWhitenRaisesTheLuma() {
        int w = 4, h = 4;
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes: 16 + 8 = 24 here.
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 100);

        assertTrue(MakeupEngine.skinWhiten(nv21, w, h, MakeupEngine.LEVEL_HEIGHT));

        for (int i = 0; i < w * h; i++) {
            // & 0xff reads the signed byte as 0 to 255 before comparing.
            assertTrue("Y " + i, (nv21[i] & 0xff) > 100);
        }
        assertEquals("chroma is left", 100, nv21[w * h] & 0xff);
    }
}
