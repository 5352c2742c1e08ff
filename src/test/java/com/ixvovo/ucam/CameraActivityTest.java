package com.ixvovo.ucam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore.Images;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The photo mode's jobs, through CameraActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** The pictures whose MediaStore rows name a file in the image folder that holds a JPEG. */
    static int savedPictures(CameraActivity activity) {
        Cursor c = activity.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {Images.Media.DATA}, Images.Media.BUCKET_ID + "=?",
                new String[] {StorageUtils.getImageBucketId()}, null);
        int n = 0;
        while (c.moveToNext()) {
            File file = new File(c.getString(0));
            if (file.length() > 1000) {
                n++;
            }
        }
        c.close();
        return n;
    }

    @Test
    public void shutterSavesThePicture() throws Exception {
        final CameraActivity activity = CameraTestRun.start(CameraTestRun.launcher()).get();
        activity.findViewById(R.id.shutter_button).performClick();
        assertTrue(CameraTestRun.runUntil(() -> savedPictures(activity) == 1, 10000));
    }
}
