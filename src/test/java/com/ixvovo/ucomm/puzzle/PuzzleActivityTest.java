package com.ixvovo.ucomm.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.ixvovo.ucam.utils.StorageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void composesThePicturesInAGridAndSavesIt() throws Exception {
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
        Uri[] images = new Uri[colors.length];
        for (int i = 0; i < colors.length; i++) {
            Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colors[i]);
            File file = folder.newFile(i + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            images[i] = Uri.fromFile(file);
        }
        File dir = new File(StorageUtils.getImageDirectory());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("ucam.puzzle.IMAGES", images);
        Robolectric.buildActivity(PuzzleActivity.class, intent).setup();

        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        Bitmap puzzle = BitmapFactory.decodeFile(saved[0].getPath());
        // Three pictures: two columns, two rows of 600 px cells, the fourth cell left white.
        assertEquals(1200, puzzle.getWidth());
        assertEquals(1200, puzzle.getHeight());
        assertColor(Color.RED, puzzle.getPixel(300, 300));
        assertColor(Color.GREEN, puzzle.getPixel(900, 300));
        assertColor(Color.BLUE, puzzle.getPixel(300, 900));
        assertColor(Color.WHITE, puzzle.getPixel(900, 900));
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
