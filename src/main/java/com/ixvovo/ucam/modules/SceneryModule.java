/*
 * Camera mode that lays a chosen frame image over each captured photo. showMenu loads the frame
 * list into a horizontal grid. Picking an item loads that frame through showBitmap into
 * mTempBitmap, which is shown over the preview, and in full-size builds it also prepares the
 * encrypted texture parameter read by setFullSizeParam. On capture, handlePictureData decodes the
 * JPEG into mBitmap, and postHandleSceneryMode then composites, re-encodes, tags and saves it on a
 * background thread. Top-bar clicks first hide the frame menu, then post delayed messages to
 * mSceneryHandler, and mIsScenerySaving ties the save to the shutter and overlay code.
 */
package com.ixvovo.ucam.modules;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.scenery.SceneryAdapter;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.MyRotateTextView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.Exif;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;
import com.ixvovo.ucomm.downloadcenter.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.uphoto.ImageEditControlActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Works as the shutter listener and the sensor listener, so capture can start from a button click,
 * the delay timer or the anti-vibrate sensor callback; every one of these paths ends in
 * mFocusManager.doSnap().
 */
public class SceneryModule extends BaseModule implements CameraModule, ShutterButton.OnShutterButtonListener,
		CameraSensorManager.CameraSensorListener {
	private static final String TAG = "SceneryModule";
	private String mCurrentSceneryName;
	/**
	 * Index of the selected frame in mFrameImage and in the adapter; init and onDestroy reset it
	 * to 1. Position 0 is special in SceneryItemListener while resource download is on.
	 */
	private int mCurrentScenery = 1;
	private static final int SCREEN_ITEMS = 4;
	/**
	 * Frame file names from DownloadCenter.loadFrame. It stays null until the first load
	 * completes, and setSceneSelectFrameView returns early while it is null.
	 */
	private String[] mFrameImage = null;
	protected ImageView mFlashIndicator;
	protected ImageView mExposureIndicator;
	protected ImageView mHdrIndicator;
	protected ImageView mSceneIndicator;
	protected View mOnScreenIndicators;
	protected byte[] mJpegData = null;
	private AssetManager mAssetManager;
	/**
	 * Message codes for mSceneryHandler; onClick posts them SEND_TIME_DELAY ms after hiding the
	 * menu and top bar.
	 */
	public static final int REFLUSH_MODE_VIEW = 11;
	public static final int REFLUSH_GALLERY_VIEW = 10;
	public static final int REFLUSH_SETTING_VIEW = 12;
	private SceneryAdapter mSceneryAdapter;
	private GridView mSceneryGrid;
	/**
	 * True from the save task's onPreExecute to its onPostExecute. It blocks shutter clicks and
	 * stops setSceneSelectFrameView from recycling the overlay the background thread is drawing.
	 */
	private boolean mIsScenerySaving = false;
	private View mSceneryMenuLayout;
	private RotateImageView mFadeSwitchBtn;
	private ImageView mReviewView;
	private HorizontalScrollView mSceneryMenuScroller;
	private int mItemWidth;
	/**
	 * Set by showBitmap when the loaded frame is wider than tall and was rotated 90 degrees;
	 * pictureTakenSceneryProcess then tags the output JPEG with orientation 270.
	 */
	private boolean mIsHorizontalFrame;
	/**
	 * Equals the 400 ms length of the menu slide animations, so a delayed action fires once the
	 * slide-out has had its full duration.
	 */
	public static final int SEND_TIME_DELAY = 400;
	/**
	 * Decoded capture, rotated to screen orientation; compositing draws on it directly or replaces
	 * it with a mutable copy.
	 */
	private Bitmap mBitmap;
	/**
	 * Current frame overlay, always portrait-shaped after showBitmap's rotation; it is drawn over
	 * preview and capture.
	 */
	private Bitmap mTempBitmap;

	/**
	 * True while the frame menu is showing; the click handlers use it to decide whether to hide
	 * the menu first.
	 */
	public boolean mIsFadeIn = true;
	private Animation mFadeInFromBottom = null;
	private Animation mFadeOutFromBottom = null;
	/**
	 * Static, so the value outlives a module instance. setFullSizeParam sends it as
	 * "ext-mode-param" and sends "none" while it is null.
	 */
	public static String mSceneryParams = null;
	SceneryModule() {
		super(MODULE_SCENERY);
	}

	public String getName() {
		return "Scenery";
	}

	/**
	 * Consumes the center and focus keys so they never reach the base handling; every other key
	 * goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_FOCUS:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_FOCUS:
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onShutterButtonFocus(boolean pressed) {
		// Ignores focus requests while paused, while collapsing controls, mid-snapshot, with
		// preview stopped, or when the delay timer or anti-vibrate owns the capture.
		if (mPaused || collapseCameraControls() || mCameraState == SNAPSHOT_IN_PROGRESS || mCameraState == PREVIEW_STOPPED
				|| mDelayCapture.isEnableDelayCapture() || isAntiVibrateOn()) {
			return;
		}
		if (pressed && !canTakePicture()) {
			return;
		}
		// Only a press starts auto focus; a release changes nothing here.
		if(pressed) {
			LogUtils.debug(TAG, "onShutterButtonFocus Down");
			mFocusManager.handleAutoFocus(FocusOverlayManager.FOCUS_TYPE_AUTO, true);
		}
	}

	public void onShutterButtonClick() {
		if (mPaused || collapseCameraControls()
				|| (mCameraState == SWITCHING_CAMERA) || mCameraState == PREVIEW_STOPPED) {
			return;
		}
		// Debounces by 500 ms: a click at t=1000 followed by one at t=1300 drops the second. A
		// rejected click does not move mLastClickTime, so the window counts from the last accepted
		// click.
		if (mIsScenerySaving || System.currentTimeMillis() - mLastClickTime < 500) {
			return;
		}
		mLastClickTime = System.currentTimeMillis();
		if (mIsCapturing || !mIsStartPreviewDone) return;
		LogUtils.debug(TAG, "onShutterButtonClick: mCameraState=" + mCameraState);
		// Do not take the picture if there is not enough storage.
		if (!checkStorage()) return;
		// With the delay timer on, the countdown starts only when the camera is idle. Gestures and
		// buttons are disabled until delayCaptureDoSnapImpl fires, and a click while not idle is
		// dropped.
		if (mDelayCapture.isEnableDelayCapture()) {
			if (isCameraIdle()) {
				if (mGestures != null) {
					mGestures.setEnabled(false);
				}
				disableAllButton();
				mDelayCapture.delayCaptureThread();
			}
			return;
		}
		// Anti-vibrate only starts waiting here; the snap happens in onSensorChanged once the
		// device is steady.
		if (isAntiVibrateOn()) {
			startVibrating();
			return;
		}
		// Snaps now unless a focus run that ends in a snap is already pending. In that case
		// mSnapshotOnIdle defers the capture to the focus completion.
		if (mIsImageCaptureIntent || (!mFocusManager.isFocusingSnapOnFinish() && mCameraState != SNAPSHOT_IN_PROGRESS)) {
			mSnapshotOnIdle = false;
			updateFlashBeforeCapture();
			mFocusManager.doSnap();
		} else {
			mSnapshotOnIdle = true;
		}
	}

	protected void startPreview() {
		super.startPreview();
		preparePreviewCallback();
	}

	/**
	 * Only marks the preview as ready; onShutterButtonClick refuses to capture until this has run.
	 */
	protected void preparePreviewCallback() {
		mIsStartPreviewDone = true;
	}

	@Override
	public void init(CameraActivity activity, ViewGroup parent) {
		super.init(activity, parent);
		mCurrentScenery = 1;
		mAssetManager = activity.getAssets();
		mSensorManager.setListener(this);
	}

	@Override
	protected void updateRotationUI(int degree) {
		super.updateRotationUI(degree);
		mFadeSwitchBtn.setOrientation(degree, true);
		mDelayTimerView.setOrientation(degree);
		mModuleIndicatorView.setOrientation(degree, true);
	}

	@Override
	protected void updateTopSettingsIcon() {
		boolean bSupportedFlash = !CameraHolder.instance().isFrontCamera(mCameraId)
				&& FlashMode.instance(mCameraId).getSupported(mParameters) != null
				&& FlashMode.instance(mCameraId).getSupported(mParameters).size() > 1;
		boolean bSupportedCam = CameraHolder.instance().getNumberOfCameras() > 1;
		// On model "M040" the camera switch icon is hidden whatever the camera count.
		if ("M040".equals(Models.getModel())) {
			bSupportedCam = false;
		}
		mActivity.updateTopSettingsIcon(bSupportedFlash, bSupportedCam);
	}

	@Override
	protected void addTouchReceivers(PreviewGestures previewGestures) {
		super.addTouchReceivers(previewGestures);
		previewGestures.addTouchReceiver(mRootView.findViewById(R.id.framelayout_scenery_menu_layout));
	}

	protected void initializeModuleControls() {
		mActivity.setmNeedGestureDetector(false);
		// Both slides last 400 ms; one moves the menu in from below and the other moves it back
		// down.
		mFadeInFromBottom = ImageEditControlActivity.createTranslateAnimation(mActivity, 0f, 0f, 1f, 0f, 400L);
		mFadeOutFromBottom = ImageEditControlActivity.createTranslateAnimation(mActivity, 0f, 0f, 0f, 1f, 400L);


		mActivity.getLayoutInflater().inflate(R.layout.scenery_module, mRootView);
		mPreviewFrameLayout = (PreviewFrameLayout) mRootView.findViewById(R.id.frame);
		mPreviewFrameLayout.setOnSizeChangedListener(this);
		// 4:3 preview
		mPreviewFrameLayout.setAspectRatio(1.3333333333333333);

		mPreviewSurfaceView = (PreviewSurfaceView) mRootView.findViewById(R.id.preview_surface_view);
		mPreviewSurfaceView.setVisibility(View.VISIBLE);
		mPreviewSurfaceView.getHolder().addCallback(this);

		mFlashView = (FlashView) mRootView.findViewById(R.id.flash_view);
		mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);
		mShutterButton.setOnShutterButtonListener(this);
		mSwitcherModeView = (RotateImageView) mRootView.findViewById(R.id.top_switcher_mode);
		mSwitcherModeView.setOnClickListener(this);
		mBtnSettingView = (RotateImageView) mRootView.findViewById(R.id.top_setting_button);
		mBtnSettingView.setOnClickListener(this);
		mThumbnailView = (RotateImageView)mRootView.findViewById(R.id.review_thumbnail);
		mThumbnailViewSub = (RotateImageView)mRootView.findViewById(R.id.review_thumbnail_substitute);
		mThumbnailViewSub.setOnClickListener(this);
		mRootView.findViewById(R.id.review_thumbnail_layout).setOnClickListener(this);

		mSceneryMenuLayout = mRootView.findViewById(R.id.framelayout_scenery_menu_layout);
		mSceneryMenuScroller = (HorizontalScrollView) mRootView.findViewById(R.id.scroller_scenery_menu);
		mSceneryGrid = (GridView) mRootView.findViewById(R.id.grid_scenery_menu);
		mSceneryGrid.setOnItemClickListener(new SceneryItemListener());

		mReviewView = (ImageView) mRootView.findViewById(R.id.scenery_review);
		mModuleIndicatorView = (RotateImageView) mRootView.findViewById(R.id.module_indicator);

		mThumbController = new ThumbnailController(
				mActivity.getResources(), mThumbnailView, mContentResolver);

		mThumbController.setLastImageButton(mThumbnailViewSub);
		mThumbController.setLayout((RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout));

		mDelayTimerView = (MyRotateTextView) mActivity.findViewById(R.id.delay_time);
		mActivity.mSwitcherButton.setVisibility(View.VISIBLE);
		mFadeSwitchBtn = (RotateImageView) mRootView.findViewById(R.id.fade_switcher_btn);
		mFadeSwitchBtn.setImageResource(R.drawable.scenery_switch_pressed);
		mFadeSwitchBtn.setOnClickListener(this);
	}

	protected void initializeAfterCameraOpen() {
		super.initializeAfterCameraOpen();
		// Full-size builds remove the zoom renderer from the overlay; initPreference also drops
		// the zoom operation setting in that case.
		if (Build.UCAM_FULL_SIZE.isOn() && mRenderOverlay != null) {
			mRenderOverlay.remove(mZoomRenderer);
		}
	}

	/**
	 * Keeps the picture-size preference only in full-size builds, and only when at least two 4:3
	 * sizes exist. For example, five supported sizes with one 4:3 size remove it. Entry values use
	 * toString so setPictureSize can parse them back.
	 */
	public void initPreference(CameraSettings cameraSettings, PreferenceGroup group) {
		if (group == null || cameraSettings == null) {
			return;
		}
		if (Build.UCAM_FULL_SIZE.isOn()) {
			ListPreference pref = group.findPreference("pref_camera_picturesize_key");
			if (pref != null) {
				List<ResolutionSize> supported = PictureSize.instance(mCameraId).getSupported(mParameters);
				if (supported == null || supported.size() < 2) {
					CameraSettings.removePreference(group, "pref_camera_picturesize_key");
				} else {
					List<ResolutionSize> supportedSizes = Utils.getOnly43PictureSizeList(supported);
					if (supportedSizes == null || supportedSizes.size() < 2) {
						CameraSettings.removePreference(group, "pref_camera_picturesize_key");
					} else {
						String[] entries = new String[supportedSizes.size()];
						String[] entryValues = new String[supportedSizes.size()];
						for (int i = 0; i < supportedSizes.size(); i++) {
							ResolutionSize resolutionSize = supportedSizes.get(i);
							entryValues[i] = resolutionSize.toString();
							entries[i] = resolutionSize.toDisplayString();
						}
						pref.setEntries(entries);
						pref.setEntryValues(entryValues);
					}
				}
			}
			CameraSettings.removePreference(group, "sf_pref_zoom_operation_type_key");
			removeVolumeKeyFocus(group);
		} else {
			CameraSettings.removePreference(group,"pref_camera_picturesize_key");
		}
		CameraSettings.removePreference(group, "sf_pref_camera_splitline_key");
		CameraSettings.removePreference(group, "sf_pref_burst_framecount_key");
		CameraSettings.removePreference(group, "sf_pref_burst_framerate_key");
		CameraSettings.removePreference(group, "sf_pref_camera_face_detect_key");
		CameraSettings.removePreference(group, "sf_pref_face_detect_smile");
		CameraSettings.removePreference(group, "sf_pref_face_detect_blink");
		// Model "ISW12HT" loses the focus-mode setting on its front camera.
		if ("ISW12HT".equals(Models.getModel()) && mCameraId == Const.CAMERA_FRONT) {
			CameraSettings.removePreference(group, "pref_camera_focusmode_key");
		}
		// A front camera that cannot focus gets no touch-focus or dynamic-focus settings.
		if (!FocusMode.canFocusFrontCamera() && mCameraId == Const.CAMERA_FRONT) {
			CameraSettings.removePreference(group, "pref_camera_touchafaec_key");
			CameraSettings.removePreference(group, "sf_pref_camera_dynamicfocus_key");
		}
		CameraSettings.removePreference(group, "pref_qcamera_zsl_key");
		CameraSettings.removePreference(group, "pref_qcamera_hdr_key");
	}

	@Override
	protected void updateCameraParametersPreference() {
		super.updateCameraParametersPreference();
		if (Build.UCAM_FULL_SIZE.isOn()) {
			mParameters.set("qc-ext-mode", "backgroud");
		}
	}

	protected void setFullSizeParam() {
		if (mSceneryParams != null) {
			mParameters.set("ext-mode-param", mSceneryParams);
		} else {
			mParameters.set("ext-mode-param", "none");
		}
	}

	@Override
	protected void setPictureSize() {
		// With no stored choice the default scenery size is applied. Otherwise the stored string,
		// in the same format as the entry values built in initPreference, is parsed back into a
		// size.
		String pictureSizeStr = mPreferences.getString("pref_camera_picturesize_key", null);
		if (pictureSizeStr == null) {
			CameraSettings.initialSceneryPictureSize(mActivity, mParameters);
		} else {
			ResolutionSize pictureSize = new ResolutionSize(pictureSizeStr);
			PictureSize.instance(mCameraId).set(mParameters, pictureSize);
		}
	}

	/**
	 * Each branch hides the frame menu and top bar first; the gallery, mode and settings actions
	 * then run from mSceneryHandler after SEND_TIME_DELAY.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.review_thumbnail_substitute:
			case R.id.review_thumbnail_layout:{
				isArcSetting = false;
				if(mIsFadeIn) {
					hideSceneryMenuLayout();
				}
				hideTopBarView();
				mSceneryHandler.sendEmptyMessageDelayed(REFLUSH_GALLERY_VIEW, SEND_TIME_DELAY);
				break;
			}
			case R.id.top_setting_button: {
				if(mSceneryMenuLayout.getVisibility() == View.VISIBLE) {
					hideSceneryMenuLayout();
				}
				hideTopBarView();
				// Toggles settings: isArcSetting is true once an open has been queued, so a second
				// click, or a click while the settings are showing, only clears the flag and posts
				// nothing.
				if (!isArcSetting && !mActivity.mArcTopSettings.isShown()) {
					mSceneryHandler.sendEmptyMessageDelayed(REFLUSH_SETTING_VIEW, SEND_TIME_DELAY);
					isArcSetting = true;
				} else {
					isArcSetting = false;
				}
				break;
			}
			case R.id.top_switcher_mode: {
				isArcSetting = false;
				if(mIsFadeIn) {
					hideSceneryMenuLayout();
				}
				hideTopBarView();
				mSceneryHandler.sendEmptyMessageDelayed(REFLUSH_MODE_VIEW, SEND_TIME_DELAY);
				break;
			}
			case R.id.fade_switcher_btn: {
				isArcSetting = false;
				hideTopBarView();
				if (!mIsFadeIn) {
					mIsFadeIn = true;
					mFadeSwitchBtn.setImageResource(R.drawable.scenery_switch_pressed);
					mSceneryMenuLayout.startAnimation(mFadeInFromBottom);
					mSceneryMenuLayout.setVisibility(View.VISIBLE);
				} else {
					hideSceneryMenuLayout();
				}
				break;
			}
		}
	}

	/**
	 * Also clears isArcSetting, so the next settings click queues the settings view again.
	 */
	public void hideSceneryMenuLayout() {
		mIsFadeIn = false;
		mFadeSwitchBtn.setImageResource(R.drawable.scenery_switch_select);
		mSceneryMenuLayout.startAnimation(mFadeOutFromBottom);
		mSceneryMenuLayout.setVisibility(View.GONE);
		isArcSetting = false;
	}
	/**
	 * Icon sequence for the mode-switch animation; mAnimHandle steps through only indices 0 to 5.
	 */
	private int[] mRes = {
			R.drawable.module_mode_icon1,
			R.drawable.ic_btn_mode_normal,
			R.drawable.module_mode_icon2,
			R.drawable.module_mode_icon3,
			R.drawable.module_mode_icon4,
			R.drawable.module_mode_icon5,
			R.drawable.module_mode_icon6,
			R.drawable.module_mode_icon7,
			R.drawable.module_mode_icon8,
			R.drawable.module_mode_icon9,
			R.drawable.module_mode_icon10,
			R.drawable.module_mode_icon11,
			R.drawable.module_mode_icon12};

	private int mIndexAnim = 0;
	/**
	 * Message 1 shows the next icon and requeues itself every 50 ms. After six frames, about 300
	 * ms, it restores icon 0 and sends message 2, which opens the module menu.
	 */
	private Handler mAnimHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if(mIndexAnim < 6){
					mSwitcherModeView.setImageResource(mRes[mIndexAnim]);
					mIndexAnim++;
					mAnimHandle.sendEmptyMessageDelayed(1,50);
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
	/**
	 * Selecting the current item does nothing. Position 0 opens the resource center instead of
	 * selecting while download is on. Any other pick highlights the item, loads its overlay, and
	 * stores its name so showMenu can find it again after a reload.
	 */
	class SceneryItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			LogUtils.debug(TAG, "select scenery " + position);
			LogUtils.debug(TAG, "mFrameImage " + mFrameImage.length);
			LogUtils.debug(TAG, "mCurrentScenery " +mCurrentScenery);
			if (mCurrentScenery != position) {
					if(!(0 == position && DownloadCenter.RESOURCE_DOWNLOAD_ON)) {
						mSceneryAdapter.setHighlight(position);
						mCurrentScenery = position;
						setSceneSelectFrameView(mCurrentScenery);
						mCurrentSceneryName = (String) mSceneryAdapter.getItem(position);
						// Resource usage statistic
						StatApi.onEvent(getContext(), "RES_USAGE_FRAME",
								StatApi.getResourceName(mFrameImage[mCurrentScenery]));
					} else {
						DownloadCenter.openResourceCenter(mActivity, "frame");
					}
				}
			}
	}

	protected boolean needDynamicFocus() {
		return true;
	}

	protected boolean needAddGpsInfo() {
		return true;
	}

	protected void setAntiVibrate() {
		// The preference holds seconds as text, so "1.5" gives an mAntiVibrateTime of 1500 ms;
		// "off" stores -1, which disables the wait.
		String antiValue = mPreferences.getString("sf_pref_camera_antivibrate_key", mActivity.getString(R.string.pref_camera_antivibrate_default));
		mShutterButton.clearAnimation();
		if (!"off".equals(antiValue)) {
			mAntiVibrateTime = (int) (Utils.parseFloatSafely(antiValue, 0) * 1000);
			mShutterButton.setImageResource(R.drawable.btn_vibrate);
		} else {
			mAntiVibrateTime = -1;
			mShutterButton.setImageResource(R.drawable.ic_camera_mode_select);
		}
	}

	/**
	 * Fires only when time is 0 and sensorType, nonzero, reaches mAntiVibrateTime. The vibrate
	 * sensor is unregistered before the snap, so one steady period yields one capture.
	 */
	public void onSensorChanged(long sensorType, long time) {
		if (sensorType != 0 && time == 0 && sensorType >= mAntiVibrateTime ) {
			mShutterButton.setImageResource(R.drawable.btn_vibrate_take);
			mShutterButton.clearAnimation();
			mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_VIBRATE);
			mFocusManager.doSnap();
		}
	}

	protected void delayCaptureDoSnapImpl() {
		mFocusManager.doSnap();
	}

	public boolean onSingleTapUp(View view, int x, int y) {
		touchOperationTapUp(view, x, y);
		return true;
	}

	/**
	 * Full-size builds hand the JPEG on without decoding. Other builds decode it into mBitmap, and
	 * a failed decode ends here with no save.
	 */
	protected void handlePictureData(byte[] data) {
		LogUtils.debug(TAG, "Scenery handlePictureData :");
		mJpegData = data;
		if (!Build.UCAM_FULL_SIZE.isOn()) {
			getBitmapAccordingImageSize(mJpegData);
			if (mBitmap == null) {
				LogUtils.error(TAG, "Decode bitmap failed, buffer length: "
						+ (mJpegData == null ? "(?)" : mJpegData.length));
				return;
			}
		}
		postHandleSceneryMode();
	}

	/**
	 * Stops any running countdown, releases every sensor, and writes the thumbnail to
	 * "last_image_thumb" in the app files directory before the base pause.
	 */
	public void onPauseAfterSuper() {
		if (mDelayCapture.isDelayCapturing()) {
			mDelayCapture.stopDelayCapture();
		}
		mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_ALL);
		if (mThumbController != null) mThumbController.storeData(new File(mActivity.getFilesDir(), "last_image_thumb"));
		super.onPauseAfterSuper();
	}

	/**
	 * Releases both bitmaps and the buffered JPEG, and resets the selection to 1 for the next use.
	 */
	public void onDestroy() {
		super.onDestroy();
		Utils.recycleBitmap(mBitmap);
		Utils.recycleBitmap(mTempBitmap);
		mBitmap = null;
		mTempBitmap = null;
		mJpegData = null;
		mCurrentScenery = 1;
	}

	/**
	 * Skips loading the frame menu while the module menu is open.
	 */
	public void onResumeAfterSuper() {
		super.onResumeAfterSuper();
		if (mActivity.isShowModuleMenu()) {
			return;
		}
		showMenu();
	}

	/**
	 * The result arrives through a callback; a null or empty list leaves the menu as it was. The
	 * adapter is reused, the selection is found again by name, the menu is shown open, and it
	 * starts closed once when AppConfig's mIsSceneryMode flag is set, which is then cleared.
	 */
	private void showMenu() {
		DownloadCenter.loadFrame(mActivity, new DownloadCenter.OnLoadCallback() {
			@Override
			public void onLoadComplete(String[] result) {
				if (result != null && result.length > 0) {
					LogUtils.debug(TAG, "result" + result + "..." + result.length);
					mFrameImage = result;
					int dataSize = result.length;
					if (mSceneryAdapter != null) {
						mSceneryAdapter.updateItems(result);
					} else {
						mSceneryAdapter = new SceneryAdapter(mActivity, result);
					}
					mSceneryGrid.setAdapter(mSceneryAdapter);
					setDisplayItemCountsInWindow(dataSize);
					// When the lookup gives 0, the stored name is replaced by item 0's name, so a
					// later reload matches that item.
					mCurrentScenery = mSceneryAdapter.getIndexOf(mCurrentSceneryName);
					UiUtils.scrollToCurrentPosition(mSceneryMenuScroller, mItemWidth, mCurrentScenery);
					if (mCurrentScenery == 0) {
						mCurrentSceneryName = (String) mSceneryAdapter.getItem(mCurrentScenery);
					}
					mSceneryAdapter.setHighlight(mCurrentScenery);
					mSceneryMenuLayout.setVisibility(View.VISIBLE);
					mFadeSwitchBtn.setImageResource(R.drawable.scenery_switch_pressed);
					isArcSetting = false;
					mIsFadeIn = true;
					setSceneSelectFrameView(mCurrentScenery);
					if(AppConfig.getInstance().mIsSceneryMode) {
						mFadeSwitchBtn.setImageResource(R.drawable.scenery_switch_normal);
						mSceneryMenuLayout.setVisibility(View.GONE);
						AppConfig.getInstance().mIsSceneryMode = false;
						mIsFadeIn=false;
					}
				}
			}
		});
	}

	/**
	 * Lays the grid out as one row inside the horizontal scroller: for example, 10 items at 120 px
	 * give 10 columns and a 1200 px wide grid. mItemWidth is also the step used to scroll to the
	 * selection.
	 */
	private void setDisplayItemCountsInWindow(int dataSize) {
		mItemWidth = com.ixvovo.ucam.utils.UiUtils.effectItemWidth();
		mSceneryGrid.setNumColumns(dataSize);
		int layout_width = mItemWidth * dataSize;
		mSceneryGrid.setLayoutParams(new LinearLayout.LayoutParams(layout_width, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void setSceneSelectFrameView(int currentSceneMode) {
		if (mFrameImage == null) {
			return;
		}

		// Valid indices run from 0 to length-1; with 8 frames, index 8 is logged and ignored, and
		// the current overlay stays.
		if (currentSceneMode < 0 || currentSceneMode > mFrameImage.length - 1) {
			LogUtils.error(TAG, "currentSceneMode(" + currentSceneMode + ") should between [0," + mFrameImage.length +")");
			return;
		}

		String fileName = mFrameImage[currentSceneMode];
		Bitmap frameBitmap = showBitmap(fileName);
		// frameBitmap is the newly loaded frame, not the capture field mBitmap. The old overlay is
		// recycled only when a different, live bitmap replaces it and no save is compositing
		// with it; during a save it is left to the collector. If loading fails, the previous
		// overlay stays in mTempBitmap and on screen.
		if (frameBitmap != mTempBitmap && frameBitmap != null && !frameBitmap.isRecycled()) {
			if (!mIsScenerySaving) {
				Utils.recycleBitmap(mTempBitmap);
			}
			mTempBitmap = frameBitmap;
		}

		if ( mTempBitmap != null ) {
			mReviewView.setImageBitmap(mTempBitmap);
			mReviewView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the frame thumbnail and rotates a landscape one by 90 degrees; any exception yields
	 * null. Full-size builds also copy the frame file into the app data directory, without
	 * overwriting, and register that path. Whenever DownloadCenter holds a file name,
	 * "TEXTURE=resourceTexture," plus that name is encrypted into mSceneryParams.
	 */
	private Bitmap showBitmap(final String fileName) {
		Bitmap bitmap = null;
		try {
			bitmap = DownloadCenter.thumbNameToBitmap(mActivity, fileName, "frame");
			if (bitmap != null) {
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				if (bitmapWidth > bitmapHeight) {
					mIsHorizontalFrame = true;
					bitmap = Utils.rotate(bitmap, 90);
				} else {
					mIsHorizontalFrame = false;
				}
			}
		} catch (Exception e) {
			bitmap = null;
			e.printStackTrace();
		}
		if (Build.UCAM_FULL_SIZE.isOn()) {
			String dataFilePath = null;
			if (fileName.startsWith(DownloadCenter.DOWNLOAD_DIRECTORY + "frame/frame_hdpi")) {
				String baseName = fileName;
				int idx = fileName.lastIndexOf("/") + 1;
				// An index equal to the length means the name ends in "/"; it is logged and the
				// whole name is used as the destination name.
				if (idx >= fileName.length()) {
					LogUtils.debug(TAG, "the " + fileName +" is incorrect!");
				} else {
					baseName = fileName.substring(idx);
				}
				// Only the destination takes the bare file name. The copy reads from the same path
				// with "frame_hdpi" replaced by "frame", so a name ending frame_hdpi/a.png is
				// copied from .../frame/a.png to /data/data/com.ixvovo.ucam/frame/a.png.
				String sceneName = fileName.replace("frame_hdpi", "frame");
				dataFilePath = "/data/data/com.ixvovo.ucam/frame/" + baseName;
				copyFile(sceneName, dataFilePath, false);
			} else {
				// Frames not under the download directory are read from the app assets at
				// "frame/frame/" plus the name.
				dataFilePath = "/data/data/com.ixvovo.ucam/frame/" + fileName;
				String sceneryFilePath = "frame/frame/" + fileName;
				InputStream is = null;
				try {
					is = mAssetManager.open(sceneryFilePath);
					copyFile(is, dataFilePath, false);
				} catch (Exception e) {
					LogUtils.debug(TAG, "fail copy file:" + sceneryFilePath + "=>" + dataFilePath);
				} finally {
					Utils.closeSilently(is);
				}
			}
			DownloadCenter.setFileName(dataFilePath);
		}
		//encrypt texture file name
		if(null != DownloadCenter.getFileName()){
			String strParam = "TEXTURE=resourceTexture,"+ DownloadCenter.getFileName();
			mSceneryParams = ImageProcessJni.encrypt(strParam);
		}
		return bitmap;
	}

	/**
	 * Opens the source path and delegates; open and copy failures are only logged, and the stream
	 * is always closed.
	 */
	private void copyFile(String src, String dist, boolean override) {
		InputStream is = null;
		try {
			is = new FileInputStream(src);
			copyFile(is, dist, override);
		} catch (Exception e) {
			LogUtils.debug(TAG, "Fail copy " + src +"=>" + dist, e);
		} finally {
			Utils.closeSilently(is);
		}
	}

	/**
	 * An existing destination is kept unless override is true. Only the immediate parent directory
	 * is created, so a missing grandparent makes the copy fail and log an error.
	 */
	private void copyFile(InputStream is, String dist, boolean override) {
		File fd = new File(dist);
		if (fd.exists() && !override) {
			LogUtils.debug(TAG, dist + " exists and not override.");
			return;
		}
		if (!fd.getParentFile().exists()) {
			fd.getParentFile().mkdir();
		}
		if (!copyToFile(is, fd)) {
			LogUtils.error(TAG, "Fail copy to file " + dist);
		}
	}
	/**
	 * Removes any old file, copies in 4096-byte chunks until read returns a negative count, then
	 * flushes, syncs and closes. A failed sync is ignored, while any other IOException returns
	 * false.
	 */
	public static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			if (destFile.exists()) {
				destFile.delete();
			}
			FileOutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.flush();
				try {
					out.getFD().sync();
				} catch (IOException e) {
				}
				out.close();
			}

			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * onPreExecute runs on the UI thread and sets the saving flag before the work starts, then
	 * restarts preview for quick capture. The background step composites and saves, then drops the
	 * JPEG buffer; onPostExecute clears the flag and restores the anti-vibrate icon.
	 */
	private void postHandleSceneryMode() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				mIsScenerySaving = true;
				handleQuickCapture();
			}

			@Override
			protected Void doInBackground(Void... params) {
				pictureTakenSceneryProcess();
				savePicture(null, mJpegData);
				mJpegData = null;
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mIsScenerySaving = false;
				if (mShutterButton != null && isAntiVibrateOn()) {
					mAntiVibrating = false;
					mShutterButton.setImageResource(R.drawable.btn_vibrate);
				}
				if (mQuickCapture) {

				}
			}
		}.execute();
	}

	/**
	 * Reports whether preview was restarted; with quick capture off nothing happens.
	 */
	boolean handleQuickCapture() {
		if (mQuickCapture) {
			setupPreview();
			return true;
		}
		return false;
	}

	/**
	 * Recycles the previous capture first. Model "M040" rotates by the computed JPEG rotation and
	 * others by the EXIF orientation; null data leaves mBitmap null, which handlePictureData
	 * treats as a failure.
	 */
	public void getBitmapAccordingImageSize(byte[] jpegData) {
		Utils.recycleBitmap(mBitmap);
		mBitmap = null;
		if (jpegData != null) {
			BitmapFactory.Options option = Utils.getNativeAllocOptions();
			Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, option);
			if ("M040".equals(Models.getModel())) {
				mBitmap = rotateToScreen(bitmap, calcJpegRotation(false));
			} else {
				mBitmap = rotateToScreen(bitmap, Exif.getOrientation(jpegData));
			}
		}
	}

	/**
	 * Stretches the overlay across the full capture by using a destination rect of the capture's
	 * size. An immutable capture is swapped for a mutable ARGB_8888 copy and the original is
	 * recycled. Running out of memory returns null, so the caller saves the unframed JPEG.
	 */
	private Bitmap createCompositeSceneryImage() {
	    Bitmap resultBitmap = null;
	    if (mBitmap != null) {
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            resultBitmap = mBitmap;
            if (!resultBitmap.isMutable()) {
                try {
                    resultBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    return null;
                }
                if (mBitmap != resultBitmap) {
                    mBitmap.recycle();
                    mBitmap = resultBitmap;
                }
            }
			Canvas resultCanvas = new Canvas( resultBitmap );
			// Model "msm8x30" scales the canvas by the overlay-to-capture ratio: a 1024x768
			// overlay on a 2048x1536 capture gives 0.5 on both axes.
			if ("msm8x30".equals(Models.getModel()) && (width != mTempBitmap.getWidth() || height != mTempBitmap.getHeight())) {
				float scalex = (float) ((float) mTempBitmap.getWidth()) / width;
				float scaley = (float) ((float) mTempBitmap.getHeight()) / height;
				resultCanvas.scale(scalex, scaley);
			}
			if (!mTempBitmap.isRecycled()) {
			resultCanvas.drawBitmap(mTempBitmap, null, new Rect(0,0, width, height), new Paint());
			}
	    }
		return resultBitmap;
	}

	/**
	 * With no live overlay it returns 0 and leaves mJpegData as captured. Otherwise it re-encodes
	 * the composite at quality 90, writes orientation 270 for horizontal frames or 0 otherwise,
	 * and stamps the time when that setting is on.
	 */
	private int pictureTakenSceneryProcess() {
		int orientation = 0;
		if (mTempBitmap == null || mTempBitmap.isRecycled()) {
			return orientation;
		}

		Bitmap bitmap = createCompositeSceneryImage();
		if (bitmap != null) {
			Utils.calcNeedRevert(mCameraId);
			if (mIsHorizontalFrame) {
				orientation = 270;
			}
			ByteArrayOutputStream outputStream= new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			bitmap.recycle();
			mJpegData = outputStream.toByteArray();
			Utils.closeSilently(outputStream);
			mJpegData = ImageProcessJni.SetJpegOrientation(mJpegData, orientation);
			if (isTimeStampOn()) {
				String strDateTime = createTimeStamp(System.currentTimeMillis());
				mJpegData = ImageProcessJni.ImageTimeStamp(mJpegData, mJpegData.length, strDateTime);
			}
		}
		return orientation;
	}

	@Override
	public void onVisible(int visibility) {
		super.onVisible(visibility);
		// Inverts the given visibility: VISIBLE (0) gives 8 (GONE), GONE (8) gives 0 (VISIBLE),
		// and INVISIBLE (4) stays 4. These controls hide when the caller shows its content.
		int visible = View.GONE - visibility;
		mRootView.findViewById(R.id.camera_switcher_controller).setVisibility(visible);
		mSceneryMenuLayout.setVisibility(visible);
		if (visible == View.VISIBLE) {
			mFadeSwitchBtn.setImageResource(R.drawable.scenery_switch_pressed);
			isArcSetting = false;
			mIsFadeIn = true;
		}
	}

	@Override
	public long getToken() {
		return getPreferenceGroupToken();
	}

	@Override
	public void onViewClick(int viewId) {
		switch(viewId) {
			case R.id.btn_advance_settings:
			case R.id.btn_advance_settings_layout: {
				isArcSetting = false;
				if (mActivity.mArcTopSettings.isShown()) {
					mActivity.hideArcTopSettings(true);
				}
				if(mIsFadeIn) {
					hideSceneryMenuLayout();
				}
				if(mFlashListView.getVisibility() == View.VISIBLE) {
					mFlashListView.setVisibility(View.GONE);
				}
				if(mSettingListView.getVisibility() == View.GONE){
					mActivity.mTopSettingIcon.setImageResource(R.drawable.btn_function_setting_pressed);
					showSettingMenu(
							new String[]{
									"sf_pref_camera_touch_takingpicture_key",
									"sf_pref_camera_shuttersoundmute_key",
									"sf_pref_camera_delaycapture_key",
									"sf_pref_camera_antivibrate_key"},
							new int[]{
									R.string.pref_camera_touch_takingpicture_title,
									R.string.pref_camera_shuttersoundmute_entry_title,
									R.string.pref_camera_delaycapture_title,
									R.string.pref_camera_antivibrate_title,
									R.string.text_settings_title});
				}
				break;
			}
			// Hides the frame menu so it does not stay over the flash list, then defers to the
			// base handling.
			case R.id.top_flash_button:
				if(mIsFadeIn) {
					hideSceneryMenuLayout();
				}
				super.onViewClick(viewId);
				break;
			default:
				super.onViewClick(viewId);
				break;
		}
	}

	/**
	 * Created with the default constructor, so it runs on the looper of the thread that built the
	 * module. It carries out the actions onClick queued after the hide animations.
	 */
	private Handler mSceneryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case REFLUSH_GALLERY_VIEW: {
					viewLastPicture();
					break;
				}
				case REFLUSH_MODE_VIEW: {
					mActivity.OnClickShowModuleMenu();
					break;
				}
				case REFLUSH_SETTING_VIEW: {
					mActivity.showArcTopSettings();
					break;
				}
				default:
					break;
			}
		}
	};

}
