/*
 * Stand-in (Robolectric shadow) for android.media.MediaMetadataRetriever, the reader of video
 * files: it reads the YUV4MPEG2 files that the MediaRecorder stand-in writes, from a path or a
 * descriptor. extractMetadata gives the video width, height and duration (ms); a frame at a time
 * (negative: the first) comes as an ARGB bitmap, scaled to fit the asked box for the scaled
 * forms. Any other data is refused with IllegalArgumentException, as a device refuses a file it
 * cannot read.
 */
package com.ixvovo.ucam.standin;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.ixvovo.ucam.jni.ImageProcessJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

@Implements(MediaMetadataRetriever.class)
public class MediaMetadataRetrieverStandIn {
    private String mPath;
    private FileDescriptor mFd;
    private int mWidth;
    private int mHeight;
    private int mRateNum;
    private int mRateDen;
    private int mHeaderLength;
    private int mFrames;

    @Implementation
    protected void setDataSource(String path) {
        mPath = path;
        mFd = null;
        readHeader();
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        mFd = fd;
        mPath = null;
        readHeader();
    }

    @Implementation
    protected String extractMetadata(int key) {
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(mWidth);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(mHeight);
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(mFrames * 1000L * mRateDen / mRateNum);
            default:
                return null;
        }
    }

    /** Every getFrameAtTime and getScaledFrameAtTime form comes here; dstWidth -1: unscaled. */
    @Implementation
    protected Bitmap _getFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
            MediaMetadataRetriever.BitmapParams params) {
        if (mFrames == 0) {
            return null;
        }
        long index = timeUs < 0 ? 0 : Math.min(mFrames - 1, timeUs * mRateNum / (mRateDen * 1000000L));
        int ySize = mWidth * mHeight;
        int cSize = ySize / 4;
        byte[] planes = read(mHeaderLength + index * frameLength() + MediaRecorderStandIn.FRAME.length,
                ySize + 2 * cSize);
        byte[] nv21 = new byte[planes.length];
        System.arraycopy(planes, 0, nv21, 0, ySize);
        for (int i = 0; i < cSize; i++) {
            nv21[ySize + 2 * i] = planes[ySize + cSize + i];
            nv21[ySize + 2 * i + 1] = planes[ySize + i];
        }
        Bitmap frame = ImageProcessJni.nv21ToBitmap(nv21, mWidth, mHeight);
        if (dstWidth <= 0) {
            return frame;
        }
        float scale = Math.min((float) dstWidth / mWidth, (float) dstHeight / mHeight);
        return Bitmap.createScaledBitmap(frame, Math.round(mWidth * scale),
                Math.round(mHeight * scale), true);
    }

    private int frameLength() {
        return MediaRecorderStandIn.FRAME.length + mWidth * mHeight * 3 / 2;
    }

    /** "YUV4MPEG2 W<w> H<h> F<num>:<den> ...\n": the size, the rate and the number of frames. */
    private void readHeader() {
        String start = new String(read(0, 128), StandardCharsets.US_ASCII);
        int end = start.indexOf('\n');
        if (!start.startsWith(MediaRecorderStandIn.MAGIC + " ") || end < 0) {
            throw new IllegalArgumentException("not a video this reader knows");
        }
        mHeaderLength = end + 1;
        mRateNum = 0;
        for (String field : start.substring(0, end).split(" ")) {
            if (field.startsWith("W")) {
                mWidth = Integer.parseInt(field.substring(1));
            } else if (field.startsWith("H")) {
                mHeight = Integer.parseInt(field.substring(1));
            } else if (field.startsWith("F")) {
                String[] rate = field.substring(1).split(":");
                mRateNum = Integer.parseInt(rate[0]);
                mRateDen = Integer.parseInt(rate[1]);
            }
        }
        mFrames = (int) ((size() - mHeaderLength) / frameLength());
    }

    private long size() {
        try {
            FileChannel channel = channel();
            try {
                return channel.size();
            } finally {
                closeOwn(channel);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read the video", e);
        }
    }

    /** Up to length bytes at position: fewer only at the end of the data. */
    private byte[] read(long position, int length) {
        try {
            FileChannel channel = channel();
            try {
                ByteBuffer buffer = ByteBuffer.allocate(length);
                while (buffer.hasRemaining()
                        && channel.read(buffer, position + buffer.position()) > 0) {
                    // reads on
                }
                byte[] bytes = new byte[buffer.position()];
                buffer.flip();
                buffer.get(bytes);
                return bytes;
            } finally {
                closeOwn(channel);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read the video", e);
        }
    }

    private FileChannel channel() throws IOException {
        return mFd != null ? new FileInputStream(mFd).getChannel() : FileChannel.open(Paths.get(mPath));
    }

    /** Closes a channel it opened on the path; the caller's descriptor stays open. */
    private void closeOwn(FileChannel channel) throws IOException {
        if (mFd == null) {
            channel.close();
        }
    }
}
