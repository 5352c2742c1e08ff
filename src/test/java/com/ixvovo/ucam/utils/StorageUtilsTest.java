/*
 * Runs the save path of a captured JPEG against Robolectric's fake media provider. newImage
 * inserts a row, and updateImage writes the bytes to the file named from the title and fills in
 * the row. The test reads back both the file and the row, filtering the query by the image bucket
 * id so it finds only the row StorageUtils made.
 */
package com.ixvovo.ucam.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageUtilsTest {

    @Test
    public void updateImageWritesTheFileAndCompletesTheRow() throws Exception {
        // Registering the fake under MediaStore.AUTHORITY routes the resolver's media inserts and
        // queries to it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long date = 1400000000000L;
        String title = StorageUtils.createJpegName(date);
        // The JPEG start and end markers around three filler bytes; seven bytes in all, so the
        // size column checked below must read 7.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};

        Uri uri = StorageUtils.newImage(resolver, title, date, 640, 480);
        // Passes a null fourth argument and an orientation of 90; width and height repeat those
        // given to newImage.
        assertTrue(StorageUtils.updateImage(resolver, uri, title, date, null, 90, jpeg, 640, 480));

        // generateFilepath(title) has to name the same file updateImage wrote, or the read below
        // fails.
        String path = StorageUtils.generateFilepath(title);
        assertArrayEquals(jpeg, Files.readAllBytes(Paths.get(path)));
        // Columns come back in projection order: index 0 is the data path, 1 the orientation, 2
        // the size.
        Cursor c = resolver.query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {Images.Media.DATA, Images.Media.ORIENTATION, Images.Media.SIZE},
                Images.Media.BUCKET_ID + "=?", new String[] {StorageUtils.getImageBucketId()}, null);
        assertTrue(c.moveToFirst());
        assertEquals(path, c.getString(0));
        assertEquals(90, c.getInt(1));
        assertEquals(jpeg.length, c.getInt(2));
        c.close();
    }
}
