/*
 * Checks the collage strip's adapter under Robolectric: pictures go in through setThumbnail, and
 * the tests then read counts, items by position, change notifications and any editor the adapter
 * starts. JUnit builds a fresh test instance for each test, so every test gets its own activity
 * and adapter from the field initializers, and mChanges starts at zero.
 */
package com.ixvovo.ucam.modules.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixvovo.ucomm.puzzle.PuzzleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollageMenuAdapterTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CollageMenuAdapter mAdapter = new CollageMenuAdapter(mActivity);
    /**
     * Counts thumbnailChanged calls; only the first test registers the listener that raises it.
     */
    private int mChanges;

    private void add(int n, boolean puzzleStarted) {
        for (int i = 0; i < n; i++) {
            Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            mAdapter.setThumbnail(thumb, Uri.parse("content://pictures/" + mAdapter.getItemCount()), null,
                    puzzleStarted && i == 0);
        }
    }

    @Test
    public void deletingAPictureLeavesTheOthersAndTheAddSlot() {
        mAdapter.setThumbnailListener(new CollageMenuAdapter.ThumbnailListener() {
            @Override
            public void thumbnailChanged() {
                mChanges++;
            }
        });
        add(3, false);
        mAdapter.deleteItem(1);

        assertEquals(2, mAdapter.getItemCount());
        // getCount is one more than getItemCount; the extra position is the add slot, and getItem
        // returns null for it.
        assertEquals(3, mAdapter.getCount());
        // Four notifications: three from the additions and one from the deletion.
        assertEquals(4, mChanges);
        // Deleting index 1 shifts picture 2 down into its place.
        assertEquals(Uri.parse("content://pictures/2"), mAdapter.getItem(1));
        assertNull(mAdapter.getItem(2));
    }

    @Test
    public void theNinthPictureOpensTheEditorOnceAndATenthIsDropped() {
        add(10, false);

        // Nine is the cap, so the tenth add is dropped.
        assertEquals(9, mAdapter.getItemCount());
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9, started.getParcelableArrayExtra("ucam.puzzle.IMAGES").length);
        assertEquals(Uri.parse("content://pictures/8"), started.getParcelableArrayExtra("ucam.puzzle.IMAGES")[8]);
        // A second start is absent, so the tenth add does not reopen the editor.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void aSetWhoseEditorIsAlreadyOpenDoesNotOpenItAgain() {
        // The true flag rides on the first picture, marking a set whose editor is already open.
        add(9, true);

        assertEquals(9, mAdapter.getItemCount());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
