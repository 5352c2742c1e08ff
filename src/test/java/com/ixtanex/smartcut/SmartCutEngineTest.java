/*
 * Feeds SmartCutEngine a 40x40 blue image with a red 20x20 square at 10 to 29 and a short white
 * stroke inside that square. It saves with the black effect and checks that a pixel of the square
 * stays red and a corner becomes black. The shared engine is called in the order getInstance,
 * loadImage, doSmartCut, save, destroyInstance.
 */
package com.ixtanex.smartcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A cut through SmartCutEngine and its native library (the stand-in in stubs/native).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartCutEngineTest {

    @Test
    public void saveKeepsTheMarkedRegionAndBlacksTheBackground() {
        Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        for (int y = 10; y < 30; y++) {
            for (int x = 10; x < 30; x++) {
                src.setPixel(x, y, Color.RED);
            }
        }
        Bitmap strokes = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The stroke covers x 18 to 21 on row 20, the middle of the red square, and only marks
        // pixels; it does not cover the square.
        for (int x = 18; x < 22; x++) {
            strokes.setPixel(x, 20, Color.WHITE);
        }
        Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

        SmartCutEngine engine = SmartCutEngine.getInstance();
        engine.loadImage(src);
        assertNotNull(engine.doSmartCut(strokes, out, SmartCutEngine.Mode.CUT_REGION_ADD, false));
        engine.save(out, SmartCutEngine.EFFECT_BLACK);
        SmartCutEngine.destroyInstance();

        // (11, 28) lies inside the square but well away from the stroke, so it comes back red only
        // if the cut spreads from the stroke over the red square.
        assertEquals("marked region, away from the stroke", Color.RED, out.getPixel(11, 28));
        assertEquals("background", Color.BLACK, out.getPixel(2, 2));
    }
}
