/*
 * Drives the image picker from start to finish. A test content provider under the media authority
 * answers each query with ids 11, 12 and 13. ImageGallery.showImagePicker starts the picker for a
 * result, and the test replays that recorded intent to build the picker activity. Three grid
 * clicks with a limit of two then follow, and the confirm button must return the URIs of the last
 * two picks.
 */
package com.ixvovo.ugallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseImagePickerTest {

    /** Three image rows, ids 11, 12, 13, newest first. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, selection and sort order. MatrixCursor.addRow needs one value per
         * column, so this answers only a one-column projection, putting the id in that column.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (long id = 11; id <= 13; id++) {
                cursor.addRow(new Object[] { id });
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void answersWithThePickedUrisUpToTheMaxCount() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // 2 is the most picks allowed; the test checks only the request code of what was started,
        // then reuses its intent.
        ImageGallery.showImagePicker(caller, 99999, 2, "puzzle");
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(99999, started.requestCode);

        Activity picker = Robolectric.buildActivity(BaseImagePicker.class, started.intent).setup().get();
        // Gives the picker a calling activity, as a start for result would on a device.
        shadowOf(picker).setCallingActivity(caller.getComponentName());
        // The grid is looked up under the platform list id.
        GridView grid = (GridView) picker.findViewById(android.R.id.list);
        // Three picks with room for two: the first gives way.
        grid.performItemClick(null, 0, 0);
        // performItemClick takes position and id; positions 0, 1 and 2 map to rows 11, 12 and 13.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        // button1 confirms the selection and ends the picker with its result.
        picker.findViewById(android.R.id.button1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // With room for two, the third pick pushes out the first (11), leaving 12 and 13 in pick
        // order. Each is the external images URI with its id appended, returned under the extra
        // "Extra.Image.Uris".
        assertArrayEquals(new Uri[] { ContentUris.withAppendedId(base, 12), ContentUris.withAppendedId(base, 13) },
                shadowOf(picker).getResultIntent().getParcelableArrayExtra("Extra.Image.Uris"));
    }
}
