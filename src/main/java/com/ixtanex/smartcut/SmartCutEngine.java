/*
 * Wraps a native region-cutting engine behind a lazily created singleton that holds one native
 * handle at a time. loadImage frees any earlier handle and creates a new one from the bitmap, and
 * doSmartCut, reset and save then work on that handle. destroyInstance frees the handle and drops
 * the singleton. A first-cut flag is set by load and reset and cleared once a cut returns a
 * result.
 */
package com.ixtanex.smartcut;

import android.graphics.Bitmap;

public class SmartCutEngine {
    public static final int EFFECT_MONO = 0;
    public static final int EFFECT_BLUR = 1;
    public static final int EFFECT_MOSAIC = 2;
    public static final int EFFECT_BLACK = 3;
    public static final int EFFECT_BACKGROUND = 4;
    /**
     * A value of 0 means no native engine is held, and recycle uses this to skip uninit.
     */
    private int mHandle = 0;
    private boolean mIsFirst = true;

    private int mWidth = 0;
    private int mHeight = 0;

    public enum Mode {CUT_REGION_ADD, CUT_REGION_REMOVE}

    private SmartCutEngine() {
    }
    static {
        System.loadLibrary("smart_cut_jni");
    }
    private static SmartCutEngine sInstance = null;

    /**
     * Created on the first call and kept until destroyInstance, after which the next call builds a
     * new engine with no image loaded.
     */
    public static SmartCutEngine getInstance() {
        if (sInstance == null) {
            sInstance = new SmartCutEngine();
        }
        return sInstance;
    }
    public static void destroyInstance() {
    	if (sInstance != null) {
    		sInstance.recycle();
    		sInstance = null;
    	}
    	
    }
    /**
     * load dst bitmap
     * @param bmp
     */
    public void loadImage(Bitmap bmp) {
        // Recycling first frees the previous image's native state, and the size fields are set
        // before init, so getWidth and getHeight describe the new bitmap even if init returns 0.
        mIsFirst = true;
        this.recycle();

        mWidth = bmp.getWidth();
        mHeight = bmp.getHeight();

        mHandle = init(bmp);
    }
    /**
     * recycle engine resource when app over on demand.
     */
    private void recycle() {
        if (mHandle != 0) {
            SmartCutEngine.uninit(mHandle);
            mHandle = 0;
        }
    }
    
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
    /**
     * reset the engine for recut
     */
    public void reset(Bitmap outImage) {
        mIsFirst = true;
        // Sets the first-cut flag again, so the next doSmartCut passes 0 for isFirst.
        reset(mHandle, outImage);
    }

    /**
     * manual cut 
     * @param inPath
     * @param outImage
     * @param mode
     * @param bMultithread
     */
    public int[][] doSmartCut(Bitmap inPath, Bitmap outImage, Mode mode, boolean bMultithread) {
        // Worked mapping: after loadImage or reset, isFirst is 0 and CUT_REGION_ADD gives 0. After
        // a cut returns non-null, later cuts pass isFirst 1, and CUT_REGION_REMOVE passes 1 as
        // isRemove.
        int isFirst = mIsFirst ? 0 : 1;
        int nMode = (mode == Mode.CUT_REGION_ADD) ? 0 : 1;
        int[][] res = doSmartCut(mHandle, inPath, outImage, isFirst, nMode, bMultithread);
        // A null result leaves the flag unchanged, so the next call is still sent as a first cut.
        if (res != null) {
            mIsFirst = false;
        }
        return res;
    }

    public void save(Bitmap outBmp,int method) {
        save(mHandle, outBmp,method);
    }


    private native static int init(Bitmap srcPath);
    private native static void reset(int handle, Bitmap outImage);
    private native static void uninit(int handle);
    private native static void save(int handle, Bitmap outBmp,int method);
    private native static int[][] doSmartCut(int handle, Bitmap inPath, Bitmap outImage,
    		int isFirst, int isRemove, boolean bMultithread);

}
