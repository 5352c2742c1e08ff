/*
 * Runs the video-recording mode of the camera screen: it configures camera parameters for
 * recording, drives a MediaRecorder through start and stop, and files finished clips in the media
 * store. A shutter click calls startVideoRecording, which checks free space, builds the recorder
 * in initializeRecorder (unlocking the camera to hand it over), and starts a once-a-second handler
 * loop that redraws the elapsed time and stops at the duration or storage limit. User stops, limit
 * callbacks and unknown recorder errors all pass through stopVideoRecording, which releases the
 * recorder, relocks the camera and calls postStopRecord. Clips are written to a temporary file
 * while a VideoNamer thread inserts the media-store row in the background; on stop the file is
 * renamed and the row updated with size and duration. The recording flag shared with the base
 * class gates most input paths, and the namer is created on resume and finished on pause, so
 * recording has to start between those two calls.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.compatible.CameraProfile;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.ColorEffect;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.modules.videocamera.Thumbnail;
import com.ixvovo.ucam.modules.videocamera.VideoCompatible;
import com.ixvovo.ucam.modules.videocamera.VideoUtils;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.IconListPreference;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.RotateTimeTextView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.ugallery.BaseImagePicker;
import com.ixvovo.ugallery.ImageGallery;
import com.ixvovo.ugallery.ViewImage;
import com.ixvovo.ugallery.util.ImageManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoModule extends BaseModule implements CameraModule,
		ShutterButton.OnShutterButtonListener, MediaRecorder.OnErrorListener,
		MediaRecorder.OnInfoListener {

	private static final String TAG = "VideoModule";

	/**
	 * Written into mUriType by initializeRecorder from the scheme of a caller-supplied output Uri:
	 * a content scheme gives URI_TYPE_CONTENT, a file scheme gives URI_TYPE_FILE, and any other
	 * scheme leaves the previous value.
	 */
	public static final int URI_TYPE_NONE = -1;
	public static final int URI_TYPE_CONTENT = 0;
	public static final int URI_TYPE_FILE = 1;

	/**
	 * Message codes for MainHandler: UPDATE_RECORD_TIME drives the recording clock loop,
	 * ENABLE_SHUTTER_BUTTON ends the post-click lockout, and the flash pair shows and then hides
	 * the snapshot flash 500 ms apart.
	 */
	private static final int UPDATE_RECORD_TIME = 1;
	private static final int ENABLE_SHUTTER_BUTTON = 2;
	private static final int UPDATE_TOP_SETTING_UI = 3;
	private static final int MSG_ADD_FLASHVIEW = 4;
	private static final int MSG_REMOVE_FLASHVIEW = 5;
	private static final long SHUTTER_BUTTON_TIMEOUT = 500L; // 500ms

	public static final String ACTION_NEW_VIDEO = "android.hardware.action.NEW_VIDEO";

	private int mOrientationCompensation = 0;
	private MediaRecorder mMediaRecorder;
	/**
	 * Length cap passed to setMaxDuration and used by the clock countdown; 0 means no cap. It is
	 * assigned only on the capture-intent path of initializeRecorder, so otherwise it keeps its
	 * earlier value.
	 */
	private int mMaxVideoDurationInMs;

	boolean mPreviewing = false; // True if preview is started.
	private int mDisplayRotation;
	private boolean mRecordingTimeCountsDown = false;
	/**
	 * Recording time in ms that free storage allows at the current bit rates, computed in
	 * startVideoRecording; 0 turns off the storage-based stop in updateRecordingTime.
	 */
	private long mRemainingTime;

	/**
	 * Both come from SystemClock.uptimeMillis, so their difference is the clip duration written to
	 * the media store and does not jump if the wall clock changes.
	 */
	protected long mRecordingStartTime;
	protected long mRecordingStopTime;

	// The video file that the hardware camera is about to record into
	// (or is recording into.)
	protected ParcelFileDescriptor mVideoFileDescriptor;
	protected FileDescriptor mCameraVideoFileDescriptor;
	protected Uri mCurrentVideoUri;
	protected String mCurrentVideoFilename;
	protected ContentValues mCurrentVideoValues;
	protected CamcorderProfile mProfile;

	// mOrientationCompensationAtRecordStart is the "initial" orientation
	// compensation which is the same as the orientation compensation at the
	// time the start-recording button is pushed.
	private int mOrientationCompensationAtRecordStart;

	/**
	 * Static, so the value is shared by every instance and outlives a module switch; it is written
	 * only when a capture intent supplies an output Uri.
	 */
	public static int mUriType = URI_TYPE_NONE;
	/**
	 * Result of Utils.calculateSDSize; only element 1 is read, and it is divided by a byte rate,
	 * so it is treated as a count of free bytes.
	 */
	private long mRemainingStorage[];
	protected RotateTimeTextView mRecordingTimeView;

	/**
	 * Set when a snapshot starts in onSingleTapUp and cleared by JpegPictureCallback or on pause;
	 * it blocks a second takePicture before the first one returns.
	 */
	private boolean mSnapshotInProgress = false;
	private boolean mSwitchingCamera;

	// False if setting the recorder orientation hint failed.
	boolean mSupportRecorderOrientationHint = true;
	/**
	 * Path of the .tmp file the recorder writes when no caller descriptor is used;
	 * releaseMediaRecorder nulls it, so stopVideoRecording copies it to mCurrentVideoFilename
	 * before release.
	 */
	private String mVideoFilename;
	private final Handler mHandler = new MainHandler();

	public static final String DIRECTORY = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			.toString() + "/Camera";
	/**
	 * Background inserter for media-store rows; created in onResumeAfterSuper and finished in
	 * onPauseBeforeSuper, so generateVideoFilename must run between those two.
	 */
	private VideoNamer mVideoNamer;

	protected VideoModule() {
		super(MODULE_VIDEO);
	}

	protected VideoModule(int index) {
		super(index);
	}

	@Override
	public String getName() {
		return "Video";
	}

	@Override
	public void init(CameraActivity activity, ViewGroup parent) {
		super.init(activity, parent);
	}

	@Override
	public void onPauseBeforeSuper() {
		super.onPauseBeforeSuper();
		if (mMediaRecorderRecording) {
			onStopVideoRecording();
		}
		VideoUtils.closeVideoFileDescriptor(mVideoFileDescriptor);
		clearVideoNamer();
		mSwitchingCamera = false;
		mSnapshotInProgress = false;
	}

	@Override
	public void onPauseAfterSuper() {
		// Saves the thumbnail so it can be reloaded after the pause; image-capture intents skip
		// this.
		if (!mIsImageCaptureIntent && (null != mThumbController)) {
			mThumbController.storeData(new File(mActivity.getFilesDir(),
					"last_video_thumb"));
		}
		super.onPauseAfterSuper();
	}

	@Override
	public void onResumeAfterSuper() {
		// Disable all buttons before camera is ready.
		disableAllButton();
		super.onResumeAfterSuper();
		// Builds mProfile from the intent's quality extra; the new VideoNamer starts its thread in
		// its constructor.
		readVideoPreferences();
		mVideoNamer = new VideoNamer();
	}

	@Override
	public boolean onBackPressed() {
		// While paused, back is consumed and ignored. While recording it goes through
		// onShutterButtonClick, so the click debounce applies: a press within 3 s of starting does
		// nothing but is still consumed.
		boolean result = true;
		if (mPaused)
			return result;
		if (mMediaRecorderRecording) {
			onShutterButtonClick();
		} else
			result = super.onBackPressed();
		return result;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (mPaused)
			return result;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:

			// Only the first event of a press clicks the shutter; auto-repeats from a held key
			// fall through to super.onKeyDown.
			if (event.getRepeatCount() == 0) {
				mShutterButton.performClick();
				return result;
			}
			break;

		case KeyEvent.KEYCODE_CAMERA:
			if (event.getRepeatCount() == 0) {
				mShutterButton.performClick();
				return result;
			}
			break;
		// Menu is consumed only while recording; otherwise returning false leaves it to the
		// system.
		case KeyEvent.KEYCODE_MENU:
			return mMediaRecorderRecording;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			// Clears the pressed look left by the camera key; every other key goes to the
			// superclass.
			mShutterButton.setPressed(false);
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * With true it starts the shutter flicker and the clock view and locks the thumbnail controls,
	 * hiding the top settings icon through a message 100 ms later; with false it undoes each of
	 * these and restores the idle shutter image.
	 */
	private void showRecordingUI(boolean recording) {
		if (recording) {
			mHandler.sendEmptyMessageDelayed(UPDATE_TOP_SETTING_UI, 100);
			mShutterButton.startAnimation(VideoUtils.createFlickerAnimation(800));
			mRecordingTimeView.setText("");
			mRecordingTimeView.setVisibility(View.VISIBLE);
			mThumbnailViewSub.setEnabled(false);
			mThumbnailLayout.setEnabled(false);
	
			// Gestures are turned off during recording only where zoom cannot work while
			// recording.
			if (!ApiHelper.HAS_ZOOM_WHEN_RECORDING) {
				if (mGestures != null) {
					mGestures.setEnabled(false);
				}
			}
		} else {
			mShutterButton.clearAnimation();
			// However recording ended or failed to start, the buttons and the idle shutter image
			// come back.
			setOtherBtnVisible(true);
			mShutterButton.setImageResource(R.drawable.ic_control_video_mode_normal);
			mRecordingTimeView.setVisibility(View.GONE);
			mThumbnailViewSub.setEnabled(true);
			mThumbnailLayout.setEnabled(true);
			mActivity.showTopSettingsIcon();
			if (!ApiHelper.HAS_ZOOM_WHEN_RECORDING) {
				mGestures.setEnabled(true);
			}
		}
	}

	/**
	 * Clock loop: called once at start, then rescheduled through UPDATE_RECORD_TIME. A tick that
	 * arrives after recording ends returns here, so no explicit cancel is needed.
	 */
	private void updateRecordingTime() {
		if (!mMediaRecorderRecording) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		long delta = now - mRecordingStartTime;

		// Count down during the last minute before the duration limit.
		boolean countdownRemainingTime = (mMaxVideoDurationInMs != 0 && delta >= mMaxVideoDurationInMs - 60000);

		long remainingTime = 0L;
		// The added 999 rounds the shown remainder up: with a 30000 ms cap and delta 29500,
		// remainingTime is 500 + 999 = 1499, and past the cap it is still 999, so this branch
		// never yields 0 or less.
		if (countdownRemainingTime) {
			remainingTime = Math.max(0, mMaxVideoDurationInMs - delta)
					+ 999;
		}

		// Outside the countdown the storage budget is used instead: with mRemainingTime 1000000
		// and delta 400000 the remainder is 600000 ms.
		if (remainingTime == 0L && mRemainingTime != 0L) {
			remainingTime = mRemainingTime - delta;
		}

		// Stops once the storage budget is used up; the check is skipped when no budget was
		// computed, that is when mRemainingTime is 0.
		if (mRemainingTime != 0L && remainingTime <= 0) {
			onStopVideoRecording();
			return;
		}
		// Time text for the recorded video.
		String text = VideoUtils.millisecondToTimeString(delta, false);
		String rLeftTime = (remainingTime == 0L) ? "" : VideoUtils
				.millisecondToTimeString(remainingTime, false);
		long targetNextUpdateDelay = 1000;

		mRecordingTimeView.setText("REC  " + text);
		// The span colours the first three characters, the "REC" prefix, red; it relies on the
		// text set just above starting with that prefix.
		SpannableString sp = new SpannableString(mRecordingTimeView.getText());
		sp.setSpan(new ForegroundColorSpan(Color.RED), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRecordingTimeView.setText(sp);

		// The text colour changes only when the countdown state flips, not on every tick.
		if (mRecordingTimeCountsDown != countdownRemainingTime
				&& mActivity != null) {
			mRecordingTimeCountsDown = countdownRemainingTime;
			int color = mActivity
					.getResources()
					.getColor(
							countdownRemainingTime ? R.color.recording_time_remaining_text
									: R.color.recording_time_elapsed_text);
			mRecordingTimeView.setTextColor(color);
		}
		// Aligns ticks to whole seconds of elapsed time: at delta 2300 the next update comes in
		// 1000 - 300 = 700 ms.
		long actualNextUpdateDelay = targetNextUpdateDelay
				- (delta % targetNextUpdateDelay);
		// Rescheduling stops once delta passes a nonzero cap; the recorder's max-duration info
		// callback then stops recording.
		if ((mMaxVideoDurationInMs == 0 || delta <= this.mMaxVideoDurationInMs)
				&& (mHandler != null)) {
			mHandler.sendEmptyMessageDelayed(UPDATE_RECORD_TIME,
					actualNextUpdateDelay);
		}
	}

	/**
	 * Called with true while a snapshot is pending, which disables the shutter, and with false
	 * when its JPEG arrives; it has no effect when snapshots are unsupported or a video-capture
	 * intent is active.
	 */
	void showVideoSnapshotUI(boolean enabled) {
		if (CameraUtils.isVideoSnapshotSupported(mParameters)
				&& !mIsVideoCaptureIntent) {
			mShutterButton.setEnabled(enabled ? false : true);
		}
	}

	@Override
	public void onShutterButtonFocus(boolean pressed) {
	}

	@Override
	public void onShutterButtonClick() {
		// Do nothing if is flash state or collapse camera controls
		if (mActivity.getPowerStatus() || collapseCameraControls()
				|| mSwitchingCamera) {
			return;
		}
		// Debounce counts from the last accepted click: a stop needs 3000 ms since it and a start
		// 1000 ms, so a stop tapped 2 s after starting is ignored.
		boolean stop = mMediaRecorderRecording;
		long delayTime = stop ? 3000 : 1000;
		if (System.currentTimeMillis() - mLastClickTime < delayTime)
			return;
		
		mLastClickTime = System.currentTimeMillis();
		// Passing stop shows the other buttons when stopping and hides them when starting.
		setOtherBtnVisible(stop);
		if (stop) {
			mShutterButton.setImageResource(R.drawable.ic_control_video_mode_normal);
			onStopVideoRecording();
		} else {
			mShutterButton.setImageResource(R.drawable.ic_control_video_mode_pressed);
			startVideoRecording();
			// A start refused for low storage or failed by the recorder brings the buttons back.
			if (!mMediaRecorderRecording) {
				setOtherBtnVisible(true);
				mShutterButton.setImageResource(R.drawable.ic_control_video_mode_normal);
			}
			// Events are reported for every start attempt, including one refused for low storage
			// or failed by the recorder.
			StatApi.onEvent(getContext(), "SNAP_MODE", getName());
			Map<String, String> tempMap = new HashMap<String, String>();
			if (isFrontCamera()) {
				tempMap.put("kzipai", "1");
			} else {
				tempMap.put("kzipai", "0");
			}
			StatApi.CY_onEvent(mActivity, "Btn_record", tempMap);
		}
		// Disabled after every accepted click, start or stop; the handler re-enables it only if
		// getPowerStatus is false when the timeout fires.
		mShutterButton.setEnabled(false);
		// Re-enable the shutter button after a short timeout.
		mHandler.sendEmptyMessageDelayed(ENABLE_SHUTTER_BUTTON,
				SHUTTER_BUTTON_TIMEOUT);
	}

	/**
	 * true shows the thumbnail, mode switcher and settings buttons; false hides all three so they
	 * cannot be used mid-recording.
	 */
	private void setOtherBtnVisible(boolean isStop) {
		if (isStop) {
			mThumbnailLayout.setVisibility(View.VISIBLE);
			mSwitcherModeView.setVisibility(View.VISIBLE);
			mBtnSettingView.setVisibility(View.VISIBLE);
		} else {
			mThumbnailLayout.setVisibility(View.GONE);
			mSwitcherModeView.setVisibility(View.GONE);
			mBtnSettingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the video layout into mRootView and routes each control's clicks to this module;
	 * the thumbnail controller receives both thumbnail views and their layout. All buttons end
	 * disabled until the camera is ready.
	 */
	@Override
	protected void initializeModuleControls() {
		mActivity.setmNeedGestureDetector(false);
		mActivity.getLayoutInflater().inflate(R.layout.video_module,
				mRootView);

		// Preview frame layout
		mPreviewFrameLayout = (PreviewFrameLayout) mRootView
				.findViewById(R.id.frame);
		mPreviewFrameLayout.setOnSizeChangedListener(this);
		// Preview view
		mPreviewSurfaceView = (PreviewSurfaceView) mRootView
				.findViewById(R.id.preview_surface_view);
		mPreviewSurfaceView.getHolder().addCallback(this);
		mPreviewSurfaceView.setVisibility(View.VISIBLE);

		mFlashView = (FlashView) mRootView.findViewById(R.id.flash_view);

		// Shutter button
		mShutterButton = (ShutterButton) mRootView
				.findViewById(R.id.shutter_button);
		mShutterButton.setOnShutterButtonListener(this);
		mRootView.findViewById(R.id.shutter_button_layout).setOnClickListener(
				this);

		// Mode switcher
		mSwitcherModeView = (RotateImageView) mRootView
				.findViewById(R.id.top_switcher_mode);
		mSwitcherModeView.setOnClickListener(this);
		// flash or setting button
		mBtnSettingView = (RotateImageView) mRootView
				.findViewById(R.id.top_setting_button);
		mBtnSettingView.setEnabled(false);
		mBtnSettingView.setOnClickListener(this);

		// Thumbnail image view
		mThumbnailView = (RotateImageView) mRootView
				.findViewById(R.id.review_thumbnail);
		// Substitute thumbnail view
		mThumbnailViewSub = (RotateImageView) mRootView.findViewById(R.id.review_thumbnail_substitute);
		mThumbnailViewSub.setOnClickListener(this);
		
		mThumbnailLayout = (RelativeLayout) mRootView
				.findViewById(R.id.review_thumbnail_layout);
		mThumbnailLayout.setOnClickListener(this);

		mThumbController = new ThumbnailController(mActivity.getResources(),
				mThumbnailView, mContentResolver);
		mThumbController.setLastImageButton(mThumbnailViewSub);
		mThumbController.setLayout((RelativeLayout) mRootView
				.findViewById(R.id.review_thumbnail_layout));
		mRecordingTimeView = (RotateTimeTextView) mRootView
				.findViewById(R.id.recording_time);
		mActivity.mSwitcherButton.setVisibility(View.VISIBLE);
		disableAllButton();
	}

	@Override
	protected void updateRotationUI(int orientation) {
		super.updateRotationUI(orientation);
		mRecordingTimeView.setOrientation(orientation);
	}

	@Override
	protected void initPreference(CameraSettings settings,
			PreferenceGroup preferenceGroup) {
		// Removes picture-only settings from the video preference group; for a video-capture
		// intent the frame size setting is removed as well.
		CameraSettings.removePreference(preferenceGroup,
				"pref_camera_scenemode_key");
		CameraSettings.removePreference(preferenceGroup,
				"pref_camera_iso_key");
		CameraSettings.removePreference(preferenceGroup,
				"pref_camera_exposure_key");
		CameraSettings.removePreference(preferenceGroup,
				"pref_camera_contrast_key");
		CameraSettings.removePreference(preferenceGroup,
				"pref_camera_sharpness_key");
		CameraSettings.removePreference(preferenceGroup,
				"pref_camera_saturation_key");
		if (mIsVideoCaptureIntent) {
			CameraSettings.removePreference(preferenceGroup,
					"pref_video_framesize_key");
		}
	}

	@Override
	protected void updateTopSettingsIcon() {
		if ("GT_I9000".equals(Models.getModel())) {
			// For one listed model the icon is enabled only for the back camera with more than one
			// supported flash mode; the ?: applies to the whole || chain, so any true term
			// disables it.
			boolean enabled = CameraHolder.instance()
					.isFrontCamera(mCameraId)
					|| FlashMode.instance(mCameraId).getSupported(mParameters) == null
					|| FlashMode.instance(mCameraId).getSupported(mParameters)
							.size() <= 1 ? false : true;
			mActivity.updateTopSettingsIcon(enabled, false);
		} else {
			super.updateTopSettingsIcon();
		}
		// While recording, the icon is hidden whichever branch ran above.
		if (mMediaRecorderRecording) {
			mActivity.hideTopSettingsIcon();
		}
	}

	@Override
	protected void startPreview() {
		super.startPreview();
		// mPreviewing is set only after the superclass start returns.
		mPreviewing = true;
	}

	@Override
	protected void initializeAfterCameraOpen() {
		super.initializeAfterCameraOpen();
		mActivity.setTopBarHalfAlpha(false);
		mRootView.findViewById(R.id.bottom_bar).setBackgroundColor(
				mActivity.getResources()
						.getColor(R.color.color_top_bottom_bg));
	}

	@Override
	protected void stopPreview() {
		// The device call is skipped when there is no camera or the preview is already stopped,
		// but the state and mPreviewing are reset in every case, so a second call only resets
		// them.
		if (mCameraDevice != null && mCameraState != PREVIEW_STOPPED) {
			LogUtils.debug(TAG,"stop preview");
			mCameraDevice.stopPreview();
		}
		setCameraState(PREVIEW_STOPPED);
		mPreviewing = false;
	}

	/**
	 * Builds the recording configuration: vendor keys, frame size, snapshot size, JPEG quality,
	 * camcorder profile and flash, pushes them to the device, then adds video-size, record-size
	 * and image tuning to mParameters. Returns early with no camera or when parameters cannot be
	 * read.
	 */
	@Override
	protected void updateCameraParametersPreference() {
		if (mCameraDevice == null) {
			return;
		}
		if (mParameters == null) {
			mParameters = mCameraDevice.getParameters();
			if (mParameters == null) {
					return;
			}
		}

		setVideoCameraParamCompatible(mParameters);

		String videoSize = null;
		if (mPreferences != null) {
			videoSize = mPreferences.getString("pref_video_framesize_key", null);
		}
		// With no stored frame size an initial one is chosen by VideoUtils, by a separate rule for
		// capture intents; with a stored one the preview size is set to match it.
		if (TextUtils.isEmpty(videoSize)) {
			if (mIsVideoCaptureIntent) {
				videoSize = VideoUtils.initialVideoInterfaceFrameSize(mParameters, mCameraId, mPreferences);
			}else{
				videoSize = VideoUtils.initialVideoFrameSize(mParameters, mCameraId, mPreferences);
			}
		} else {
			String videoPreviewSize = VideoCompatible.instance().getPreviewSizeForVideo(videoSize, mParameters, mCameraId).toString();
			PreviewSize.instance(mCameraId).set(mParameters, new ResolutionSize(videoPreviewSize));
		}

		// Last fallback is the current preview size string, so mVideoSize is set on every path
		// past this point.
		if (videoSize == null) {
			videoSize = PreviewSize.instance(mCameraId).getString(mParameters);
		}
		mVideoSize = videoSize;
		ResolutionSize videoSizeResolution = new ResolutionSize(videoSize);
		int videoSizeWidth = videoSizeResolution.width;
		int videoSizeHeight = videoSizeResolution.height;

		// The snapshot picture size is matched to the video aspect ratio, for example 1280x720
		// gives 1280 / 720 ≈ 1.78.
		List<ResolutionSize> videoSnapshotSizeList = PictureSize.instance(mCameraId).getSupported(mParameters);
		ResolutionSize videoSnapshotResolution = Utils.getOptimalVideoSnapshotPictureSize(videoSnapshotSizeList, ((double) videoSizeWidth / (double) videoSizeHeight));

		// Per-model sizes below replace the matched size; for models not listed, the matched size
		// is applied only when both dimensions are positive.
		if ("HUAWEI_P6_T00".equals(Models.getModel())
				&& videoSizeWidth == 1920 && videoSizeHeight == 1088) {
			mParameters.setPictureSize(3268, 1840);
		} else if ("KYY21".equals(Models.getModel())) {
			if ((videoSizeWidth == 640 && videoSizeHeight == 480)
					|| (videoSizeWidth == 320 && videoSizeHeight == 240)) {
				mParameters.setPictureSize(640, 480);
			} else if (videoSizeWidth == 1280 && videoSizeHeight == 720) {
				mParameters.setPictureSize(800, 480);
			} else if (videoSnapshotResolution != null 
					&& videoSnapshotResolution.width > 0 
					&& videoSnapshotResolution.height > 0) {
				PictureSize.instance(mCameraId).set(mParameters,videoSnapshotResolution);	
			}
		} else if ("Nexus_7".equals(Models.getModel())) {
			if ((videoSizeWidth == 1920 && videoSizeHeight == 1080)
					|| (videoSizeWidth == 1280 && videoSizeHeight == 720)) {
				mParameters.setPictureSize(1024, 768);
			} else {
				mParameters.setPictureSize(720, 480);
			}
		} else if ("N1T".equals(Models.getModel())) {
			if (videoSizeWidth == 1920 && videoSizeHeight == 1080) {
				mParameters.setPictureSize(1920, 1080);
			} else if (videoSizeWidth == 1280 && videoSizeHeight == 720) {
				mParameters.setPictureSize(1280, 720);
			} else if (videoSizeWidth == 720 && videoSizeHeight == 480) {
				mParameters.setPictureSize(720, 480);
			}
		} else if("QRD_8625DSDS".equals(Models.getModel())){
			if (mCameraId == Const.CAMERA_BACK) {
				mParameters.setPictureSize(1280, 720);
			} else {
				mParameters.setPictureSize(640, 480);
			}
		} else if (videoSnapshotResolution != null && videoSnapshotResolution.width > 0
				&& videoSnapshotResolution.height > 0) {
			PictureSize.instance(mCameraId).set(mParameters, videoSnapshotResolution);	
		}
		if (videoSnapshotResolution != null) {
			LogUtils.debug(TAG,"Video snapshot size is "+videoSnapshotResolution.width
								+ "x" + videoSnapshotResolution.height);
		}

		// If the quality lookup throws, 100 is used; finally applies whichever value was set.
		int	jpegQuality = 0;
		try {
			jpegQuality = CameraProfile.getJpegEncodingQualityParameter(mCameraId, 2);
		} catch (Exception e) {
			jpegQuality = 100;
			LogUtils.error(TAG,"setJpegQuality() quality= "+ jpegQuality);
		}finally{
			mParameters.setJpegQuality(jpegQuality);
		}
		
		// The profile is rebuilt when missing or when its frame size differs from the chosen size,
		// and on every call for one listed model.
		if (mProfile == null || (videoSizeWidth != mProfile.videoFrameWidth
				|| videoSizeHeight != mProfile.videoFrameHeight)
				|| "sp7710ga".equals(Models.getModel())) {
			LogUtils.debug(TAG, "the video size = %dx%d",videoSizeWidth,videoSizeHeight);
			mProfile = VideoCompatible.instance().getCamcorderProfile(mCameraId,
					videoSizeWidth, videoSizeHeight);
			if (mProfile != null) {

				// Listed models get frame sizes a few rows or columns off the chosen one;
				// otherwise the profile's frame size is forced to the chosen size unless
				// Models.isInhon() holds.
				if ("MX".equals(Models.getModel()) && 
						 videoSizeWidth == 1920 && videoSizeHeight == 1080) {
						mProfile.videoFrameWidth = videoSizeWidth;
						mProfile.videoFrameHeight = 1072;
				} else if ("MX".equals(Models.getModel()) && 
						 videoSizeWidth == 1080 && videoSizeHeight == 720) {
						mProfile.videoFrameWidth = 1088;
						mProfile.videoFrameHeight = videoSizeHeight;
				}else if((Models.isMeizuM03X() || "M031".equals(Models.getModel())||"M040".equals(Models.getModel()))
						&& videoSizeWidth==1920 && videoSizeHeight==1080){
					mProfile.videoFrameWidth = videoSizeWidth;
					mProfile.videoFrameHeight = 1088;
				}
			    else if(!Models.isInhon()){
					mProfile.videoFrameWidth = videoSizeWidth;
					mProfile.videoFrameHeight = videoSizeHeight;
				}
			}
		}
		updateParametersFlashMode();
		// Parameters are pushed and then read back so mParameters holds what the driver accepted;
		// a null read-back keeps the local copy.
		if (mCameraDevice != null && mParameters != null) {
			mCameraDevice.setParameters(mParameters);
			Camera.Parameters p = mCameraDevice.getParameters();
			if (p != null) {
				mParameters = p;
			} else {
				LogUtils.error(TAG,"Get null Parameters");
			}
		}
		// One listed model gets a lower bit rate at 176x144; the preview frame rate follows the
		// profile's video frame rate.
		if (mProfile != null) {
			if("GT_I9300".equals(Models.getModel())
					&& videoSizeWidth == 176
					&& videoSizeHeight == 144){
				mProfile.videoBitRate = 15000;
			}
			mParameters.setPreviewFrameRate(mProfile.videoFrameRate);
		}
		
		// video-size is written only when the camera already reports the key and
		// isSupportVideoSize does not exclude the model.
		if (mParameters.get("video-size") != null && isSupportVideoSize()) {
			if("QRD_8625DSDS".equals(Models.getModel())){
				mParameters.set("video-size", "1280x720");
			}else {
				mParameters.set("video-size", videoSize);
			}
		}
		if ("SC_03D".equals(Models.getModel())) {
			mParameters.set("record-size", videoSize);
		}
		if ("KYY21".equals(Models.getModel())) {
			if (mParameters.get("record-size") != null) {
				LogUtils.error(TAG,"get record size : "+ mParameters.get("record-size"));
				LogUtils.error(TAG,"set record size : "+ videoSize);
				mParameters.set("record-size", videoSize);
			}
		}

		updateParametersWhiteBalance();
		updateParametersColorEffect();
		
		updateParametersExposure();
		updateParametersContrast();
		updateParametersSharpness();
		updateParametersSaturation();
		updateCameraParametersAntibanding("NOTFOUNDERROR");
		LogUtils.dumpParameters(mParameters);
	}

	/**
	 * Applies the stored colour effect only if the camera lists it as supported; otherwise it
	 * returns the camera's current value, or "none" when that is null. The preference falls back
	 * to the camera's own default.
	 */
	protected String updateParametersColorEffect() {
	    // Set color effect parameter.
	    ColorEffect ceParam = ColorEffect.instance(mCameraId);
	    String colorEffect = mPreferences.getString(
	                    "pref_camera_coloreffect_key",
	                    ceParam.getDefault(mParameters));
	    if (CameraUtils.isSupported(colorEffect, ceParam.getSupported(mParameters))) {
	    	ceParam.set(mParameters, colorEffect);
	    } else {
	    	colorEffect = ceParam.get(mParameters);
	    	if (colorEffect==null) {
	    		colorEffect = "none";
	    	}
	    }
	    return colorEffect;
	}
	
	@Override
	protected void loadCameraPreferences() {
		// Preferences are built from mInitialParams and the camera info, then trimmed by
		// initPreference.
		CameraSettings settings = new CameraSettings(mActivity, mInitialParams, mCameraId, CameraHolder.instance().getCameraInfo());
		mPreferenceGroup = settings.getPreferenceGroup(R.xml.video_preferences);
		initPreference(settings, mPreferenceGroup);
	}

	@Override
	protected void onClickSwitchFlashMode() {
		// Toggles the flash list: hides it if shown, otherwise closes the arc settings first so
		// one menu is open at a time, then shows the flash choices. Nothing happens without a
		// flash preference.
		if (mPreferenceGroup != null) {
			ListPreference pref = mPreferenceGroup
					.findPreference("pref_camera_video_flashmode_key");
			if (pref != null) {
				if (mFlashListView.getVisibility() == View.VISIBLE) {
					mFlashListView.setVisibility(View.GONE);
				} else {
					if (mActivity.mArcTopSettings.isShown())
						mActivity.hideArcTopSettings(true);
					showFlashMenu(pref, "pref_camera_video_flashmode_key");
				}
			}
		}
	}

	@Override
	protected void updateFlashUI() {
		if (mPreferenceGroup != null) {
			IconListPreference pref = (IconListPreference) mPreferenceGroup
					.findPreference("pref_camera_video_flashmode_key");
			if (pref != null) {
				int iconId = pref.getIcon();
				// -1 means the preference has no icon, and the current flash icon is kept.
				if (iconId != -1) {
					mActivity.updateFlashIcon(iconId);
				}
			}
		}
	}

	@Override
	protected int getSettingsPreferenceXml() {
		return R.xml.video_preferences_screen;
	}

	@Override
	protected void setPreviewFrameLayoutAspectRatio() {
		// Uses the profile's frame size, so mProfile must be set. When calcNeedRevert holds the
		// ratio is inverted: 1280x720 gives 0.5625 instead of about 1.78.
		if (Utils.calcNeedRevert(mCameraId)) {
			mPreviewFrameLayout.setAspectRatio((double) mProfile.videoFrameHeight
					/ mProfile.videoFrameWidth);
		} else {
			mPreviewFrameLayout.setAspectRatio((double) mProfile.videoFrameWidth
					/ mProfile.videoFrameHeight);
		}
	}

	@Override
	protected void updateParametersFlashMode() {
		// Falls back to the resource default when no flash mode is stored.
		String flashMode = mPreferences.getString(
				"pref_camera_video_flashmode_key",
				mActivity.getString(R.string.pref_camera_video_flashmode_default));
		FlashMode.instance(mCameraId).set(mParameters, flashMode);
	}

	@Override
	protected void addTouchReceivers(PreviewGestures gestures) {
		super.addTouchReceivers(gestures);
	}

	@Override
	protected void enableAllButton() {
		super.enableAllButton();
		// The shutter stays disabled while getPowerStatus is true; the substitute thumbnail is
		// re-enabled in either case.
		if (!mActivity.getPowerStatus()) {
			mShutterButton.setEnabled(true);
		}

		mThumbnailViewSub.setEnabled(true);
	}

	@Override
	protected void disableAllButton() {
		mShutterButton.setEnabled(false);
		mThumbnailViewSub.setEnabled(false);
	}

	@Override
	protected void getQuickCaptureSettings() {
		// Quick capture is always on in this module.
		mQuickCapture = true;
	}

	@Override
	public boolean onSingleTapUp(View view, int x, int y) {
		// Tap-to-snapshot runs only when Build.isQrd() holds; elsewhere, and when paused, already
		// snapping or not recording, the tap is consumed with true. Returning false means a
		// snapshot was started.
		if (!Build.isQrd()) {
			return true;
		} else {
			if (mPaused || mSnapshotInProgress)
				return true;
			if (!mMediaRecorderRecording) {
				return true;
			}
			// Rotation and GPS tags are written and pushed before takePicture so the JPEG carries
			// them.
			int orientation = calcJpegRotation(true);
			LogUtils.debug(TAG, "mJpegRotation = %d",orientation);
			mParameters.setRotation(orientation);
			Location loc = mLocationManager.getCurrentLocation();
			UiUtils.setGpsParameters(mParameters, loc, System.currentTimeMillis());
			mCameraDevice.setParameters(mParameters);
			LogUtils.debug(TAG,"Video snapshot start");
			mCameraDevice.takePicture(null, null, null,
					new JpegPictureCallback(loc));

			// The capture flash appears 500 ms later only when a face view exists; MainHandler
			// hides it another 500 ms after that.
			if (mFaceView != null) {
				mHandler.sendMessageDelayed(
						Message.obtain(mHandler, MSG_ADD_FLASHVIEW), 500);
			}

			// The image Uri is reserved with the current picture size and mJpegRotation while the
			// JPEG is being taken.
			ResolutionSize size = PictureSize.instance(mCameraId).get(mParameters);
			mImageNamer.prepareUri(mContentResolver,
					System.currentTimeMillis(), size.width, size.height, mJpegRotation);
			showVideoSnapshotUI(true);

			mSnapshotInProgress = true;
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Each click first hides an open flash list, then acts; both thumbnail views open the last
		// clip in the viewer.
		switch (v.getId()) {
		case R.id.shutter_button_layout:
			if (mFlashListView.getVisibility() == View.VISIBLE) {
				mFlashListView.setVisibility(View.GONE);
			}
			onShutterButtonClick();
			break;
		case R.id.review_thumbnail_layout:
		case R.id.review_thumbnail_substitute:
			if (mFlashListView.getVisibility() == View.VISIBLE) {
				mFlashListView.setVisibility(View.GONE);
			}
			viewLastVideo();
			StatApi.CY_onEvent(mActivity, "Btn_videotape");
			break;
		case R.id.top_setting_button:
			if (mFlashListView.getVisibility() == View.VISIBLE) {
				mFlashListView.setVisibility(View.GONE);
			}
			mActivity.showArcTopSettings();
			break;
		case R.id.top_switcher_mode:
			if (mFlashListView.getVisibility() == View.VISIBLE) {
				mFlashListView.setVisibility(View.GONE);
			}
			mActivity.OnClickShowModuleMenu();
			break;
		}
	}

	private Handler mAnimHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				if (mIndexAnim < 6) {
					mSwitcherModeView.setImageResource(mRes[mIndexAnim]);
					mIndexAnim++;
					mAnimHandle.sendEmptyMessageDelayed(1, 50);

				} else {
					mIndexAnim = 0;
					mSwitcherModeView.setImageResource(mRes[mIndexAnim]);
					mAnimHandle.sendEmptyMessage(2);
				}
			} else if (msg.what == 2) {
				mActivity.OnClickShowModuleMenu();
			}

		}
	};
	private int mIndexAnim = 0;
	private int[] mRes = new int[] { R.drawable.module_mode_icon1,
			R.drawable.ic_btn_mode_normal, R.drawable.module_mode_icon2,
			R.drawable.module_mode_icon3, R.drawable.module_mode_icon4,
			R.drawable.module_mode_icon5, R.drawable.module_mode_icon6,
			R.drawable.module_mode_icon7, R.drawable.module_mode_icon8,
			R.drawable.module_mode_icon9, R.drawable.module_mode_icon10,
			R.drawable.module_mode_icon11, R.drawable.module_mode_icon12 };

	@SuppressLint("NewApi")
	private void initializeRecorder() {
		LogUtils.debug(TAG, "initializeRecorder");
		// Builds and prepares a new MediaRecorder for mProfile; it does nothing without a camera
		// or while recording. On failure mMediaRecorder is left null, which startVideoRecording
		// checks.
		if (mCameraDevice == null || mMediaRecorderRecording) {
			return;
		}
		Intent intent = mActivity.getIntent();
		Bundle myExtras = intent.getExtras();
		long requestedSizeLimit = 0;
		// Any descriptor from an earlier capture is closed before a new one may be opened.
		VideoUtils.closeVideoFileDescriptor(mVideoFileDescriptor);
		// Capture-intent extras: an output Uri opened read-write, a size limit and a duration
		// limit. A missing file is only logged, and recording goes to the module's own file.
		if (mIsVideoCaptureIntent && myExtras != null) {
			Uri saveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
			if (saveUri != null) {
				try {
					mVideoFileDescriptor = mContentResolver.openFileDescriptor(
							saveUri, "rw");
					mCameraVideoFileDescriptor = mVideoFileDescriptor
							.getFileDescriptor();
					mCurrentVideoUri = saveUri;
					if (mCurrentVideoUri.toString().startsWith("content://")) {
						mUriType = URI_TYPE_CONTENT;
					} else if (mCurrentVideoUri.toString().startsWith("file://")) {
						mUriType = URI_TYPE_FILE;

						mCurrentVideoFilename = saveUri.getPath();
					}
				} catch (FileNotFoundException ex) {
					LogUtils.debug(TAG,ex.toString());
					// continue recording
				}
			}
			if (intent.hasExtra(MediaStore.EXTRA_SIZE_LIMIT)) {
				requestedSizeLimit = intent.getLongExtra(
						MediaStore.EXTRA_SIZE_LIMIT, 0);
				// 10 KiB is kept back from the caller's limit, so 1000000 becomes 1000000 - 10240
				// = 989760 bytes.
				if (requestedSizeLimit > 0)
					requestedSizeLimit -= 10 * 1024;
			}
			// Cap from the size limit: bytes divided by bytes per second, truncated to whole
			// seconds, times 1000. At 989760 bytes and 800000 total bits/s (100000 bytes/s) this
			// gives 9 s, so 9000 ms. The duration extra is read only when no size limit applies.
			if (requestedSizeLimit > 0) {
				mMaxVideoDurationInMs = (int) (requestedSizeLimit
						/ ((mProfile.videoBitRate + mProfile.audioBitRate) / 8) * 1000);
			} else if (intent.hasExtra(MediaStore.EXTRA_DURATION_LIMIT)) {
				int seconds = intent.getIntExtra(
						MediaStore.EXTRA_DURATION_LIMIT, 0);
				mMaxVideoDurationInMs = 1000 * seconds;
			}

			if (intent.hasExtra("RequestedFrom")) {
				String requestedFrom = intent.getStringExtra("RequestedFrom");

				// When this manufacturer flag is set and the caller is "mms", the size limit comes
				// from "maxfilesize" (-1 when absent) and the cap is fixed at 30 s.
				if (VideoCompatible.instance().mIsHTCManufacturer
						&& requestedFrom.equalsIgnoreCase("mms")) {
					requestedSizeLimit = ((int) intent.getIntExtra(
							"maxfilesize", -1));
					mMaxVideoDurationInMs = 30 * 1000;
				}
			}
		}

		// A leftover recorder is reset and released before a new one is made.
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		mMediaRecorder = new MediaRecorder();
		setupMediaRecorderPreviewDisplay();

		// Unlock the camera object before passing it to media recorder.
		mCameraDevice.unlock();
		// The order below follows MediaRecorder's state machine: camera and sources, then output
		// format, then size, rates and encoders, then output file, then prepare.
		mMediaRecorder.setCamera(mCameraDevice.getCamera());
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// The mute preference holds "off" when sound is recorded, so a match on "off" means audio
		// is on.
		boolean audioRecord = mPreferences
				.getString(
						"pref_video_mute_key",
						mActivity.getResources().getString(
								R.string.pref_video_mute_default)).equalsIgnoreCase("off");
		if(!audioRecord)
			mShutterSound.setMuteRecord();
		// Some devices need the audio path configured even when recording is muted. When the
		// microphone cannot be opened, the audio settings are skipped so video still records.
		boolean audioSource = audioRecord || VideoCompatible.instance().mNeedSetAudioParameters;
		if (audioSource) {
			try {
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			} catch (RuntimeException e) {
				audioSource = false;
			}
		}
		
		LogUtils.debug(TAG,"set fileFormat = "+mProfile.fileFormat+", videoFrameRate = "+mProfile.videoFrameRate+", VideoSize = "+mProfile.videoFrameWidth
				+"x"+mProfile.videoFrameHeight+", videoBitRate = "+mProfile.videoBitRate+", videoCodec = "+mProfile.videoCodec);
		
		mMediaRecorder.setOutputFormat(mProfile.fileFormat);
		mMediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
		mMediaRecorder.setVideoSize(mProfile.videoFrameWidth,mProfile.videoFrameHeight);
		mMediaRecorder.setVideoEncodingBitRate(mProfile.videoBitRate);
		mMediaRecorder.setVideoEncoder(mProfile.videoCodec);
		// Audio encoder settings run only when the audio source was set, since the recorder needs
		// a source before them.
		if (audioSource) {
			mMediaRecorder.setAudioEncodingBitRate(mProfile.audioBitRate);
			mMediaRecorder.setAudioChannels(mProfile.audioChannels);
			mMediaRecorder.setAudioSamplingRate(mProfile.audioSampleRate);
			mMediaRecorder.setAudioEncoder(mProfile.audioCodec);
		}

		// MediaRecorder treats 0 as no duration limit.
		mMediaRecorder.setMaxDuration(mMaxVideoDurationInMs);

		setRecordLocation();

		// A caller's descriptor takes precedence; otherwise a new .tmp file is named and its
		// media-store row is requested.
		if (mVideoFileDescriptor != null) {
			mMediaRecorder.setOutputFile(mVideoFileDescriptor.getFileDescriptor());
		} else {
			generateVideoFilename(mProfile.fileFormat);
			mMediaRecorder.setOutputFile(mVideoFilename);
		}

		// Size is capped at free space minus 50000000 bytes; when checkStorage passed just before,
		// that leaves more than 10000000. A smaller positive caller limit replaces the cap.
		long maxFileSize = mActivity.getStorageSpace() - 50000000;
		if (requestedSizeLimit > 0 && requestedSizeLimit < maxFileSize) {
			maxFileSize = requestedSizeLimit;
		}
		try {
			mMediaRecorder.setMaxFileSize(maxFileSize);
		} catch (RuntimeException exception) {
			// Failure of setMaxFileSize is ignored.
		}
		// For front cameras with a mirror quirk the hint is mirrored: vertical mirroring turns 90
		// into (360 - 90) % 360 = 270, full mirroring turns 270 into (270 + 180 + 360) % 360 = 90.
		mJpegRotation = calcJpegRotation(false);
		if(VideoCompatible.instance().mIsFrontVerticalMirror && mCameraId==Const.CAMERA_FRONT){
			mJpegRotation = (360 - mJpegRotation) % 360;
		}else if(VideoCompatible.instance().mIsFrontAllMirror && mCameraId==Const.CAMERA_FRONT){
			mJpegRotation = (mJpegRotation + 180 + 360) % 360;
		}
		try {
			// The hint is skipped for one manufacturer flag; any throwable clears
			// mSupportRecorderOrientationHint instead of failing the recording.
			if (!VideoCompatible.instance().mIsMotoManufacturer) {
				LogUtils.debug(TAG,"set Orientation Hint : "+mJpegRotation);
				mMediaRecorder.setOrientationHint(mJpegRotation);
			}
		} catch (Throwable e) {
			LogUtils.debug(TAG,"failed to setOrientationHint!");
			mSupportRecorderOrientationHint = false;
		}

		mOrientationCompensationAtRecordStart = mOrientationCompensation;
		try {
			mMediaRecorder.prepare();
		} catch (IOException exception) {
			LogUtils.debug(TAG, "prepare failed for " + mVideoFilename, exception);
			// After a failed prepare the recorder is null and the camera locked again;
			// startVideoRecording checks for that and gives up.
			releaseMediaRecorder();
			mCameraDevice.lock();
		}
		// Listeners are attached only to a prepared recorder.
		if (mMediaRecorder != null) {
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.setOnInfoListener(this);
		}
	}

	/**
	 * Names the clip from the current time, records into path + ".tmp", and hands the values,
	 * final path included in DATA, to the namer so the row insert overlaps recording. mkdirs
	 * creates the folder when missing.
	 */
	private void generateVideoFilename(int outputFileFormat) {
		long dateTaken = System.currentTimeMillis();
		String title = createName(dateTaken);
		String filename = title
				+ VideoUtils
						.convertOutputFormatToFileExt(outputFileFormat);
		String mime = VideoUtils.convertOutputFormatToMimeType(outputFileFormat);
		String path = StorageUtils.getImageDirectory() + "/" + filename;
		String tmpPath = path + ".tmp";
		new File(path).getParentFile().mkdirs();
		mCurrentVideoValues = new ContentValues(7);
		mCurrentVideoValues.put(Video.Media.TITLE, title);
		mCurrentVideoValues.put(Video.Media.DISPLAY_NAME, filename);
		mCurrentVideoValues.put(Video.Media.DATE_TAKEN, dateTaken);
		mCurrentVideoValues.put(Video.Media.MIME_TYPE, mime);
		mCurrentVideoValues.put(Video.Media.DATA, path);
		mCurrentVideoValues.put(Video.Media.RESOLUTION, Integer.toString( mProfile.videoFrameWidth)+"x"+Integer.toString(mProfile.videoFrameHeight));
		mVideoNamer.prepareUri(mContentResolver, mCurrentVideoValues);
		mVideoFilename = tmpPath;
		LogUtils.debug(TAG,"New video filename: " + mVideoFilename);
	}

	@Override
	protected String createName(long dateTaken) {
		Date date = new Date(dateTaken);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				mActivity.getString(R.string.video_file_name_format),
				Locale.US);

		return dateFormat.format(date);
	}

	private void setupMediaRecorderPreviewDisplay() {
		// For two listed models the preview is restarted asynchronously and the state set to IDLE
		// before the surface is attached; other models only attach the surface.
		if ("sp7710ga".equals(Models.getModel()) || "msm8660_surf".equals(Models.getModel())) {
			stopPreview();
			mCameraDevice.startPreviewAsync();
			mPreviewing = true;
			mMediaRecorder.setPreviewDisplay(mPreviewSurfaceView.getHolder().getSurface());
			setCameraState(IDLE);
		} else {
			mMediaRecorder.setPreviewDisplay(mPreviewSurfaceView.getHolder().getSurface());
		}
	}

	private void setRecordLocation() {
		if (android.os.Build.VERSION.SDK_INT >= 14) {

		}
	}

	/**
	 * Refreshes storage, refuses when checkStorage fails, computes the storage budget, builds the
	 * recorder and starts it. The UI enters recording mode before start() so a failed start can
	 * restore it with showRecordingUI(false).
	 */
	private void startVideoRecording() {
		mActivity.updateStorageSpaceAndHint();
		if (!checkStorage()) {
			return;
		}
		// Budget example: 1516000000 free bytes at 12000000 + 128000 bits/s, which is 1516000
		// bytes/s, gives 1000 s, stored as 1000000 ms.
		mRemainingStorage = Utils.calculateSDSize(mActivity);
		if (null != mRemainingStorage && mRemainingStorage.length > 1
				&& mProfile != null) {
			mRemainingTime = mRemainingStorage[1]
					/ ((mProfile.videoBitRate + mProfile.audioBitRate) / 8)
					* 1000;
		}
		// Cleared so no earlier clip's Uri carries over into this recording.
		mCurrentVideoUri = null;
		initializeRecorder();
		if (mMediaRecorder == null) {
			return;
		}
		// Update button
		mActivity.enabledTopIcon(false);
		mShutterSound.pauseMusic();
		mShutterSound.playRecordSound();
		showRecordingUI(true);

		try {
			LogUtils.debug(TAG,"start video recording");
			mMediaRecorder.start();
		} catch (RuntimeException e) {
			LogUtils.debug(TAG,"Could not start media recorder. ", e);
			releaseMediaRecorder();
			// If start fails, lock the camera again.
			mCameraDevice.lock();
			showRecordingUI(false);
			return;
		}

		// Where zoom works during recording, parameters are read again after start so later zoom
		// changes build on the device's current values.
		if (ApiHelper.HAS_ZOOM_WHEN_RECORDING) {
			mParameters = mCameraDevice.getParameters();
		}

		// The flag is set only after a successful start, and the clock starts at the same moment;
		// mRecordingStopTime equals the start time until a stop.
		mMediaRecorderRecording = true;

		mRecordingStartTime = SystemClock.uptimeMillis();
		mRecordingStopTime = mRecordingStartTime;
		updateRecordingTime();

		// The screen stays on and the activity's idle timeout is removed for the recording;
		// onStopVideoRecording sends the timeout again.
		keepScreenOnAwhile();
		mActivity.removeTimeoutMessage();

	}

	@Override
	protected boolean checkStorage() {
		boolean checked = false;
		// Needs more than 60000000 bytes; at or below that a low-space toast appears unless the
		// activity already showed its hint.
		if (mActivity.getStorageSpace() <= 60000000) {
			LogUtils.debug(TAG,
					"Not enough space or storage not ready. remaining= %d",
					mActivity.getStorageSpace());
			if (!mActivity.isHintShowed())
				Toast.makeText(mActivity, R.string.spaceIsLow_content,
						Toast.LENGTH_LONG).show();
		} else {
			checked = true;
		}
		return checked;
	}

	// From MediaRecorder.OnInfoListener
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// Both limits stop recording only if it is still running; the size toast shows even when
		// recording had already ended.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			if (mMediaRecorderRecording)
				onStopVideoRecording();
		} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			if (mMediaRecorderRecording)
				onStopVideoRecording();
			Toast.makeText(mActivity, R.string.video_reach_size_limit,
					Toast.LENGTH_LONG).show();
		}
	}

	private void startPlayVideoActivity() {
		if (mThumbController == null || mThumbController.getUri() == null) {
			ImageGallery.showImagePicker(mActivity, BaseImagePicker.class, "normal");
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(mThumbController.getUri(), VideoUtils
					.convertOutputFormatToMimeType(mProfile.fileFormat));
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(mActivity,
					mActivity.getString(R.string.text_video_no_media_player),
					Toast.LENGTH_SHORT).show();
			LogUtils.debug(TAG,"Couldn't view video " + mCurrentVideoUri, ex);
		}
	}

	/**
	 * Opens the gallery viewer at the thumbnail's Uri, with a list parameter for the storage
	 * bucket; buttons are disabled first.
	 */
	private void viewLastVideo() {
		disableAllButton();
		final Uri uri = mThumbController.getUri();
		String bucketId = StorageUtils.getImageBucketId();
		ImageManager.ImageListParam param = ImageManager.getImageListParam(
				ImageManager.DataLocation.ALL, 4, 2, bucketId);

		Intent intent = new Intent();
		intent.setClass(mActivity, ViewImage.class);
		intent.putExtra("extra_image_entry", "normal");
		intent.putExtra("extra_image_bucket_id", bucketId);
		intent.putExtra("videoView", true);
		intent.putExtra("extra_image_list", param);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setData(uri);
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {

		}
	}

	/**
	 * Path for user and limit stops: updates the top icon while the recording flag is still set,
	 * stops the recorder, resumes background music and restarts the activity idle timeout.
	 */
	private void onStopVideoRecording() {
		updateTopSettingsIcon();
		stopVideoRecording();
		mShutterSound.resumeMusic();
		if (mIsVideoCaptureIntent) {
		}
		mActivity.sendTimeoutMessage();

	}

	/**
	 * Returns true when stop() threw. Listeners are removed before stop so no info or error
	 * callback re-enters during teardown. MediaRecorder throws from stop when no valid data was
	 * captured, as with a very short clip, and the partial file is then deleted.
	 */
	private boolean stopVideoRecording() {
		boolean fail = false;
		if (mMediaRecorderRecording) {
			try {
				mRecordingStopTime = SystemClock.uptimeMillis();
				mMediaRecorder.setOnErrorListener(null);
				mMediaRecorder.setOnInfoListener(null);
				mMediaRecorder.stop();
				// Copied before releaseMediaRecorder nulls mVideoFilename; this is the path
				// addVideoToMediaStore renames.
				if (mVideoFilename != null)
					mCurrentVideoFilename = mVideoFilename;
			} catch (RuntimeException e) {
				LogUtils.debug(TAG, "stop fail", e);
				if (mVideoFilename != null)
					VideoUtils.deleteVideoFile(mVideoFilename);
				fail = true;
			}
			mShutterSound.playRecordSound();
			mMediaRecorderRecording = false;
			mShutterSound.resetMuteRecord();
			keepScreenOnAwhile();
		}

		// Release, IDLE, camera lock and UI reset run whether or not recording was active, so
		// onError can call this in any state.
		releaseMediaRecorder();

		setCameraState(IDLE);

		mCameraDevice.lock();
		showRecordingUI(false);

		postStopRecord(fail);
		// Update the parameters here because the parameters might have
		// changed
		// since video recording starts.
		if(!mPaused){
			mParameters = mCameraDevice.getParameters();
		}
		return fail;
	}
	
	/**
	 * On success the clip is filed and the thumbnail refreshed; some listed models then stop
	 * preview, and preview restarts where VideoUtils reports it is needed.
	 */
	protected void postStopRecord(boolean fail){
		if (!fail) {
			addVideoToMediaStore();
			updateLastVideo(mCurrentVideoFilename, mCurrentVideoUri);
		}
		
		if ("QRD_8625DSDS".equals(Models.getModel()) || "msm8660_surf".equals(Models.getModel())|| "SM_N900S".equals(Models.getModel())) {
			stopPreview();
		}

		if (VideoUtils.isNeedStartPreviewAfterRecording()) {
			startPreview();
		}
	}

	/**
	 * Runs only for the module's own file; a caller's descriptor is left alone. Adds size and a
	 * positive duration, takes the row Uri from the namer (waiting for its insert), renames .tmp
	 * to the final path, updates the row and broadcasts ACTION_NEW_VIDEO. Any exception clears the
	 * Uri and filename and returns true.
	 */
	protected boolean addVideoToMediaStore() {
		boolean fail = false;
		if (mVideoFileDescriptor == null) {
			mCurrentVideoValues.put(Video.Media.SIZE, new File(mCurrentVideoFilename).length());
			long duration = mRecordingStopTime - mRecordingStartTime;
			if (duration > 0) {
				mCurrentVideoValues.put(Video.Media.DURATION, duration);
			} else {
				LogUtils.debug(TAG,"Video duration <= 0 : " + duration);
			}
			try {
				mCurrentVideoUri = mVideoNamer.getUri();
				String temp = mCurrentVideoValues.getAsString(Video.Media.DATA);
				File tempFile = new File(mCurrentVideoFilename);
				File finalFile = new File(temp);
				if (tempFile.renameTo(finalFile)) {
					mCurrentVideoFilename = temp;
				}
				mContentResolver.update(mCurrentVideoUri, mCurrentVideoValues,null, null);
				mActivity.sendBroadcast(new Intent(ACTION_NEW_VIDEO,mCurrentVideoUri));
			} catch (Exception e) {
				LogUtils.debug(TAG,
						"failed to add video to media store",e);
				mCurrentVideoUri = null;
				mCurrentVideoFilename = null;
				fail = true;
			} finally {
				LogUtils.debug(TAG,"Current video URI: "+ mCurrentVideoUri);
			}
		}
		// Values are cleared in every case, so each recording needs a fresh generateVideoFilename.
		mCurrentVideoValues = null;
		return fail;
	}

	private void releaseMediaRecorder() {
		LogUtils.debug(TAG,"Releasing media recorder.");
		if (mMediaRecorder != null) {
			// Empty output files are removed before the name is dropped; mVideoFilename is null
			// afterwards whether or not a recorder existed.
			VideoUtils.cleanupEmptyFile(mVideoFilename);
			mVideoFilename = null;
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		mVideoFilename = null;
	}

	// From MediaRecorder.OnErrorListener
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// Only MEDIA_RECORDER_ERROR_UNKNOWN is handled, by stopping and refreshing storage space
		// and hint; other codes are ignored.
		if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
			// Update the storage space and hint
			stopVideoRecording();
			mActivity.updateStorageSpaceAndHint();
		}
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TOP_SETTING_UI:
				mActivity.hideTopSettingsIcon();
				break;
			case UPDATE_RECORD_TIME: {
				updateRecordingTime();
				break;
			}
			case ENABLE_SHUTTER_BUTTON: {
				// Re-enabled only when power status is false at the moment the timeout fires.
				if (!mActivity.getPowerStatus())
					mShutterButton.setEnabled(true);

				break;
			}
			case MSG_ADD_FLASHVIEW: {
				addCaptureFlashView();
				mHandler.sendMessageDelayed(
						Message.obtain(mHandler, MSG_REMOVE_FLASHVIEW), 500);
				break;
			}
			case MSG_REMOVE_FLASHVIEW: {
				mFlashView.setVisibility(View.GONE);
				break;
			}
			default:
				LogUtils.debug(TAG, "Unhandled message: " + msg.what);
				break;
			}
		}
	}

	private void readVideoPreferences() {
		Intent intent = mActivity.getIntent();
		int extraVideoQuality = 0;
		boolean videoQualityHigh = true;

		// EXTRA_VIDEO_QUALITY above 0 selects the high profile and 0 or below the low one; without
		// the extra, high is used.
		if (intent.hasExtra(MediaStore.EXTRA_VIDEO_QUALITY)) {
			extraVideoQuality = intent.getIntExtra(
					MediaStore.EXTRA_VIDEO_QUALITY, 0);
			if (extraVideoQuality > 0)
				videoQualityHigh = true;
			else
				videoQualityHigh = false;
		}

		mProfile = VideoCompatible.instance().getCamcorderProfile(mCameraId, videoQualityHigh);
	}

	private void doReturnToCaller(boolean valid) {
		Intent resultIntent = new Intent();
		if (valid) {
			resultIntent.setData(mCurrentVideoUri);
		}
	}

	private void showAlert() {
		Bitmap bitmap = null;
		if (mVideoFileDescriptor != null) {
			bitmap = Thumbnail.createVideoThumbnailBitmap(
					mVideoFileDescriptor.getFileDescriptor(),
					mPreviewFrameLayout.getWidth());
		} else if (mCurrentVideoFilename != null) {
			bitmap = Thumbnail.createVideoThumbnailBitmap(mCurrentVideoFilename,
					mPreviewFrameLayout.getWidth());
		}
		if (bitmap != null) {
			CameraHolder.CameraInfo[] info = CameraHolder.instance().getCameraInfo();
			boolean mirror = (info[mCameraId].facing ==
						 Camera.CameraInfo.CAMERA_FACING_FRONT);			
			BitmapUtils.rotateAndMirror(bitmap, -mOrientationCompensationAtRecordStart, mirror);
		}
	}

	private void hideAlert() {
	}

	/**
	 * Worker thread that inserts one media-store row per request, with all fields guarded by its
	 * monitor. prepareUri posts a request, run performs the insert, getUri waits and takes the
	 * result. A row not taken before the next request or finish is deleted by cleanOldUri.
	 */
	private static class VideoNamer extends Thread {
		private boolean mRequestPending;
		private ContentResolver mResolver;
		private ContentValues mValues;
		private boolean mStop;
		private Uri mUri;

		// Runs in main thread
		public VideoNamer() {
			// The thread starts from the constructor, so the namer is live as soon as it is built.
			start();
		}

		// Runs in main thread
		public synchronized void prepareUri(ContentResolver resolver,
				ContentValues values) {
			mRequestPending = true;
			mResolver = resolver;
			// Copied so later edits to the caller's values do not reach the pending insert. The
			// media store names the file of a new row itself; DATA comes with the update.
			mValues = new ContentValues(values);
			mValues.remove(Video.Media.DATA);
			notifyAll();
		}

		// Runs in main thread, should be called after prepareUri()
		public synchronized Uri getUri() {
			// Waits until run clears mRequestPending; interrupts are ignored and the wait resumes.
			while (mRequestPending) {
				try {
					wait();
				} catch (InterruptedException ex) {
					// ignore
				}
			}
			Uri uri = mUri;
			// Nulling mUri hands ownership to the caller, so cleanOldUri will not delete this row.
			mUri = null;
			return uri;
		}

		// Runs in namer thread
		@Override
		public synchronized void run() {
			// wait releases the monitor so prepareUri and finish can enter; after the stop flag is
			// seen, any uncollected row is deleted.
			while (true) {
				if (mStop)
					break;
				if (!mRequestPending) {
					try {
						wait();
					} catch (InterruptedException ex) {
						// ignore
					}
					continue;
				}
				// A row never collected by getUri is deleted before the next insert.
				cleanOldUri();
				generateUri();
				mRequestPending = false;
				notifyAll();
			}
			cleanOldUri();
		}

		// Runs in main thread
		public synchronized void finish() {
			mStop = true;
			notifyAll();
		}

		/**
		 * Inserts into the external video table, then into the internal one if that threw or
		 * returned null; mUri stays null when both fail.
		 */
		private void generateUri() {
			Uri videoTable = Uri.parse("content://media/external/video/media");
			try {
				mUri = mResolver.insert(videoTable, mValues);
			} catch (Exception e) {
				mUri = null;
				e.printStackTrace();
			}
			if (null == mUri) {
				try {
					videoTable = Uri
							.parse("content://media/internal/video/media");
					mUri = mResolver.insert(videoTable, mValues);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private void cleanOldUri() {
			if (mUri == null)
				return;
			mResolver.delete(mUri, null, null);
			mUri = null;
		}
	}

	private void clearVideoNamer() {
		// finish only signals the thread; the reference is dropped without waiting for the thread
		// to end.
		if (mVideoNamer != null) {
			mVideoNamer.finish();
			mVideoNamer = null;
		}
	}

	/**
	 * Thumbnail from the clip, or a 96x96 black placeholder when none can be made. When
	 * orientation is not recorded in the file it is rotated 90 degrees, or 270 for one listed
	 * model's front camera; further listed models get extra fixed rotations.
	 */
	private void updateLastVideo(String filepath, Uri uri) {

		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filepath,
				MediaStore.Video.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_4444);
			bitmap.eraseColor(Color.BLACK);
		}

		if (!VideoUtils.getOrientationRecordable()) {
			if ("ISW11M".equals(Models.getModel()) && isFrontCamera()) {
				bitmap = BitmapUtils.rotate(bitmap, 270);
			} else {
				bitmap = BitmapUtils.rotate(bitmap, 90);
			}
		}

		if ("GT_S6358".equals(Models.getModel()) || "IS03".equals(Models.getModel()) || "L_04C".equals(Models.getModel())) {
			bitmap = BitmapUtils.rotate(bitmap, 90);
		}

		if("HTC_Flyer_P512".equals(Models.getModel()) && isFrontCamera()){
			bitmap = BitmapUtils.rotate(bitmap, 180);
		}
		mThumbController.setData(uri, bitmap,true);
	}
	@Override
    protected void setLastPictureThumb(Uri uri, Bitmap thumb){

        // Same rotation as updateLastVideo, skipped when the image manager reports a file source;
        // the stored last-image thumbnail is then deleted.
        if(mThumbController != null){
            if (!VideoUtils.getOrientationRecordable() && !mImageManager.isFromFile()) {
				if ("ISW11M".equals(Models.getModel()) && isFrontCamera()) {
					thumb = BitmapUtils.rotate(thumb, 270);
				} else {
					thumb = BitmapUtils.rotate(thumb, 90);
				}
			}
            mThumbController.setData(uri, thumb,mNeedThumbnailAnim);
            // Delete the stored last image thumbnail.
            File f = new File(mActivity.getFilesDir(), "last_image_thumb");
            if(f.exists() && f.isFile()){
            	f.delete();
            }
        }

    }

	private final class JpegPictureCallback implements Camera.PictureCallback {
		Location mLocation;

		public JpegPictureCallback(Location loc) {
			mLocation = loc;
		}

		/**
		 * Clears the in-progress flag and re-enables the shutter before saving, so a new snapshot
		 * can start while the save runs.
		 */
		@Override
		public void onPictureTaken(final byte[] jpegData, final Camera camera) {
			LogUtils.debug(TAG, "onPictureTaken");
			mSnapshotInProgress = false;
			showVideoSnapshotUI(false);
			savePicture(null,jpegData);
		}
	}

	/**
	 * Vendor keys for recording mode, chosen per manufacturer flag and model. The parameter
	 * shadows the field of the same name, so all writes go to the object passed in. The cam-mode,
	 * nv-mode-hint and camera-mode blocks exclude each other: only the first key the camera
	 * reports is handled.
	 */
	private void setVideoCameraParamCompatible(Camera.Parameters mParameters) {
		if (mParameters == null)
			return;

		if (VideoCompatible.isBeforeICS()) {
			mParameters.set("record-size", "");
		}
		if (VideoCompatible.instance().mIsHTCManufacturer) {
			mParameters.set("enable-caf", "off");
		} else if (VideoCompatible.instance().mIsMotoManufacturer) {
			// for Motorola
			mParameters.set("mode", "video-mode");
			mParameters.set("video-mode", "auto");
		}

		// Listed models get "0" or "2"; any other model gets "1" only when isSupportedCamMode
		// holds, otherwise the reported value stays.
		if (mParameters.get("cam-mode") != null) {
			if ("DOOV_D50".equals(Models.getModel())|| "DOOV_D9".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("W960".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("V976".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("V981".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("K723".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("2013022".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("vivo_S7".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("ThL_W11".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("AMOI_N828".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("AMOI_N890".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("DOOV_D800".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("i96T".equals(Models.getModel())) {
				mParameters.set("cam-mode", "0");
			} else if ("GN708W".equals(Models.getModel())
					|| "MT6589".equals(Models.getModel())) {
				mParameters.set("cam-mode", "2");
			} else if ("ZTE_V987".equals(Models.getModel())) {
				mParameters.set("cam-mode", "2");
			} else if ("HOSIN_V908".equals(Models.getModel())) {
				mParameters.set("cam-mode", "2");
			} else if ("HOSIN_U9".equals(Models.getModel())) {
				mParameters.set("cam-mode", "2");
			}else {
				if(isSupportedCamMode()){
					mParameters.set("cam-mode", "1");
				}
			}
		} else if (mParameters.get("nv-mode-hint") != null) {
			mParameters.set("nv-mode-hint", "video");
		} else if (mParameters.get("camera-mode") != null) {
			if (isFrontCamera() && "SHL21".equals(Models.getModel())) {
				mParameters.set("camera-mode", "1");
			}else if("msm8660_surf".equals(Models.getModel())) {
				mParameters.set("camera-mode", "1");
			}
		}

		if (Models.isSamsungGalaxySII() ||Models.isSamsungGalaxySIII() ) {
			if (mCameraId == Const.CAMERA_BACK) {
				mParameters.set("camera-id", 1);
				mParameters.set("cam_mode", 1);
				mParameters.set("focus-mode", "continuous-video");
				mParameters.set("video_recording_gamma", "on");
				mParameters.set("slow_ae", "on");
				mParameters.setAntibanding("50hz");
				mParameters.set("face_beauty", 0);
			} else {
				mParameters.set("camera-id", 2);
				mParameters.set("cam_mode", 1);
			}
			mParameters.set("mode", "video-mode");
		} else if (Models.isSamsungGalaxyS()) {
			mParameters.set("video_recording_gamma", "on");
			mParameters.set("slow_ae", "on");
			mParameters.setAntibanding("50hz");
			mParameters.set("iso", "movie");
			mParameters.set("face_beauty", 0);
			mParameters.set("AppShutterSound", 1);
			if (mParameters.getPreviewSize().width >= 1280
					&& mParameters.getPreviewSize().height >= 720) {
				mParameters.set("metering", "matrix");
			} else {
				mParameters.set("metering", "center");
			}
		} else if (VideoCompatible.isSamsungVideoSpecial()) {
			mParameters.set("cam_mode", 1);
		}

		if ("GT_S6358".equals(Models.getModel())) {
			mParameters.set("video_recording_gamma", "on");
			mParameters.set("slow_ae", "on");
			mParameters.set("preview-format", "yuv420p");
		}
		
		if ("MX".equals(Models.getModel())) {
			mParameters.set("camera-status", "camera-status-record");
			mParameters.set("wdr", "wdr-off");
			mParameters.set("iso", "iso-off");
		}
		
		if ("Lenovo_A288t".equals(Models.getModel())
				|| "Lenovo_A820t".equals(Models.getModel())) {
			mParameters.set("videodatatype", "1");
		}
		
		if("F_03D".equals(Models.getModel())){
			mParameters.set("fj-capture-mode", "video");
		}
		
		// Continuous focus is requested unless the model is on the exclusion list, and only if the
		// camera lists that mode; one model group uses the picture variant.
		if (needContinuousFocusMode()) {
			if (Models.isSamsungGalaxySVI()) {
				if (CameraUtils.isSupported("continuous-picture", mParameters.getSupportedFocusModes())) {
					mParameters.setFocusMode("continuous-picture");
				}
			} else {
				if (CameraUtils.isSupported("continuous-video", mParameters.getSupportedFocusModes())) {
					mParameters.setFocusMode("continuous-video");
				}
			}
		}
		
		if ("true".equals(mParameters.get("video-stabilization-supported"))) {
			mParameters.set("video-stabilization", "true");	
		}
		
		// recording-hint is set to "true" on every model except the four listed.
		if (!Arrays.asList(new String[] { "SH_02E", "SH_04E", "Lenovo_K860i","N1T" }).contains(Models.getModel())) {
			mParameters.set("recording-hint", "true");
		}
		
        // Runs last, so for this model it replaces any continuous focus set above.
        if (Models.getModel().equals("HUAWEI_P6_T00")) {
			mParameters.setFocusMode("auto");
        }
	}

	private boolean isSupportedCamMode(){
		// True whenever Build.isSourceNext() holds; otherwise only for the three listed models.
		if(Build.isSourceNext()){
			return true;
		}else{
			return Arrays.asList(new String[] { "Lenovo_A390t", "N_04C", "N_06C" }).contains(Models.getModel());
		}
	}
	private boolean isSupportVideoSize() {
		return !Arrays.asList(new String[] { "HUAWEI_P6_T00" }).contains(
				Models.getModel());
	}

	private boolean needContinuousFocusMode(){
		return !Arrays.asList(new String[]{"MI_ONE_C1","MI_ONE_Plus","X907","LG_P990","V981"}).contains(Models.getModel());
	}

	@Override
	public void onVisible(int i) {
		super.onVisible(i);
		// Flips a View visibility for the switcher: VISIBLE (0) becomes GONE (8), GONE becomes
		// VISIBLE, and INVISIBLE (4) stays 4.
		i = 8 - i;
		mRootView.findViewById(R.id.camera_switcher_controller).setVisibility(i);		
	}

	@Override
	public long getToken() {
		return getPreferenceGroupToken();
	}

	@Override
	public void onViewClick(int id) {
		// Advanced settings close the arc menu and flash list, then, if no settings list is
		// showing, open one that holds only the mute preference; other ids go to the superclass.
		switch (id) {
		case R.id.top_flash_button:
			isArcSetting = false;						 
			onClickSwitchFlashMode();
			break;
		case R.id.btn_advance_settings:
		case R.id.btn_advance_settings_layout:
			isArcSetting = false;
			if (mActivity.mArcTopSettings.isShown())
				mActivity.hideArcTopSettings(true);
			if(mFlashListView.getVisibility()==View.VISIBLE){
				mFlashListView.setVisibility(View.GONE);
			}
			if(mSettingListView.getVisibility()==View.GONE){
				mActivity.mTopSettingIcon.setImageResource(R.drawable.btn_function_setting_pressed);
				showSettingMenu(new String[]{"pref_video_mute_key"}, new int[]{R.string.pref_video_mute_title, R.string.text_settings_title});
			}
			break;
		default:
			super.onViewClick(id);
			break;

		}

	}
	
}
