/*
 * Reads one frame with a MediaMetadataRetriever from either a path or a file descriptor and
 * releases the retriever whether or not the read succeeds. Only a frame wider than the target is
 * scaled down, proportionally; narrower frames come back at their own size. It returns null when
 * no frame could be read.
 */
package com.ixvovo.ucam.modules.videocamera;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.ixvovo.ucam.utils.LogUtils;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A frame of a video file as a bitmap scaled to a width, for the review of a recorded video.
 */
public class Thumbnail {
    private static final String TAG = "Thumbnail";

    public static Bitmap createVideoThumbnailBitmap(FileDescriptor fd, int targetWidth) {
        return createVideoThumbnailBitmap(null, fd, targetWidth);
    }

    public static Bitmap createVideoThumbnailBitmap(String filePath, int targetWidth) {
        return createVideoThumbnailBitmap(filePath, null, targetWidth);
    }

    private static Bitmap createVideoThumbnailBitmap(String filePath, FileDescriptor fd,
            int targetWidth) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (filePath != null) {
                retriever.setDataSource(filePath);
            } else {
                retriever.setDataSource(fd);
            }
            // A negative time lets the retriever return any frame it treats as representative,
            // instead of one at a given timestamp.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "cannot read a frame of the video", e);
        } finally {
            // release() declares IOException on newer API levels, hence the wider catch.
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                LogUtils.error(TAG, "cannot release the retriever", e);
            }
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        if (width > targetWidth) {
            // Height keeps the aspect ratio: a 1920x1080 frame scaled to width 480 gives 1080 *
            // 480 / 1920 = 270.
            int height = Math.round(bitmap.getHeight() * (float) targetWidth / width);
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, height, true);
        }
        return bitmap;
    }
}
