/*
 * Drives the camera activity under Robolectric to check the Magic filter mode: reaching it from
 * the mode menu, picking a strip entry, holding the compare button, saving a shot, the photo
 * mode's effect button, the category callback, and rebuilding the liked list from thinned
 * preferences. Each case starts the activity through CameraTestRun, then steps it with run or
 * runUntil so queued work can happen before any assert. Renderer checks use fragmentShaderInUse to
 * read back the fragment shader attached to GL's current program, and compare its source with an
 * asset file that asset reads whole. The liked-list case clears the MagiclensUIResource singleton
 * by reflection before and after use, so each getInstance builds a fresh object.
 */
package com.ixvovo.ucam.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.launcher.Item;
import com.ixvovo.ucam.modules.magiclens.glprocess.GlFilterView;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensMenu;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensUIResource;
import com.ixvovo.ucam.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;

/** The Magic filter mode's jobs and the photo mode's Magiclens toggle, through CameraActivity. */
@RunWith(RobolectricTestRunner.class)
public class FilterJobsTest {

    @Test
    public void modeMenuStartsMagicFilterWithItsStrip() throws Exception {
        // Starts through the launcher intent, not a direct module intent, so the filter mode has
        // to be reached through the mode menu.
        final CameraActivity a = CameraTestRun.start(CameraTestRun.launcher()).get();
        a.findViewById(R.id.top_switcher_mode).performClick();
        // runUntil's result is asserted, so the case fails when the menu is not showing within the
        // 3000 ms limit.
        assertTrue(CameraTestRun.runUntil(() -> a.isShowModuleMenu(), 3000));
        AdapterView<?> menu = (AdapterView<?>) a.findViewById(R.id.module_listview);
        // Matches items by module id rather than by position, so the case does not depend on the
        // menu's order; each matching item is clicked.
        for (int pos = 0; pos < menu.getCount(); pos++) {
            if (((Item) menu.getItemAtPosition(pos)).getModuleId() == CameraModule.MODULE_FILTER) {
                menu.performItemClick(null, pos, menu.getItemIdAtPosition(pos));
            }
        }
        // The switch follows the click, so this waits until the current module reports
        // MODULE_FILTER.
        assertTrue(CameraTestRun.runUntil(() -> a.getCurrentMoudle().getId() == CameraModule.MODULE_FILTER, 3000));
        // Gives the new module a second to finish setting up its views before the strip is
        // checked.
        CameraTestRun.run(1000);
        GridView strip = (GridView) a.findViewById(R.id.gv_magiclens_category);
        assertTrue(strip.isShown());
        // The strip's count must equal the liked list of category -1, which the category case
        // below shows is the filter strip's category.
        assertEquals(MagiclensUIResource.getInstance().getLikedList(-1).size(), strip.getCount());
    }

    @Test
    public void pickingAFilterReachesTheRenderer() throws Exception {
        // Starts the activity straight in filter mode, without the menu.
        CameraActivity a = CameraTestRun.start(CameraTestRun.module(CameraModule.MODULE_FILTER)).get();
        GridView strip = (GridView) a.findViewById(R.id.gv_magiclens_category);
        // Clicks position 3 with id 3; with a null view only the position and id reach the
        // listener.
        strip.performItemClick(null, 3, 3);
        CameraTestRun.run(300);
        // The picked entry's mStringValue names an asset of fragment shader source, and after 300
        // ms of stepping GL's current program must carry exactly that text.
        String picked = ((MagiclensUIResource.ShaderItem) strip.getItemAtPosition(3)).mStringValue;
        assertEquals(asset(a, picked), fragmentShaderInUse());
    }

    @Test
    public void holdingCompareShowsTheOriginal() throws Exception {
        CameraActivity a = CameraTestRun.start(CameraTestRun.module(CameraModule.MODULE_FILTER)).get();
        // Remembers the effect in use before the press, so the release can be checked to restore
        // it.
        String effect = ((GlFilterView) a.findViewById(R.id.camera_filter_view)).getCurrentEffectType();
        View compare = a.findViewById(R.id.magiclens_show_original_preview);
        int[] at = new int[2];
        // Window coordinates plus 2 pixels put the touch just inside the button's top-left corner,
        // and sending it through the activity lets normal dispatch find the button.
        compare.getLocationInWindow(at);
        touch(a, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2);
        CameraTestRun.run(200);
        // While the press is held the renderer must draw with filter_001.fs.
        assertEquals(asset(a, "filter_001.fs"), fragmentShaderInUse());
        touch(a, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2);
        CameraTestRun.run(200);
        // Releasing must bring back the effect that was in use before the press.
        assertEquals(asset(a, effect), fragmentShaderInUse());
    }

    @Test
    public void shutterSavesTheFilteredPreviewPicture() throws Exception {
        final CameraActivity a = CameraTestRun.start(CameraTestRun.module(CameraModule.MODULE_FILTER)).get();
        a.findViewById(R.id.shutter_button).performClick();
        // Single-element arrays let the lambda below store the row's URI and file path, since
        // captured locals must be effectively final.
        final Uri[] row = new Uri[1];
        final String[] path = new String[1];
        assertTrue(CameraTestRun.runUntil(() -> {
            // Lists the image rows in the app's image bucket; only the first row the cursor
            // returns is read.
            Cursor c = a.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {Images.Media._ID, Images.Media.DATA}, Images.Media.BUCKET_ID + "=?",
                    new String[] {StorageUtils.getImageBucketId()}, null);
            if (c.moveToNext()) {
                row[0] = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
                path[0] = c.getString(1);
            }
            c.close();
            // Waits for a file longer than 1000 bytes, so an empty or partial file is not taken as
            // the saved picture.
            return path[0] != null && new java.io.File(path[0]).length() > 1000;
        }, 10000));
        // the lens renders the picture from a preview frame, so it has the preview's size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path[0], o);
        BaseModule module = (BaseModule) a.getCurrentMoudle();
        Camera.Size preview = module.mParameters.getPreviewSize();
        // Areas are compared instead of sides, so a picture turned 90 degrees from the preview
        // still passes, e.g. 640x480 against 480x640, both 307200.
        assertEquals(preview.width * preview.height, o.outWidth * o.outHeight);
        // The thumbnail must point at the same MediaStore row the picture was saved to.
        assertEquals(row[0], module.mThumbController.getUri());
    }

    @Test
    public void photoModeEffectButtonShowsAndHidesTheStrip() throws Exception {
        CameraActivity a = CameraTestRun.start(CameraTestRun.launcher()).get();
        View strip = a.findViewById(R.id.gv_magiclens_category);
        // In photo mode the strip stays hidden until the effect button is pressed.
        assertFalse(strip.isShown());
        a.findViewById(R.id.effect_button).performClick();
        // the module ignores a click within 500 ms (wall clock) of the one before
        final long next = System.currentTimeMillis() + 600;
        // The wait is measured on the wall clock, so stepping simulated time alone would not get
        // past the module's 500 ms guard; the result is not asserted.
        CameraTestRun.runUntil(() -> System.currentTimeMillis() > next, 3000);
        assertTrue(strip.isShown());
        a.findViewById(R.id.effect_button).performClick();
        // The second click comes after the guard, and 300 ms of stepping lets the strip hide.
        CameraTestRun.run(300);
        assertFalse(strip.isShown());
    }

    @Test
    public void tappingAnEffectTellsItsCategory() throws Exception {
        CameraActivity a = CameraTestRun.start(CameraTestRun.module(CameraModule.MODULE_FILTER)).get();
        // Starts at -9 so an untouched pair cannot match the expected 3 and -1 by chance.
        final int[] told = {-9, -9};
        // Builds a MagiclensMenu on the content view with the filter module id, then registers a
        // callback that records categoryChange's arguments.
        MagiclensMenu menu = new MagiclensMenu(a, (ViewGroup) a.findViewById(android.R.id.content), null, CameraModule.MODULE_FILTER);
        menu.setCallback(new MagiclensMenu.MenuChangeCallBack() {
            // Only categoryChange is recorded; the other callbacks do nothing.
            public void typeChange(int position, int currentMagicType, String name) {
            }

            public void categoryChange(int position, int categoryIndex) {
                told[0] = position;
                told[1] = categoryIndex;
            }

            public void showOriginalPreivew(boolean show) {
            }

            public void isUploadPreview(boolean upload) {
            }

            public void effectMenuVisibleChanged(boolean isVisible) {
            }
        });
        ((GridView) a.findViewById(R.id.gv_magiclens_category)).performItemClick(null, 3, 3);
        // the filter strip is category -1
        assertEquals(3, told[0]);
        assertEquals(-1, told[1]);
    }

    @Test
    public void likedListWhoseSlotsAreGoneStillBuildsTheShownList() throws Exception {
        // Preferences file named liked in mode 0 (private), read by both initLikedList calls.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("liked", 0);
        Field instance = MagiclensUIResource.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clears the static mInstance so getInstance builds an object that reads these
        // preferences, not one left by an earlier case.
        instance.set(null, null);
        try {
            MagiclensUIResource.getInstance().initLikedList(sp);
            // Removes every slot index of category 0, from 0 up to the list's size, from the
            // preferences.
            for (int i = 0; i < MagiclensUIResource.getInstance().getLikedList(0).size(); i++) {
                MagiclensUIResource.removeSharedPreferencesLikedShaderi(sp, i);
            }
            // a new start reads category 0's count but none of its slots
            instance.set(null, null);
            // Clearing the singleton again makes getInstance reload from the thinned preferences,
            // as a new start would.
            MagiclensUIResource ui = MagiclensUIResource.getInstance();
            ui.initLikedList(sp);
            ui.initMagiclensShowedList(sp);
            // Category 0 must come back empty, yet initMagiclensShowedList must still build a
            // non-empty shown list.
            assertTrue(ui.getLikedList(0).isEmpty());
            assertFalse(ui.getMagiclensShowedList().isEmpty());
        } finally {
            // Clears the singleton in every outcome, so later cases do not see the state built
            // from these preferences.
            instance.set(null, null);
        }
    }

    private static void touch(CameraActivity a, int action, int x, int y) {
        // Down time and event time are both now, on the uptime clock that MotionEvent timestamps
        // use; meta state is 0.
        long now = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String asset(CameraActivity a, String name) throws Exception {
        InputStream in = a.getAssets().open(name);
        // The \\A delimiter matches only at the start of input, so next returns the whole file as
        // one token; an empty file makes next throw.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }

    /** The fragment source of the program the renderer drew with last, as GL holds it. */
    private static String fragmentShaderInUse() {
        int[] program = new int[1];
        // GL_CURRENT_PROGRAM holds the program in use on the current context, or 0 when none is.
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, program, 0);
        int[] count = new int[1];
        int[] shaders = new int[2];
        // Asks for at most 2 shaders, a vertex and a fragment shader; count receives how many
        // names were written.
        GLES20.glGetAttachedShaders(program[0], 2, count, 0, shaders, 0);
        for (int i = 0; i < count[0]; i++) {
            int[] type = new int[1];
            GLES20.glGetShaderiv(shaders[i], GLES20.GL_SHADER_TYPE, type, 0);
            // Returns the first attached shader whose type is fragment; null when none matches,
            // e.g. when count is 0.
            if (type[0] == GLES20.GL_FRAGMENT_SHADER) {
                return GLES20.glGetShaderSource(shaders[i]);
            }
        }
        return null;
    }
}
