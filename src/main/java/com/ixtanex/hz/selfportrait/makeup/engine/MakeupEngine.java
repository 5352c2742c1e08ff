/*
 * Java front end to a native face-beautify library that is loaded when the class initializes. Most
 * public methods call native code directly, while faceBeautify and takeFaceBeautifyPicture first
 * add the wrinkle level held in shared static state. Native code reports a finished picture save
 * by calling back into nativeCaptureCompleted, which hands the result to the one registered
 * listener.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public class MakeupEngine {
		public static final int DEFAULT_LEVEL = 0;
		public static final int LEVEL_HEIGHT = 100;
		public static final int LEVEL_MIDDLE = 75;
		public static final int LEVEL_LOW = 50;
		
		/**
		 * These start at 0, but the static block below runs after them and raises both to
		 * LEVEL_HEIGHT (100) before any method can run.
		 */
		private static int mWrinkleLevel = 0;
		private static int mWhiteningLevel = 0;
		
		/**
		 * Only one listener is kept: setting another replaces it, and setting null turns the
		 * callback off.
		 */
		private static OnSavePictureCompletedListener mSavePicCompletedListener;
		
		static {
			// A missing library is only logged, so the class still loads, and each native method
			// then throws UnsatisfiedLinkError when it is called.
			try {
				System.loadLibrary("ts_face_beautify_jni");
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
				Log.e(MakeupEngine.class.getName(), "ts_black_face_beautify_jni library not found!");
			}
			
			mWrinkleLevel = LEVEL_HEIGHT;	
			mWhiteningLevel = LEVEL_HEIGHT;
		}
		
		public interface OnSavePictureCompletedListener {
			void onCompleted(boolean result);
		}
		
		public static void setOnSavePictureCompletedListener(final OnSavePictureCompletedListener l) {
			mSavePicCompletedListener = l;
		}
		
		/**
		 * There is no range check, so the value reaches native code unchanged through faceBeautify
		 * and takeFaceBeautifyPicture.
		 */
		public static void setWrinkLevel(final int level) {
			mWrinkleLevel = level;
		}
		
		public static int getWrinkLevel()
		{
			return mWrinkleLevel;
		}
		
		public static void setWhiteningLevel(final int level) {
			mWhiteningLevel = level;
		}
		
		public static int getWhiteningLevel()
		{
			return mWhiteningLevel;
		}
		
		/**
		 * The wrinkle level is read at call time, so a setWrinkLevel call takes effect on the next
		 * frame passed in.
		 */
		public static boolean faceBeautify(final byte[] NV21InBuf, final byte[] NV21OutBuf, final int frameWidth, final int frameHeight,
								final Rect faceRect) {
			return FaceBeautify(NV21InBuf, NV21OutBuf, frameWidth, frameHeight, faceRect, mWrinkleLevel);
		}
		
		/**
		 * Besides this return value, the outcome can also arrive through nativeCaptureCompleted
		 * once native code finishes saving.
		 */
		public static boolean takeFaceBeautifyPicture(final byte[] jpgBuf, final Rect faceRect, final String savedFileName, 
								final boolean isMultipleThread) {
			return TakeFaceBeautifyPicture(jpgBuf, faceRect, mWrinkleLevel, savedFileName, isMultipleThread);
		}
		
		public native static boolean warpFace(final byte[] NV21InBuf, final byte[] NV21OutBuf, final int frameWidth, final int frameHeight,
										final Rect faceRect, final Rect srcRect, final Rect dstRect, final int param1, final int param2);
		public native static boolean skinClean(final byte[] NV21InBuf, final byte[] NV21OutBuf, final int frameWidth, final int frameHeight,
												final Rect faceRect,final int level);
		public native static boolean skinWhiten(final byte[] nv21Buf, final int width, final int height, final int level);
		private native static boolean FaceBeautify(final byte[] NV21InBuf, final byte[] NV21OutBuf, final int frameWidth, final int frameHeight,
				final Rect faceRect0, final int level);
		public native static boolean rotateImage(final String path, final int degress);
		private native static boolean TakeFaceBeautifyPicture(final byte[] jpgBuf, final Rect faceRect, final int level, 
														final String savedFileName, final boolean isMultipleThread);
		public native static boolean doDeblemish(final byte [] NV21Data, final byte [] outBuf,
											final int frameWidth, final int frameHeight,
											final Rect faceRect, final MakeupDeblemish[] deblemish);
		public native static boolean doProcessBeautify(final Bitmap inBitmap,final Bitmap outBitmap,final int whiteLevel,final int slimFaceLevel,final Rect face,final int enlargeEyeLevel,final int skinSmoothLevel,final int noseLevel,final int lipsLevel);
		
	// Called from native code when a picture has been saved
	private static void nativeCaptureCompleted(final boolean result) {
		// Checked on each call because no listener may have been set, or it may have been cleared
		// with null.
		if (mSavePicCompletedListener != null) {
			mSavePicCompletedListener.onCompleted(result);
		}
	}
	
}
