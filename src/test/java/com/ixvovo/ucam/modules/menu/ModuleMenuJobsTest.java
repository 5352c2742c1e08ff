/*
 * Starts CameraActivity through CameraTestRun as the launcher would, opens the mode menu with the
 * top switcher button and checks each menu job. The jobs are: the row count and hidden top bar,
 * back closing the menu, switching to each mode, banners paging on their own, and the edit row
 * leading through the picker to the editor. Module switches and camera opening are awaited with
 * CameraTestRun.runUntil, which takes a condition and a limit in milliseconds and whose result is
 * asserted. Private module state is read by reflection.
 */
package com.ixvovo.ucam.modules.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.CameraTestRun;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ugallery.UphotoImagePicker;
import com.ixvovo.uphoto.ImageEditControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The mode menu's jobs, through CameraActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class ModuleMenuJobsTest {

    private static CameraActivity startAndOpenMenu() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        openMenu(activity);
        return activity;
    }

    private static void openMenu(final CameraActivity activity) throws Exception {
        // the module ignores a click within 500 ms (real time) of the last one
        Thread.sleep(600);
        activity.findViewById(R.id.top_switcher_mode).performClick();
        // The menu is awaited for up to 3 s and must show before the helper returns.
        assertTrue(CameraTestRun.runUntil(() -> activity.isShowModuleMenu(), 3000));
    }

    private static boolean cameraOpen(CameraModule module) {
        // The camera counts as open while the module holds a non-null mCameraDevice.
        return ReflectionHelpers.getField(module, "mCameraDevice") != null;
    }

    private static Uri lastPicture(CameraModule module) {
        // The Uri behind the module's thumbnail; the edit test waits until it is non-null after a
        // shot.
        return ((ThumbnailController) ReflectionHelpers.getField(module, "mThumbController")).getUri();
    }

    /** Clicks the menu row at pos as the user taps it. */
    private static void pick(CameraActivity activity, int pos) {
        // The row is built from the adapter with no recycled view and then clicked, so the click
        // does not depend on the list having laid out its rows.
        ListView list = (ListView) activity.findViewById(R.id.module_listview);
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, pos);
    }

    @Test
    public void switcherButtonOpensTheMenu() throws Exception {
        CameraActivity activity = startAndOpenMenu();
        ListView list = (ListView) activity.findViewById(R.id.module_listview);
        // Six rows: modes at positions 0 to 4 and the edit job at 5, as the tests below use them.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.top_bar).getVisibility());
    }

    @Test
    public void backClosesTheMenu() throws Exception {
        CameraActivity activity = startAndOpenMenu();
        activity.onBackPressed();
        assertFalse(activity.isShowModuleMenu());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_bar).getVisibility());
    }

    @Test
    public void pickingEachModeEndsTheOldModuleAndStartsItsScreenWithTheCameraOpen() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        // Parallel arrays: row positions[i] should switch to module modules[i], whose screen
        // contains screenViews[i]. For example, row 1 gives module 32, whose screen has
        // effect_button. The last step returns to row 0 and module 1.
        int[] modules = {32, 16, 5, 3, 1};
        int[] positions = {1, 2, 3, 4, 0};
        int[] screenViews = {R.id.effect_button, R.id.video_play_button, R.id.collage_shutter_button,
                R.id.panorama_view, R.id.magiclens_menu_layout_cate};
        for (int i = 0; i < modules.length; i++) {
            // The old module is captured before the switch, so its camera can be checked as closed
            // afterwards.
            final CameraModule old = activity.mCurrentModule;
            openMenu(activity);
            pick(activity, positions[i]);
            final int id = modules[i];
            assertTrue("module " + id, CameraTestRun.runUntil(() -> activity.mCurrentModule.getId() == id
                    && cameraOpen(activity.mCurrentModule), 8000));
            assertFalse(cameraOpen(old));
            assertFalse(activity.isShowModuleMenu());
            assertNotNull(activity.findViewById(screenViews[i]));
        }
    }

    @Test
    public void bannersPageByThemselvesAndTheDotFollows() throws Exception {
        final CameraActivity activity = startAndOpenMenu();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.module_menu_viewpager);
        LinearLayout dots = (LinearLayout) activity.findViewById(R.id.module_menu_banner_dot);
        assertEquals(0, pager.getCurrentItem());
        // The pager reaches page 1 without input within 5 s; the dot of the current page is then
        // the disabled one.
        assertTrue(CameraTestRun.runUntil(() -> pager.getCurrentItem() == 1, 5000));
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
    }

    @Test
    public void editOpensThePickerThenTheEditorWithTheLastPicture() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        // A shot is taken first so the module has a last picture, awaited for up to 10 s.
        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> lastPicture(activity.mCurrentModule) != null, 10000));
        Uri last = lastPicture(activity.mCurrentModule);
        openMenu(activity);
        pick(activity, 5);

        ShadowActivity shadow = shadowOf(activity);
        // The edit row starts the picker for a result, with ModuleMenu.REQUEST_CODE_PICK.
        ShadowActivity.IntentForResult forPicker = shadow.getNextStartedActivityForResult();
        assertEquals(UphotoImagePicker.class.getName(), forPicker.intent.getComponent().getClassName());
        assertEquals(ModuleMenu.REQUEST_CODE_PICK, forPicker.requestCode);
        UphotoImagePicker picker = Robolectric.buildActivity(UphotoImagePicker.class, forPicker.intent).setup().get();
        // The camera activity is set as the picker's caller before the picker answers.
        shadowOf(picker).setCallingActivity(activity.getComponentName());
        GridView grid = (GridView) picker.findViewById(android.R.id.list);
        // The first grid entry is chosen and button1 confirms it; receiveResult then hands the
        // picker's result back to the camera activity.
        grid.performItemClick(null, 0, 0);
        picker.findViewById(android.R.id.button1).performClick();
        Intent answer = shadowOf(picker).getResultIntent();
        shadow.receiveResult(forPicker.intent, shadowOf(picker).getResultCode(), answer);

        Intent edit = shadow.getNextStartedActivity();
        assertEquals(ImageEditControlActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is opened on the last shot's Uri, not on the picked entry.
        assertEquals(last, edit.getData());
        Activity editor = Robolectric.buildActivity(ImageEditControlActivity.class, edit).setup().get();
        // The editor's first content child is an ImageView whose bitmap must have decoded to a
        // positive width.
        ImageView image = (ImageView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
    }
}
