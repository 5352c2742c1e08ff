/*
 * Checks that ThumbnailController forgets a picture whose media row is gone: the controller is
 * given a picture's Uri and a 96x96 bitmap, the row is deleted, and after updateDisplayIfNeeded
 * getUri returns null.
 */
package com.ixvovo.ucam.thumbnail;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixvovo.ucam.ui.RotateImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThumbnailControllerTest {

    @Test
    public void aDeletedPictureIsForgotten() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A row in bucket "1" with colour 0, made through the shared BaseImageManagerTest helper.
        Uri uri = BaseImageManagerTest.addPicture(resolver, "shot", "1", 1000, 0);
        ThumbnailController controller = new ThumbnailController(
                RuntimeEnvironment.getApplication().getResources(),
                new RotateImageView(RuntimeEnvironment.getApplication()), resolver);
        controller.setData(uri, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888), false);

        resolver.delete(uri, null, null);
        // The deletion is only noticed when the display is updated; getUri is read after that.
        controller.updateDisplayIfNeeded();

        assertNull(controller.getUri());
    }
}
