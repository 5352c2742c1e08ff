/*
 * Fills FakeMediaProvider with three JPEG rows and checks that getLastImage returns the row with
 * the newest DATE_TAKEN in the given bucket, and that its bitmap decodes to that row's colour.
 * addPicture is shared with ThumbnailControllerTest.
 */
package com.ixvovo.ucam.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore.Images;

import com.ixvovo.ucam.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseImageManagerTest {

    @Test
    public void lastImageIsTheNewestOfTheImageFolder() throws Exception {
        // The provider is registered under the "media" authority before the resolver is used.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String bucket = StorageUtils.getImageBucketId();
        addPicture(resolver, "older", bucket, 1000, Color.RED);
        Uri newest = addPicture(resolver, "newest", bucket, 3000, Color.GREEN);
        // bucket + "0" is a different bucket with the newest date of all (5000), so the test fails
        // if the bucket is ignored.
        addPicture(resolver, "elsewhere", bucket + "0", 5000, Color.BLUE);

        BaseImage image = new BaseImageManager().getLastImage(RuntimeEnvironment.getApplication(),
                resolver, bucket);

        assertEquals(newest, image.getUri());
        Bitmap bitmap = image.getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // JPEG is lossy, so the centre pixel is checked against ranges rather than exact green.
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 50 && Color.blue(pixel) < 50);
    }

    /** A media-store row and its JPEG file, all of one colour. */
    static Uri addPicture(ContentResolver resolver, String name, String bucket, long date,
            int color) throws Exception {
        // Inserts the row, reads back the DATA path the provider assigned, writes a 200x120 JPEG
        // of the colour there at quality 90, and returns the row's Uri.
        ContentValues values = new ContentValues();
        values.put(Images.Media.DISPLAY_NAME, name + ".jpg");
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.DATE_TAKEN, date);
        values.put(Images.Media.BUCKET_ID, bucket);
        Uri uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor c = resolver.query(uri, new String[] { Images.Media.DATA }, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        // The assigned path's folder is created first, so the FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap picture = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return uri;
    }
}
