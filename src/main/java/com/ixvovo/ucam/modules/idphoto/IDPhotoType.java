package com.ixvovo.ucam.modules.idphoto;

/**
 * One ID photo type: its id, name, print size, background colour and height/width ratio.
 */
public class IDPhotoType {
    private final int mId;
    private final String mName;
    private final String mSize;
    private final String mBackground;
    private final float mRatio;

    public IDPhotoType(int id, String name, String size, String background, float ratio) {
        mId = id;
        mName = name;
        mSize = size;
        mBackground = background;
        mRatio = ratio;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getSize() {
        return mSize;
    }

    public String getBackground() {
        return mBackground;
    }

    /** Height / width. */
    public float getRatio() {
        return mRatio;
    }
}
