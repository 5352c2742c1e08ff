/*
 * Serves image-capture requests from other apps. The extras of the launching intent are read once
 * at init to decide how the caller wants the photo back, and each captured JPEG is routed by that
 * choice. A request marked as type 1 sends the shot straight to the messaging compose screen.
 * Otherwise the bytes are held in mImageData and a retake/done review bar is shown, except on
 * model "M9", which attaches at once. doAttach then writes to the caller's EXTRA_OUTPUT URI,
 * returns an inline bitmap, or hands a file to a crop activity whose result onActivityResult
 * forwards before finishing.
 */
package com.ixvovo.ucam.modules;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.Exif;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraInterfaceModule extends NormalModule implements
		View.OnClickListener {

	private static final String TAG = "PhotoInterfaceModule";

	private ImageView mCameraFrame;

	private View mRetakeView;
	private View mDoneView;

	private View mReviewBar;
	private View mBottomBar;

	/**
	 * JPEG bytes of the capture under review; non-null means review is showing, and retake, attach
	 * and destroy all clear it.
	 */
	private byte[] mImageData;
	private Uri mSaveUri;
	private boolean mCropReturnData;
	/**
	 * The caller's "crop" extra: null means no cropping, "circle" is sent to the cropper as
	 * circleCrop, and any other value is passed on unchanged.
	 */
	private String mCropValue;
	/**
	 * The aspect and output sizes default to 0 when absent; zero or negative values are never
	 * forwarded to the cropper.
	 */
	private int mCropAspectX;
	private int mCropAspectY;
	private int mCropOutputX;
	private int mCropOutputY;

	private final static int REQUEST_CROP = 1000;

	/**
	 * Caller kind from setupCaptureParams: 2 crop, 1 "vissage", 3 "uphoto", 4 file: save URI, 0
	 * anything else; it stays -1 when the intent has no extras.
	 */
	private int mCalledFrom = -1;
	/**
	 * Fixed names in the app's private files directory, reused for every capture; each write
	 * deletes the old file first.
	 */
	private static final String sTempCropFilename = "crop-temp";
	private static final String sTempLeMediaFilename = "LeMedia-temp";

	private static final String CROP_CROP = "crop";
	private static final String CROP_ASPECTX = "aspectX";
	private static final String CROP_ASPECTY = "aspectY";
	private static final String CROP_OUTPUTX = "outputX";
	private static final String CROP_OUTPUTY = "outputY";
	private static final String CROP_RETURN_DATA = "return-data";

	CameraInterfaceModule() {
		super(MODULE_CAMERA_INTERFACE);
	}

	@Override
	public String getName() {
		return "CameraInterface";
	}

	@Override
	public void init(CameraActivity activity, ViewGroup rootView) {
		super.init(activity, rootView);
		// Set before reading the extras, so the module always acts as a capture-intent handler.
		mIsImageCaptureIntent = true;
		setupCaptureParams();
	}

	@Override
	protected void initializeModuleControls() {
		super.initializeModuleControls();
        mActivity.setmNeedGestureDetector(false);
        mRootView.findViewById(R.id.review_thumbnail_layout).setVisibility(View.GONE);
		mRootView.findViewById(R.id.effect_button).setVisibility(View.GONE);
		mRootView.findViewById(R.id.top_switcher_mode).setVisibility(View.GONE);
		ViewStub vs = (ViewStub) mRootView
				.findViewById(R.id.ucam_interface_stub);
		// The stub inflates to the ImageView that shows the captured frame; it stays hidden until
		// showPostCaptureAlert.
		mCameraFrame = (ImageView) vs.inflate();

		// The review controls are inflated into the root view so their buttons can be looked up by
		// id just below.
		mActivity.getLayoutInflater().inflate(R.layout.review_controls,
				mRootView);
		mRetakeView = mRootView.findViewById(R.id.review_retake_button);
		mRetakeView.setOnClickListener(this);
		mDoneView = mRootView.findViewById(R.id.review_save_button);
		mDoneView.setOnClickListener(this);
		mBottomBar = mRootView.findViewById(R.id.bottom_bar);
		mReviewBar = mRootView.findViewById(R.id.review_bar);
	}

	@Override
	protected void updateRemainingPicNum(boolean bNeedCount) {
		// DO NOTHING
	}

	@Override
	protected boolean isSnapFromCameraInterface() {
		return true;
	}

	@Override
	public void showBurstHintIfNeeded() {
		return;
	}

	@Override
	protected void addTouchReceivers(PreviewGestures gestures) {
		super.addTouchReceivers(gestures);
		gestures.addTouchReceiver(mReviewBar);
		gestures.addTouchReceiver(mCameraFrame);
	}

	@Override
	protected void handlePictureData(byte[] jpegData) {
		if (mFlashView != null) {
			mFlashView.setVisibility(View.GONE);
		}
		// The flash overlay is hidden first, so a capture that lands while paused is dropped with
		// the overlay already cleared.
		if (mPaused)
			return;

		mImageData = jpegData;

		// Routing: a type 1 caller skips review, "M9" attaches without review, and all other cases
		// wait for the user in the review bar.
		if (1 == mCalledFrom) {
			doStartMmsActivity(jpegData);
		} else if (Models.getModel().equals("M9")) {
			this.doAttach();
		} else {
			showPostCaptureAlert();
		}
	}

	@Override
	protected void preparePreviewCallback() {
		// Do not wait for preview started
		mIsStartPreviewDone = true;
	}

	@Override
	public void onResumeAfterSuper() {
		super.onResumeAfterSuper();
		//
		//If storage not exist, alert toast and finish
		//
		if (!Build.isTelecomCloud()) {
			// Only on model QRD_8625DSDS outside telecom-cloud builds: a missing DCIM path ends
			// the activity before any capture.
			if ("QRD_8625DSDS".equals(Models.getModel())
					&& !Utils.isPathExist(StorageUtils.DCIM)) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(R.string.no_storage),
						Toast.LENGTH_SHORT).show();
				mActivity.finish();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageData = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Only the crop request is handled; results for any other request code are ignored.
		case REQUEST_CROP: {
			Intent intent = new Intent();
			if (data != null) {
				Bundle extra = data.getExtras();
				if (extra != null) {
					intent.putExtras(extra);
				}
			}
			// The cropper's result code and extras become this activity's result, so the original
			// caller receives the crop output directly.
			mActivity.setResult(resultCode, intent);
			mActivity.finish();

			// The temp crop file is removed after finishing; when the save URI was used as the
			// crop source, this file may not exist.
			File path = mActivity.getFileStreamPath(sTempCropFilename);
			path.delete();
			break;
		}
		}
	}

	@Override
	protected boolean burstOnBackPressed() {
		// DO Nothing
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// While a capture is under review, back discards it and returns to the preview instead of
		// leaving, and the press is consumed.
		if (mImageData != null) {
			doRetake();
		} else {
			return super.onBackPressed();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The parent's click handling runs first, so its shared buttons still work alongside
		// retake and done.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.review_retake_button:
			doRetake();
			break;
		case R.id.review_save_button:
			doAttach();
			break;
		default:
			break;
		}
	}

	private void setupCaptureParams() {
		// When the intent has no extras, every field keeps its default: no save URI, no crop, and
		// mCalledFrom stays -1.
		Bundle myExtras = mActivity.getIntent().getExtras();
		if (myExtras != null) {
			mSaveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
			mCropValue = myExtras.getString(CROP_CROP);
			// Crop is checked first, so a crop request that also sets "vissage" is still treated
			// as type 2.
			if (mCropValue != null) {
				mCropAspectX = myExtras.getInt(CROP_ASPECTX, 0);
				mCropAspectY = myExtras.getInt(CROP_ASPECTY, 0);
				mCropOutputX = myExtras.getInt(CROP_OUTPUTX, 0);
				mCropOutputY = myExtras.getInt(CROP_OUTPUTY, 0);
				mCropReturnData = myExtras.getBoolean(CROP_RETURN_DATA, false);
				mCalledFrom = 2;
			} else if (myExtras.getBoolean("vissage", false)) {
				mCalledFrom = 1;
			} else if (myExtras.getBoolean("uphoto", false)) {
				mCalledFrom = 3;
			} else if (mSaveUri != null
					&& mSaveUri.toString().startsWith("file:")) {
				mCalledFrom = 4;
			} else {
				// 3 party app, camera app
				mCalledFrom = 0;
			}
		}
	}

	private void doStartMmsActivity(byte[] jpegData) {
		OutputStream tempStream = null;
		try {
			// Deleting and then reopening with mode 0 leaves the file holding only this JPEG;
			// getFileStreamPath and openFileOutput name the same file.
			File path = mActivity.getFileStreamPath(sTempLeMediaFilename);
			path.delete();
			tempStream = mActivity.openFileOutput(sTempLeMediaFilename, 0);
			tempStream.write(jpegData);
			tempStream.close();

			Uri photoUri = Uri.fromFile(path);
			final String MMS_ACTIVITY_CLS = "com.android.mms.ui.ComposeMessageActivity";
			final String MMS_PACKAGE = "com.android.mms";
			Intent sender = new Intent(Intent.ACTION_SEND)
					.setType("image/jpeg").putExtra("LeMedia", true)
					.putExtra(Intent.EXTRA_STREAM, photoUri);
			// The component is explicit; if that activity can't be started, the exception lands in
			// the catch and the caller gets RESULT_CANCELED.
			sender.setComponent(new ComponentName(MMS_PACKAGE,
					MMS_ACTIVITY_CLS));
			mActivity.startActivity(sender);
			mActivity.finish();
		} catch (Exception e) {
			mActivity.setResult(Activity.RESULT_CANCELED);
			mActivity.finish();
		} finally {
			Utils.closeSilently(tempStream);
		}
	}

	private void showPostCaptureAlert() {
		// With anti-vibrate on, the shutter shows its vibrate icon during review.
		if (mShutterButton != null && isAntiVibrateOn()) {
			mShutterButton.setImageResource(R.drawable.btn_vibrate);
		}
		if (mActivity != null) {
			mActivity.hideTopSettingsIcon();
		}
		// The thumbnail is decoded from mImageData, so handlePictureData must store the bytes
		// before this runs.
		mCameraFrame.setImageBitmap(getThumbnailBitmap());
		mCameraFrame.setVisibility(View.VISIBLE);
		if (mActivity != null) {
			mActivity.setReviewState(true);
		}
		UiUtils.fadeIn(mReviewBar);
		UiUtils.fadeOut(mBottomBar);
	}

	private void hidePostCaptureAlert() {
		// Reverses each visibility change made by showPostCaptureAlert.
		updateTopSettingsIcon();
		mCameraFrame.setVisibility(View.GONE);
		mActivity.setReviewState(false);

		UiUtils.fadeOut(mReviewBar);
		UiUtils.fadeIn(mBottomBar);

	}

	private void doRetake() {
		if (mPaused)
			return;

		mImageData = null;
		hidePostCaptureAlert();
		mActivity.showTopSettingsIcon();
		// The preview is set up again so another shot can be taken.
		setupPreview();
	}

	private void doAttach() {
		if (mPaused)
			return;

		byte[] data = mImageData;
		if ("M040".equals(Models.getModel())) {
			// the hardware doesn't rotate the jpeg, so set its orientation here
			int orientation = (mOrientation + 90 + 360) % 360;

			if (isFrontCamera()) {
				// The front camera of this model rotates the image
				if (mOrientation % 180 != 0) {
					orientation = (orientation + 180 + 360) % 360;
				}
			}
			data = ImageProcessJni.SetJpegOrientation(data, orientation);
		}

		// Review state ends here whatever the outcome below, so back and retake no longer treat a
		// capture as pending.
		mImageData = null;
		if (data != null) {
			if (mCropValue == null) {
				// First handle the no crop case -- just return the value. If
				// the caller specifies a "SaveUri" then write the data to it's
				// pre-specified location.
				if (mSaveUri != null) {
					OutputStream outputStream = null;
					try {
						outputStream = mContentResolver
								.openOutputStream(mSaveUri);
						outputStream.write(data);
						// Only type 0 callers get an intent carrying the save URI and a
						// "picFormat" extra; other callers get a bare RESULT_OK.
						if (mCalledFrom == 0) {
							mActivity.setResult(mActivity.RESULT_OK,
									new Intent(null, mSaveUri).putExtra(
											"picFormat", "jpeg"));
						} else {
							mActivity.setResult(mActivity.RESULT_OK);
						}
						mActivity.finish();
					} catch (IOException ex) {
						LogUtils.error(TAG, "IOException ", ex);
						mActivity.setResult(Activity.RESULT_CANCELED);
						mActivity.finish();
					} finally {
						Utils.closeSilently(outputStream);
					}
				} else {
					// Get picture's orientation, and rotate it
					int orientation = Exif.getOrientation(data);
					// With no save URI, the JPEG is decoded within a 51200-pixel budget, turned
					// upright from its EXIF orientation, and returned inline as the "data" extra.
					Bitmap b = BitmapUtils.makeBitmap(data, 51200);
					b = Utils.rotate(b, orientation);

					mActivity.setResult(mActivity.RESULT_OK, new Intent(
							"inline-data").putExtra("data", b));
					mActivity.finish();
				}
			} else { // Cropped case -- write the data to a file and hand it
						// to the cropper.
				Uri tempUri = null;
				// With return-data and a save URI, the full JPEG goes to the save URI, which then
				// becomes the crop source; otherwise a private temp file is used.
				if (mCropReturnData && mSaveUri != null) {
					Log.d(TAG, "save image to " + mSaveUri);
					OutputStream outputStream = null;
					try {
						outputStream = mContentResolver
								.openOutputStream(mSaveUri);
						outputStream.write(data);
						outputStream.close();
					} catch (IOException ex) {
						mActivity.setResult(Activity.RESULT_CANCELED);
						mActivity.finish();
						return;
					} finally {
						Utils.closeSilently(outputStream);
					}
					tempUri = mSaveUri;
					LogUtils.debug(TAG, "from SaveUri tempUri= " + tempUri);
				} else {
					FileOutputStream tempStream = null;
					try {
						File path = mActivity.getFileStreamPath(sTempCropFilename);
						path.delete();
						tempStream = mActivity.openFileOutput(
								sTempCropFilename, 0);
						tempStream.write(data);
						tempStream.close();

						tempUri = Uri.fromFile(path);
					} catch (FileNotFoundException ex) {
						mActivity.setResult(Activity.RESULT_CANCELED);
						mActivity.finish();
						return;
					} catch (IOException ex) {
						mActivity.setResult(Activity.RESULT_CANCELED);
						mActivity.finish();
						return;
					} finally {
						Utils.closeSilently(tempStream);
					}
				}

				Bundle newExtras = new Bundle();
				if (mCropValue.equals("circle")) {
					newExtras.putString("circleCrop", "true");
				} else {
					newExtras.putString("crop", mCropValue);
				}

				if (mCropAspectX > 0) {
					newExtras.putInt(CROP_ASPECTX, mCropAspectX);
				}

				if (mCropAspectY > 0) {
					newExtras.putInt(CROP_ASPECTY, mCropAspectY);
				}

				if (mCropOutputX > 0) {
					newExtras.putInt(CROP_OUTPUTX, mCropOutputX);
				}

				if (mCropOutputY > 0) {
					newExtras.putInt(CROP_OUTPUTY, mCropOutputY);
				}

				// The cropper returns the data inline when the caller asked for it or gave no URI;
				// otherwise it writes to the caller's save URI.
				if (mCropReturnData || mSaveUri == null ) {
					newExtras.putBoolean(CROP_RETURN_DATA, true);
				} else {
					newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, mSaveUri);
				}

				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setDataAndType(tempUri, "image/*");
				cropIntent.putExtras(newExtras);
				// The crop result returns through onActivityResult under REQUEST_CROP, which
				// finishes the activity.
				mActivity.startActivityForResult(cropIntent, REQUEST_CROP);
			}
		}
	}

	private Bitmap getThumbnailBitmap() {
		byte[] data = mImageData;
		// Decoding is capped at the preview's pixel count; a 640x480 preview allows 307200 pixels.
		Bitmap b = BitmapUtils.makeBitmap(data, mPreviewWidth * mPreviewHeight);
		if ("M040".equals(Models.getModel())) {
			// On M040 the back camera always turns 90; the front camera turns 90 at orientations 0
			// and 180 and -90 otherwise. Other models follow the EXIF orientation.
			if (isFrontCamera()) {
				// this model's front camera rotates the image, so rotate the view
				if (mOrientation % 180 == 0) {
					return Utils.rotate(b, 90);
				}
				return Utils.rotate(b, -90);
			}
			return Utils.rotate(b, 90);
		} else {
			int orientation = Exif.getOrientation(data);
			return rotateToScreen(b, orientation);
		}
	}
}
