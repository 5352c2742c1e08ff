package com.ixvovo.ugallery.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes an image list for the viewer: where the images are, which kinds, their order and
 * their bucket.
 */
public class ImageManager {

    /** Where the listed images are stored. */
    public enum DataLocation {
        ALL
    }

    /** The parameters of an image list, sent to the viewer in an Intent. */
    public static class ImageListParam implements Parcelable {
        public DataLocation mLocation;
        public int mInclusion;
        public int mSort;
        public String mBucketId;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(mLocation.name());
            out.writeInt(mInclusion);
            out.writeInt(mSort);
            out.writeString(mBucketId);
        }

        public static final Parcelable.Creator<ImageListParam> CREATOR =
                new Parcelable.Creator<ImageListParam>() {
            @Override
            public ImageListParam createFromParcel(Parcel in) {
                ImageListParam param = new ImageListParam();
                param.mLocation = DataLocation.valueOf(in.readString());
                param.mInclusion = in.readInt();
                param.mSort = in.readInt();
                param.mBucketId = in.readString();
                return param;
            }

            @Override
            public ImageListParam[] newArray(int size) {
                return new ImageListParam[size];
            }
        };
    }

    public static ImageListParam getImageListParam(DataLocation location, int inclusion, int sort,
            String bucketId) {
        ImageListParam param = new ImageListParam();
        param.mLocation = location;
        param.mInclusion = inclusion;
        param.mSort = sort;
        param.mBucketId = bucketId;
        return param;
    }
}
