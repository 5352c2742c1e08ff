/*
 * Runs panorama capture: a shutter press starts a native stitching session, preview frames are
 * throttled and handed to the native feed on a worker thread, and the position it returns is
 * turned on the main thread into progress, direction arrows and hints. mPanoramaMode moves through
 * normal, capture and save, and changePanoramaControl swaps the visible controls to match.
 * Stopping starts one thread that writes the stitched JPEG and another that polls its progress;
 * when the writer ends, the main handler registers the image, sets the thumbnail and opens the
 * panorama viewer. The worker threads set fields and post MainHandler messages but touch no views,
 * and pausing drops pending messages and cancels whichever phase is active. Native calls run as
 * init, feeds, then finish or cancel, with release last.
 */
package com.ixvovo.ucam.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.panorama.ModeHintView;
import com.ixvovo.ucam.modules.panorama.PanoProgressBar;
import com.ixvovo.ucam.modules.panorama.PanoramaHorizontalLine;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.PanoramaCameraSensor;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.IconListPreference;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.thumbnail.ThumbnailUtils;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.ugallery.ViewImage;
import com.ixvovo.ugallery.panorama.UgalleryPanoramaActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listens both for azimuth/pitch readings, which move the horizon line, and for heading angles,
 * which isMaxAngle uses to end a sweep; init registers the module as both listeners on one sensor
 * manager.
 */
public class PanoramaModule extends BaseModule implements CameraModule,
        CameraSensorManager.CameraSensorListener, PanoramaCameraSensor.PanoramaSensorListener {
	/**
	 * Message code that shows the string in mPanoramaHint through ModeHintView. It shares the
	 * value 1 with CHANGE_NOTIFICATION, but that one goes to a different handler, so they never
	 * meet.
	 */
	public static final int PANORAMA_TOAST = 1;
	/**
	 * Delay, in milliseconds, for the dot-position retry and the mode-menu message.
	 */
	public static final int SEND_TIME_DELAY = 200;

	private static final String TAG = "PanoramaModule";

	public static final int CONTROL_BAR_PANORAMA = 3;
	/**
	 * Values of mPanoramaMode; preview frames are fed only in capture mode, and the cancel
	 * button's action depends on which mode is current.
	 */
	private static final int PANORAMA_NORMAL_MODE = 0;
	private static final int PANORAMA_CAPTURE_MODE = 1;
	private static final int PANORAMA_SAVE_MODE = 2;

	/**
	 * Save progress runs from 0 to 80 on the bar. Reaching 80 ends the polling loop in
	 * PanoramaSaveProgress, which is why both the finish thread and a cancel force the value
	 * there.
	 */
	private static final int PANORAMA_MAX_SAVE_PROGRESS = 80;

	/**
	 * Arguments to displayPanoramaArrow: single arrows while a direction is known, both arrows of
	 * one axis while it is still undecided.
	 */
	private static final int PANORAMA_SHOW_ARROW_NONE = 0;
	private static final int PANORAMA_SHOW_ARROW_UP = 1;
	private static final int PANORAMA_SHOW_ARROW_DOWN = 2;
	private static final int PANORAMA_SHOW_ARROW_LEFT = 3;
	private static final int PANORAMA_SHOW_ARROW_RIGHT = 4;
	private static final int PANORAMA_SHOW_ARROW_UD_BOTH = 5;
	private static final int PANORAMA_SHOW_ARROW_LR_BOTH = 6;
	/**
	 * Compared with progress values from getPanoCurrentProgress: anything within plus or minus 3
	 * counts as not yet moving, so the sweep direction stays undecided.
	 */
	private static final float PANORAMA_THRESHOLD_ANGLE = 3.0f;

	/**
	 * LEFT is chosen when progress turns negative past the threshold, RIGHT when it turns
	 * positive.
	 */
	private static final int PANORAMA_DIRECTION_NONE = 0;
	private static final int PANORAMA_DIRECTION_LEFT = 1;
	private static final int PANORAMA_DIRECTION_RIGHT = 2;

	/**
	 * Codes for MainHandler; the worker threads post PANORAMAFEED_END and PANORAMAFINISH_END so
	 * that follow-up work runs on the main thread.
	 */
	public static final int PANORAMAFEED_END = 2;
	public static final int PANORAMAFINISH_END = 3;
	public static final int UPDATE_PANORAMA_SAVE_PROGRESS = 4;
	public static final int RESET_PANORAMA_DOT_POSITION = 5;
	public static final int SET_REVIEW_IMAGE = 6;

	public static final int CLEAR_REVIEW_IMAGE = 7;

	/**
	 * Largest change in native position allowed between two handled feeds before the "move fast"
	 * hint appears: 40 when capturing at 0 or 180 degrees, 50 at 90 or 270.
	 */
	private static final int PANORAMA_PORTRAIT_MAX_STEP = 40;
	private static final int PANORAMA_LANDSCAPE_MAX_STEP = 50;
	/**
	 * Cap on frames counted in one session; the frame after the cap stops the sweep and saves what
	 * exists.
	 */
	private static int PANORAMA_MAX_FRAME = 100;

	/**
	 * NOT_DO while capturing; PRESSED once stopped, which is the only state in which the finish
	 * thread calls the native finish and the progress loop keeps polling; AFTERPAUSE marks a stop
	 * tied to a pause, so both of those are skipped.
	 */
	public static final int PANO_STOP_NOT_DO = 0;
	public static final int PANO_STOP_PRESSED = 1;
	public static final int PANO_STOP_PRESSED_AFTERPAUSE = 2;

	/**
	 * One second before the review strip is cleared after a stop or cancel; 1.5 seconds before a
	 * grabbed review bitmap is put into its view.
	 */
	private static final int PANORAMA_CANCEL_DELAY = 1000;
	private static final int REVIEW_CHANGE_DELAY = 1500;

	/**
	 * Handled by MainHandler to open the module menu after the mode switcher is tapped.
	 */
	public static final int REFLUSH_MODE_VIEW = 11;
	public static final int REFLUSH_SETTING_VIEW = 12;

	protected ImageView mExposureIndicator;
	protected ImageView mFlashIndicator;
	protected ImageView mHdrIndicator;
	protected View mOnScreenIndicators;
	protected ImageView mSceneIndicator;

	/**
	 * Arrow animations built once in init and restarted by displayPanoramaArrow.
	 */
	private Animation mUpAnimation = null;
	private Animation mDownAnimation = null;
	private Animation mLeftAnimation = null;
	private Animation mRightAnimation = null;
	private Animation mFadeOut = null;
	private Animation mFadeIn = null;
	private ModeHintView mModeHintView = null;

	/**
	 * Current phase: one of the three PANORAMA_*_MODE values.
	 */
	private int mPanoramaMode;
	/**
	 * String resource shown by the next PANORAMA_TOAST message; set just before each send.
	 */
	private int mPanoramaHint = -1;
	private int mPanoramaDirection;
	private int mPanoramaCurrentFrame = 0;
	/**
	 * Return value of the native finish; negative means the stitch failed. It is not reset between
	 * sessions, so it keeps its last value when the native finish is skipped.
	 */
	private int mPanoramaResult = -1;
	/**
	 * Written by the finish and progress threads and read by the main handler to draw the save
	 * bar.
	 */
	public float mPanoramaSaveProgress;
	public int mPanoramaStopState = PANO_STOP_NOT_DO;
	/**
	 * Preview pixels that one full turn covers. With a preview height of 480 and a 40 degree view,
	 * 480 * 360 / 40 = 4320.
	 */
	float mPanoramaTotalLength = 360.0f;
	/**
	 * Camera field of view along the sweep axis, read from the parameters in startPanorama with a
	 * fallback default.
	 */
	float mPanoramaPerspectiveAngle;
	/**
	 * Progress and position from the previous handled feed; postPanoramaFeed compares them with
	 * the new values to detect reversal and moving too fast.
	 */
	private float mPanoramaLastProgress;
	private double mPanoramaLastTranslation;
	/**
	 * Set by a cancel during saving so postPanoramaFinish neither stores the image nor reports a
	 * failure.
	 */
	private boolean mIsPanoramaSaveCancel;
	private boolean mPausing = false;
	/**
	 * Capture time, used for the file name, the media entry and the optional time stamp.
	 */
	private long mDateTaken;
	private Uri mLastPictureUri;
	private PanoramaHorizontalLine mPanoramaHoriLineView;
	private ImageView mPanoramaUpView;
	private ImageView mPanoramaDownView;
	private ImageView mPanoramaLeftView;
	private ImageView mPanoramaRightView;
	private PanoProgressBar mPanoramaProgressBar;
    private LinearLayout mReviewLayout;
    /**
     * Five review views in strip order and the scaled bitmaps grabbed for them; resetReviewView
     * empties both.
     */
    private List<ImageView> mReviewImageList = new ArrayList<ImageView>();
    private List<Bitmap> mReviewBitmapList = new ArrayList<Bitmap>();
    
    /**
     * Two values copied from the native feed result: index 1 is the sweep position at 0 or 180
     * degrees, index 0 at 90 or 270.
     */
    private double mPanoramaPosition[] = new double[2];
	/**
	 * Private copy of the latest accepted frame, read by the feed thread.
	 */
	private byte[] mPanoramaFeedData = null;
	protected String mOriginFileName = null;
	/**
	 * A null or dead thread counts as idle; feedOneFramePicture and stopPanorama check these
	 * before starting new work.
	 */
	private Thread mPanoramaFeedThread = null;
	private Thread mPanoramaFinishThread = null;
	private Thread mPanoramaProgressThread = null;
	/**
	 * Time of the last accepted preview frame, for the 200 ms throttle in onPreviewCallback.
	 */
	private long mLastPreviewCallbackTime = 0;
	/**
	 * Heading when capture began and the latest heading, both from angleChanged; reset to 0 for
	 * each session.
	 */
	private int mPanoStartAngle = 0;
	private int mPanoCurrentAngle = 0;
	/**
	 * Orientation at which the current sweep started; -1 until the first start. A change of device
	 * orientation during capture ends the sweep.
	 */
	private int mCurrentPanoOrientation = -1;

	private RotateImageView mPanoramaFinishView;
	private RotateImageView mPanoramaCancelView;

	/**
	 * A Handler made with the no-argument constructor binds to the looper of the thread that
	 * creates the module, so every message below is handled there.
	 */
	private Handler mMainHandler = new MainHandler();
	
	PanoramaModule() {
	    super(MODULE_PANORAMA);
    }

	@Override
    public String getName() {
	    return "Panorama";
    }

	@Override
    public void init(CameraActivity activity, ViewGroup frame) {
	    // Builds the panorama sensor manager and registers this module for both callbacks;
	    // onResumeAfterSuper and onPauseAfterSuper register and unregister the sensor.
	    super.init(activity, frame);
        mSensorManager = new CameraSensorManager(activity, SensorConst.CameraSensorType.PANORAMA_SENSOR);
        mSensorManager.setListener(this);
        mSensorManager.setAngleListener(this);
        mUpAnimation = UiUtils.createTranslateAnimation(mActivity, 150, 0);
        mDownAnimation = UiUtils.createTranslateAnimation(mActivity, 150, 1);
        mLeftAnimation = UiUtils.createTranslateAnimation(mActivity, 50, 2);
        mRightAnimation = UiUtils.createTranslateAnimation(mActivity, 50, 3);
        mFadeOut = UiUtils.createTranslateAnimation(mActivity, -200.0f, 0.0f, 0.0f, 0.0f, 500L);
        mFadeIn = UiUtils.createTranslateAnimation(mActivity, 0.0f, -200.0f, 0.0f, 0.0f, 500L);
        // The horizon line may not be laid out yet, so the dot reset is first tried after 200 ms
        // and resetDotPosition keeps retrying until the view has a height.
        mMainHandler.sendEmptyMessageDelayed(RESET_PANORAMA_DOT_POSITION, SEND_TIME_DELAY);
    }
	
	@Override
    protected void getQuickCaptureSettings() {
        // Quick capture is always on for panorama, whatever the saved setting.
        mQuickCapture = true;
    }
	
	@Override
    public void onPauseAfterSuper() {
        // The thumbnail state is written to app storage before the base pause runs.
        if (null != mThumbController) {
            mThumbController.storeData(new File(mActivity.getFilesDir(), "last_image_thumb"));
        }
        super.onPauseAfterSuper();
        // After the base pause the sensor stops, the progress bar and horizon line are cleared,
        // and whichever phase is active is cancelled.
        mSensorManager.unRegisterSensor(0);
        mPanoramaProgressBar.setPanoramaState(0);
        mPanoramaProgressBar.clear();
        mPanoramaHoriLineView.clear();
        if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
            cancelPanoramaFeed();
        } else if (mPanoramaMode == PANORAMA_SAVE_MODE) {
            cancelPanoramaSaving();
        }
        // A finish thread still present means saving is under way; marking AFTERPAUSE ends the
        // progress loop and, if the native finish has not begun, makes the writer skip it.
        if (mPanoramaFinishThread != null) {
            mPanoramaStopState = PANO_STOP_PRESSED_AFTERPAUSE;
        }
        // Pending messages of these kinds are dropped so that no feed follow-up, finish handling,
        // review update or hint runs after the pause.
        mMainHandler.removeMessages(PANORAMA_TOAST);
        mMainHandler.removeMessages(PANORAMAFEED_END);
        mMainHandler.removeMessages(PANORAMAFINISH_END);
        mMainHandler.removeMessages(UPDATE_PANORAMA_SAVE_PROGRESS);
        mMainHandler.removeMessages(RESET_PANORAMA_DOT_POSITION);
        mMainHandler.removeMessages(SET_REVIEW_IMAGE);
    }

    @Override
    public void onResumeAfterSuper() {
        super.onResumeAfterSuper();
        // Starts the angle and azimuth/pitch callbacks again after the base resume.
        mSensorManager.registerSensor(0);
    }

    @Override
    public void onDestroy() {
        // A hint still showing goes with the screen instead of outliving it.
        if (mModeHintView != null) {
            mModeHintView.hidePopupWindow();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first camera-key press clicks the shutter, and repeats go to the base handler;
        // focus, volume and D-pad center are consumed without action, so they neither zoom nor
        // shoot here.
        boolean isHandle = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_CAMERA:
            if (event.getRepeatCount() == 0) {
                mShutterButton.performClick();
                break;
            }
            isHandle = super.onKeyDown(keyCode, event);
            break;
        case KeyEvent.KEYCODE_FOCUS:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            break;
        default:
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the camera key only clears the shutter's pressed look; the click already
        // happened on key down.
        boolean isHandle = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_FOCUS:
            break;
        case KeyEvent.KEYCODE_CAMERA:
            mShutterButton.setPressed(false);
            break;
        default:
            isHandle = super.onKeyUp(keyCode, event);
        }
        return isHandle;
    }

    @Override
    protected void setCameraParameters(int updateSet) {
        // The update mask is ignored: every preference is applied and the full parameter set is
        // pushed to the camera each time.
        updateCameraParametersPreference();
        mCameraDevice.setParameters(mParameters);
    }
    
    @Override
    protected void updateRotationUI(int rotation) {
        // Besides the base rotation, the module indicator, shutter and the finish and cancel
        // buttons turn with the device.
        super.updateRotationUI(rotation);
        mModuleIndicatorView.setOrientation(rotation, true);
        mShutterButton.setOrientation(rotation, true);
        mPanoramaFinishView.setOrientation(rotation, true);
        mPanoramaCancelView.setOrientation(rotation, true);
    }

	@Override
	public void onShutterButtonFocus(boolean pressed) {
	}

	@Override
	public void onShutterButtonClick() {
	    // Ignored unless storage is usable and no sweep or save is running, so repeated presses
	    // cannot start a second session.
	    if (!checkStorage() || mPanoramaMode != PANORAMA_NORMAL_MODE) {
	        return;
	    }
		// On one device model the orientation is forced to 270 before starting, which always
		// passes the orientation check in startPanorama.
		if ("HTC_One_X".equals(com.ixvovo.ucam.compatible.Models.getModel())) {
			mOrientation = 270;
		}
		// The preview size passed here is the one chosen by setPreviewSize.
		startPanorama(mOrientation, mPreviewWidth, mPreviewHeight);
		StatApi.onEvent(getContext(), "SNAP_MODE", getName());
	}

	@Override
	public void initPreference(CameraSettings group, PreferenceGroup preference) {
	    // The dynamic focus option is dropped from this module's settings.
	    CameraSettings.removePreference(preference, "sf_pref_camera_dynamicfocus_key");
	}

	@Override
	protected void initializeModuleControls() {
	    // Gestures are turned off for this module, and its layout is added under the shared root
	    // view.
	    mActivity.setmNeedGestureDetector(false);
	    mActivity.getLayoutInflater().inflate(R.layout.panorama_module, mRootView);
	    mPreviewFrameLayout = (PreviewFrameLayout) mRootView.findViewById(R.id.frame);
	    mPreviewFrameLayout.setOnSizeChangedListener(this);
	    mPreviewSurfaceView = (PreviewSurfaceView) mRootView.findViewById(R.id.preview_surface_view);
	    mPreviewSurfaceView.setVisibility(View.VISIBLE);
	    mPreviewSurfaceView.getHolder().addCallback(this);
        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);
        mSwitcherModeView = (RotateImageView) mRootView.findViewById(R.id.top_switcher_mode);
        mSwitcherModeView.setOnClickListener(this);
        mBtnSettingView = (RotateImageView) mRootView.findViewById(R.id.top_setting_button);
        mBtnSettingView.setOnClickListener(this);
        mThumbnailLayout = (RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout);
        mThumbnailView = (RotateImageView) mRootView.findViewById(R.id.review_thumbnail);
        mThumbnailView.setOnClickListener(this);
        mThumbnailViewSub = (RotateImageView) mRootView.findViewById(R.id.review_thumbnail_substitute);
        mThumbnailViewSub.setOnClickListener(this);
        mRootView.findViewById(R.id.review_thumbnail_layout).setOnClickListener(this);
        
        mPanoramaFinishView = (RotateImageView) mRootView.findViewById(R.id.panorama_finish);
        mPanoramaFinishView.setOnClickListener(this);
        mPanoramaCancelView = (RotateImageView) mRootView.findViewById(R.id.panorama_cancel);
        mPanoramaCancelView.setOnClickListener(this);
        mModuleIndicatorView = (RotateImageView) mRootView.findViewById(R.id.module_indicator);
        mModuleIndicatorView.setOnClickListener(this);

		mPanoramaHoriLineView = (PanoramaHorizontalLine) mRootView.findViewById(R.id.panorama_view);
		mPanoramaProgressBar = (PanoProgressBar) mRootView.findViewById(R.id.pano_pan_progress_bar);
		mPanoramaUpView = (ImageView) mRootView.findViewById(R.id.panorama_prompt_up);
		mPanoramaDownView = (ImageView) mRootView.findViewById(R.id.panorama_prompt_down);
		mPanoramaLeftView = (ImageView) mRootView.findViewById(R.id.panorama_prompt_left);
		mPanoramaRightView = (ImageView) mRootView.findViewById(R.id.panorama_prompt_right);
		mReviewLayout = (LinearLayout) mRootView.findViewById(R.id.review_layout);
        mReviewLayout.setVisibility(View.INVISIBLE);
        // The five review views are added in strip order, so list index 0 is the first slot used
        // by updateReviewImage and SET_REVIEW_IMAGE.
        mReviewImageList.add((ImageView)mRootView.findViewById(R.id.review_one));
        mReviewImageList.add((ImageView)mRootView.findViewById(R.id.review_two));
        mReviewImageList.add((ImageView)mRootView.findViewById(R.id.review_three));
        mReviewImageList.add((ImageView)mRootView.findViewById(R.id.review_four));
        mReviewImageList.add((ImageView)mRootView.findViewById(R.id.review_five));
        
		mThumbController = new ThumbnailController(mActivity.getResources(), mThumbnailView, mContentResolver);
		mThumbController.setLastImageButton(mThumbnailViewSub);
		mThumbController.setLayout((RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout));
		// The activity's camera switcher button is hidden while this module is shown.
		mActivity.mSwitcherButton.setVisibility(View.GONE);
	}

	/**
	 * Points the progress bar at the current sweep orientation and gives it fresh normal, progress
	 * and failure bitmaps; startPanorama calls it only when the bar is uninitialised or was set up
	 * for another orientation.
	 */
	private void setPanoProgressBarRes() {
		mPanoramaProgressBar.setOrientation(mCurrentPanoOrientation);
		mPanoramaProgressBar.clear();
		mPanoramaProgressBar.setBackgroundBitmap(BitmapFactory.decodeResource(mActivity.getResources(),
				R.drawable.panorama_progress_normal));
		mPanoramaProgressBar.setProgressBitmap(BitmapFactory.decodeResource(mActivity.getResources(),
				R.drawable.panorama_progress_pressed));
		mPanoramaProgressBar.setFailProgressBitmap(BitmapFactory.decodeResource(mActivity.getResources(),
				R.drawable.panorama_progress_erro));
	}

	@Override
	protected void initializeAfterCameraOpen() {
	    super.initializeAfterCameraOpen();
		// Each time the camera opens, the module starts in normal mode, and the zoom renderer is
		// taken off the overlay.
		changePanoramaControl(PANORAMA_NORMAL_MODE);
		if (mRenderOverlay != null) {
            mRenderOverlay.remove(mZoomRenderer);
        }
	}

	/**
	 * Starts a sweep only when the portrait-panorama build flag is on or the device is at 270
	 * degrees; otherwise it shows a hint, the flip hint for 90 and the wrong-direction hint for
	 * anything else. On start it resets state, places the arrows, picks the view angle and total
	 * length, switches to capture mode, prepares the progress bar, initialises the native session
	 * with the preview size and asks for frames.
	 */
	public void startPanorama(int degree, int width, int height) {
		float angle = 0;
		if (Build.PORTRAIT_PANORAMA.isOn() || degree == 270) {
			mCurrentPanoOrientation = degree;
			resetPanoramaState();
			// Arrows are pushed in from the edge by an eighth of the screen along the axis that
			// lies across the sweep, so they sit clear of the horizon line.
			if (mCurrentPanoOrientation == 0) {
				mPanoramaLeftView.setPadding(10, UiUtils.screenHeight() / 8, 0, 0);
				mPanoramaRightView.setPadding(0, UiUtils.screenHeight() / 8, 10, 0);
			} else if (mCurrentPanoOrientation == 90) {
				mPanoramaUpView.setPadding(UiUtils.screenWidth() / 8, 10, 0, 0);
				mPanoramaDownView.setPadding(UiUtils.screenWidth() / 8, 0, 0, 10);
			} else if (mCurrentPanoOrientation == 180) {
				mPanoramaLeftView.setPadding(10, 0, 0, UiUtils.screenHeight() / 8);
				mPanoramaRightView.setPadding(0, 0, 10, UiUtils.screenHeight() / 8);
			} else if (mCurrentPanoOrientation == 270) {
				mPanoramaUpView.setPadding(0, 10, UiUtils.screenWidth() / 8, 0);
				mPanoramaDownView.setPadding(0, 0, UiUtils.screenWidth() / 8, 10);
			}

			// At 0 or 180 degrees the sweep follows the preview height and the vertical view
			// angle, which is used only when strictly between 30 and 50; "48.5" is kept, while
			// "55" or a missing value leaves the default 40.
			if (mCurrentPanoOrientation == 0 || mCurrentPanoOrientation == 180) {
				String angleString = (mParameters == null ? null : mParameters
						.get("vertical-view-angle"));
				mPanoramaPerspectiveAngle = 40;
				if (angleString != null)
					angle = Float.parseFloat(angleString);
				if (angle > 30 && angle < 50)
					mPanoramaPerspectiveAngle = angle;
				displayPanoramaArrow(PANORAMA_SHOW_ARROW_LR_BOTH);
				// Integer product divided by a float: 480 * 360 = 172800, and 172800 / 40 = 4320
				// pixels per turn.
				mPanoramaTotalLength = mPreviewHeight * 360 / mPanoramaPerspectiveAngle;
			} else {
				// At 90 or 270 the sweep follows the preview width and the horizontal view angle,
				// kept only when strictly between 40 and 70; otherwise the default is 50.
				String angleString = (mParameters == null ? null : mParameters
						.get("horizontal-view-angle"));
				mPanoramaPerspectiveAngle = 50;
				if (angleString != null)
					angle = Float.parseFloat(angleString);
				if (angle > 40 && angle < 70)
					mPanoramaPerspectiveAngle = angle;
				displayPanoramaArrow(PANORAMA_SHOW_ARROW_UD_BOTH);
				mPanoramaTotalLength = mPreviewWidth * 360 / mPanoramaPerspectiveAngle;
			}
			LogUtils.error(TAG, "mPanoramaPerspectiveAngle = " + mPanoramaPerspectiveAngle);
			LogUtils.debug(TAG, "setCameraParameters mPanoramaTotalLength = " + mPanoramaTotalLength);
			// Capture mode must be set before frames arrive, because onPreviewCallback feeds
			// nothing in any other mode.
			changePanoramaControl(PANORAMA_CAPTURE_MODE);

            if (mPanoramaProgressBar != null) {
                if (!mPanoramaProgressBar.progressIsInitialized()
                        || mPanoramaProgressBar.getOrientation() != mCurrentPanoOrientation) {
                    setPanoProgressBarRes();
                }
                mPanoramaProgressBar.setPanoramaState(1);
            }
			LogUtils.debug(TAG, "Panorama init size:" + mPreviewWidth + "x" + mPreviewHeight);
			// Native init comes before any feed thread is started; its size must match the frames
			// later passed to the feed.
			ImageProcessJni.PanoramaInit(mPreviewWidth, mPreviewHeight);
			mShutterSound.playPanorama();
			addPreviewBuffer();
		} else {
			mPanoramaHint = R.string.panorama_toast_wrong_direction;
			if (degree == 90) {
				mPanoramaHint = R.string.panorama_toast_flip_direction;
			}

			if (mMainHandler != null) {
				mMainHandler.sendEmptyMessage(PANORAMA_TOAST);
			}
		}
	}

	/**
	 * Retries every 200 ms through the main handler for as long as the horizon line is missing or
	 * has zero height, then moves its dot back to the start.
	 */
	private void resetDotPosition() {
		if (mPanoramaHoriLineView == null || mPanoramaHoriLineView.getHeight() == 0) {
			mMainHandler.sendEmptyMessageDelayed(RESET_PANORAMA_DOT_POSITION, SEND_TIME_DELAY);
		} else {
			mPanoramaHoriLineView.resetDotPosition();
		}
	}

	/**
	 * maxProgress is only nonzero on the reversal paths, where it carries the current progress
	 * while the drawn progress stays at the last good value.
	 */
	private void updateProgress(float progress, boolean outradius, boolean wrongDirection, float maxProgress) {
		mPanoramaProgressBar.setProgress(progress, outradius, wrongDirection, maxProgress);
	}

	/**
	 * Clears everything a previous sweep left behind; the start heading goes back to 0 so
	 * angleChanged records a new one.
	 */
	private void resetPanoramaState() {
		updateProgress(0.0f, false, false, 0.0f);
		mPanoramaDirection = PANORAMA_DIRECTION_NONE;
		mPanoramaStopState = PANO_STOP_NOT_DO;
		mPanoramaPosition[0] = 0;
		mPanoramaPosition[1] = 0;
		mPanoramaCurrentFrame = 0;
		mPanoramaSaveProgress = 0;
		mPanoramaLastTranslation = 0;
		mPanoramaLastProgress = 0;
		mPanoStartAngle = 0;
		mPanoCurrentAngle = 0;
	}

	private void showToast() {
		// No hint is shown while the activity is finishing. The hint view is created on first use
		// and reused, placed from the current device orientation.
		if (!mActivity.isFinishing()) {
		    int[] position = Utils.calculatePosition(mActivity, mOrientation);
		    if (mModeHintView == null) {
		        mModeHintView = new ModeHintView();
		    }
		    mModeHintView.show(mActivity, mPanoramaHint, position, mOrientation);
		}
	}

	/**
	 * A single-arrow case shows that arrow and hides only its opposite on the same axis, leaving
	 * the other axis as it was. NONE hides and stops all four, and the two BOTH cases start both
	 * arrows of one axis. Unknown values do nothing.
	 */
	private void displayPanoramaArrow(int value) {
		switch (value) {
		case PANORAMA_SHOW_ARROW_UP:
			mPanoramaUpView.setVisibility(View.VISIBLE);
			mPanoramaDownView.setVisibility(View.GONE);
			mPanoramaUpView.startAnimation(mUpAnimation);
            mPanoramaDownView.clearAnimation();
			break;
		case PANORAMA_SHOW_ARROW_DOWN:
			mPanoramaUpView.setVisibility(View.GONE);
			mPanoramaDownView.setVisibility(View.VISIBLE);
            mPanoramaUpView.clearAnimation();
            mPanoramaDownView.startAnimation(mDownAnimation);
			break;
		case PANORAMA_SHOW_ARROW_LEFT:
			mPanoramaLeftView.setVisibility(View.VISIBLE);
			mPanoramaRightView.setVisibility(View.GONE);
			mPanoramaLeftView.startAnimation(mLeftAnimation);
            mPanoramaRightView.clearAnimation();
			break;
		case PANORAMA_SHOW_ARROW_RIGHT:
			mPanoramaRightView.setVisibility(View.VISIBLE);
			mPanoramaLeftView.setVisibility(View.GONE);
			mPanoramaRightView.startAnimation(mRightAnimation);
            mPanoramaLeftView.clearAnimation();
			break;
		case PANORAMA_SHOW_ARROW_NONE:
            mPanoramaUpView.setVisibility(View.GONE);
            mPanoramaDownView.setVisibility(View.GONE);
            mPanoramaLeftView.setVisibility(View.GONE);
            mPanoramaRightView.setVisibility(View.GONE);
            mPanoramaUpView.clearAnimation();
            mPanoramaDownView.clearAnimation();
            mPanoramaLeftView.clearAnimation();
            mPanoramaRightView.clearAnimation();
			break;
		case PANORAMA_SHOW_ARROW_UD_BOTH:
            mPanoramaUpView.setVisibility(View.VISIBLE);
            mPanoramaDownView.setVisibility(View.VISIBLE);
            mPanoramaUpView.startAnimation(mUpAnimation);
            mPanoramaDownView.startAnimation(mDownAnimation);
			break;
		case PANORAMA_SHOW_ARROW_LR_BOTH:
            mPanoramaLeftView.setVisibility(View.VISIBLE);
            mPanoramaRightView.setVisibility(View.VISIBLE);
            mPanoramaLeftView.startAnimation(mLeftAnimation);
            mPanoramaRightView.startAnimation(mRightAnimation);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets mPanoramaMode and the controls for it: normal shows shutter, thumbnail, settings and
	 * mode switcher; capture hides those and shows finish and cancel; save hides the horizon line
	 * and finish but keeps cancel. Unknown states change nothing.
	 */
	public void changePanoramaControl(int state) {
		switch (state) {
		case PANORAMA_NORMAL_MODE:
			mPanoramaMode = PANORAMA_NORMAL_MODE;
			mActivity.showTopSettingsIcon();
			mPanoramaHoriLineView.setVisibility(View.VISIBLE);
			mShutterButton.setVisibility(View.VISIBLE);
			mThumbnailLayout.setVisibility(View.VISIBLE);
			mBtnSettingView.setVisibility(View.VISIBLE);
			mSwitcherModeView.setVisibility(View.VISIBLE);
			mThumbnailViewSub.setVisibility(View.VISIBLE);
			mModuleIndicatorView.setVisibility(View.GONE);
            mPanoramaFinishView.setVisibility(View.GONE);
            mPanoramaCancelView.setVisibility(View.GONE);
			break;
		case PANORAMA_CAPTURE_MODE:
			mPanoramaMode = PANORAMA_CAPTURE_MODE;
            mActivity.hideTopSettingsIcon();
			mPanoramaHoriLineView.setVisibility(View.VISIBLE);
			mShutterButton.setVisibility(View.INVISIBLE);
			mThumbnailLayout.setVisibility(View.GONE);
			mThumbnailViewSub.setVisibility(View.GONE);
			mModuleIndicatorView.setVisibility(View.GONE);
			mBtnSettingView.setVisibility(View.GONE);
            mSwitcherModeView.setVisibility(View.GONE);
            mPanoramaFinishView.setVisibility(View.VISIBLE);
            mPanoramaCancelView.setVisibility(View.VISIBLE);
			break;
		case PANORAMA_SAVE_MODE:
			mPanoramaMode = PANORAMA_SAVE_MODE;
            mActivity.hideTopSettingsIcon();
			mPanoramaHoriLineView.setVisibility(View.GONE);
			mShutterButton.setVisibility(View.INVISIBLE);
			mThumbnailLayout.setVisibility(View.GONE);
			mThumbnailViewSub.setVisibility(View.GONE);
			mModuleIndicatorView.setVisibility(View.GONE);
			mPanoramaFinishView.setVisibility(View.GONE);
			mPanoramaCancelView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Drives the mode-switcher icon through the first six entries of mModeIcons, then opens the
	 * module menu.
	 */
	private AnimationHandler mAnimation = new AnimationHandler();
    private int []mModeIcons = new int[] { R.drawable.module_mode_icon1, 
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
                                     R.drawable.module_mode_icon12 };

    /**
     * Codes for AnimationHandler only.
     */
    private static final int CHANGE_NOTIFICATION = 1;
    private static final int START_SHOW_PIVOT = 2;

    /* mode switcher icon animation */
    class AnimationHandler extends Handler {
        private int mIconIndex = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_NOTIFICATION) {
                if (mIconIndex < 6) {
                    mSwitcherModeView.setImageResource(mModeIcons[mIconIndex]);
                    mIconIndex += 1;
                    mAnimation.sendEmptyMessageDelayed(CHANGE_NOTIFICATION,
                            50);
                } else {
                    mIconIndex = 0;
                    mSwitcherModeView.setImageResource(mModeIcons[mIconIndex]);
                    mAnimation.sendEmptyMessage(START_SHOW_PIVOT);
                }
            } else if (msg.what == START_SHOW_PIVOT) {
                mActivity.OnClickShowModuleMenu();
            }
        }
    }
    
	/**
	 * Decodes a JPEG at a reduced size, turns it 90 degrees and appends it to the review bitmaps.
	 * BitmapFactory rounds a sample size down to a power of two, so 5 acts as 4: a 640x480 frame
	 * becomes 160x120, then 120x160 after rotating. Null data adds nothing.
	 */
	public void getBitmapAccordingImageSize(byte[] data) {
		if (data != null) {
			BitmapFactory.Options options = Utils.getNativeAllocOptions();
			options.inSampleSize = 5;
			Bitmap imagePanoramaReview = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			mReviewBitmapList.add(Utils.rotate(imagePanoramaReview, 90));
		}
	}
	
	int mLastReviewIndex = -1;
	/**
	 * Picks a strip slot from progress, one slot per 24 units, truncating toward zero. Going
	 * right, progress 50 gives slot 2. Going left, 4 is added: progress -30 gives -1 + 4 = 3, and
	 * -10 gives 0 + 4 = 4. Only a new slot grabs the current frame as a JPEG, decodes it, and
	 * schedules placing it 1.5 seconds later.
	 */
	private void updateReviewImage(float currentProgress, int direction) {
	    int frameSum = (int) (currentProgress / 24.0f);
	    if (direction == PANORAMA_DIRECTION_LEFT) {
	        frameSum += 4;
	    }
        if (frameSum != mLastReviewIndex) {
            mLastReviewIndex = frameSum;
            getBitmapAccordingImageSize(Utils.changeYUVToJpegData(
                    mPanoramaFeedData, mParameters.getPreviewFormat(), mPreviewWidth, mPreviewHeight));
            mMainHandler.sendEmptyMessageDelayed(SET_REVIEW_IMAGE, REVIEW_CHANGE_DELAY);
        }
	}

	/**
	 * Runs on the main thread after each feed thread ends. Checks in order: progress at 100 or
	 * beyond ends the sweep and saves; a change of device orientation ends and saves; crossing
	 * back to the start cancels; any backward step warns; otherwise progress, arrows, direction
	 * and speed are updated and the new values are kept for the next call.
	 */
	void postPanoramaFeed() {
		if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
			// The bar counts to 100 during capture; stopPanorama sets 80 for the save phase.
			mPanoramaProgressBar.setMaxProgress(100);
	        float currentProgress;
	        double currentPosition;
			if (mCurrentPanoOrientation == 0 || mCurrentPanoOrientation == 180) {
			    currentPosition = mPanoramaPosition[1];
			    currentProgress = getPanoCurrentProgress((float) mPanoramaPosition[1]);
			} else {
			    currentPosition = mPanoramaPosition[0];
			    currentProgress = getPanoCurrentProgress((float) mPanoramaPosition[0]);
			}
            /* limit progress value to 100 or -100 */
            boolean bStopPreview = true;
			mPanoramaHoriLineView.setPanoramaPosition(currentPosition);
			if (currentProgress >= 100.0f || currentProgress <= -100.0f) {
				stopPanorama(bStopPreview);
			} else if (mCurrentPanoOrientation != mOrientation) {
				stopPanorama(bStopPreview);
			} else if ((mPanoramaDirection == PANORAMA_DIRECTION_LEFT && currentProgress >= -2.0f)
					|| (mPanoramaDirection == PANORAMA_DIRECTION_RIGHT && currentProgress <= 2.0f)) {
				updateProgress(mPanoramaLastProgress, false, true, currentProgress);
				cancelPanoramaFeed();
			} else if ((mPanoramaDirection == PANORAMA_DIRECTION_LEFT && (currentProgress - mPanoramaLastProgress) > 0.5)
					|| (mPanoramaDirection == PANORAMA_DIRECTION_RIGHT && (currentProgress - mPanoramaLastProgress) < -0.5)) {
				updateProgress(mPanoramaLastProgress, false, true, currentProgress);
				mPanoramaHint = R.string.panorama_toast_wrong_move_direction;
				mMainHandler.sendEmptyMessage(PANORAMA_TOAST);
				if (Math.abs((currentProgress - mPanoramaLastProgress)) >= 10) {
					cancelPanoramaFeed();
				}
			} else {
				// Near the origin the direction goes back to NONE and both arrows of the axis
				// return, so the user can still choose either way.
				if (Math.abs(currentProgress) < PANORAMA_THRESHOLD_ANGLE) {
					updateProgress(0, false, false, 0.0f);
					if (mCurrentPanoOrientation == 0 || mCurrentPanoOrientation == 180) {
                        displayPanoramaArrow(PANORAMA_SHOW_ARROW_LR_BOTH);
					} else {
                        displayPanoramaArrow(PANORAMA_SHOW_ARROW_UD_BOTH);
					}
					mPanoramaDirection = PANORAMA_DIRECTION_NONE;
				} else if (currentProgress < -PANORAMA_THRESHOLD_ANGLE
						|| currentProgress > PANORAMA_THRESHOLD_ANGLE) {
					int maxSteps = PANORAMA_LANDSCAPE_MAX_STEP;
					if (mCurrentPanoOrientation == 0 || mCurrentPanoOrientation == 180) {
						maxSteps = PANORAMA_PORTRAIT_MAX_STEP;
					}

					// Speed check on raw position. At 0 degrees the limit is 40, so a jump from
					// 100 to 145 is 45 and marks the bar as out of range with the "move fast"
					// hint; progress is still recorded.
					if (Math.abs(currentPosition - mPanoramaLastTranslation) > maxSteps) {
						updateProgress(currentProgress, true, false, 0.0f);
						mPanoramaHint = R.string.panorama_toast_move_fast;
						mMainHandler.sendEmptyMessage(PANORAMA_TOAST);
					} else {
						updateProgress(currentProgress, false, false, 0.0f);
					}

					// Negative progress means LEFT and positive means RIGHT; at 0 or 180 these
					// show the right and left arrows, at 90 or 270 the up and down arrows.
					if (currentProgress < -PANORAMA_THRESHOLD_ANGLE) {
						if (mCurrentPanoOrientation == 0 || mCurrentPanoOrientation == 180) {
							displayPanoramaArrow(PANORAMA_SHOW_ARROW_RIGHT);
						} else {
							displayPanoramaArrow(PANORAMA_SHOW_ARROW_UP);
						}
						mPanoramaDirection = PANORAMA_DIRECTION_LEFT;
					} else {
						if (mCurrentPanoOrientation == 0 || mCurrentPanoOrientation == 180) {
							displayPanoramaArrow(PANORAMA_SHOW_ARROW_LEFT);
						} else {
							displayPanoramaArrow(PANORAMA_SHOW_ARROW_DOWN);
						}
						mPanoramaDirection = PANORAMA_DIRECTION_RIGHT;
					}
				}

				// Only this last branch stores the new position and progress; the warning branches
				// keep the older values for the next comparison.
				mPanoramaLastTranslation = currentPosition;
				mPanoramaLastProgress = currentProgress;
				if (mPanoramaStopState != PANO_STOP_NOT_DO) {
					stopPanorama(bStopPreview);
				}
			}
		}
	}

	/**
	 * Degrees covered, counting the field of view already in the first frame. With a total of 4320
	 * and a 40 degree view, a translation of 2160 gives 0.5 * 360 + 40 = 220. The sign is dropped.
	 */
	public float calculatePanoCurrentAngle(float currentPosition) {
		return Math.abs(currentPosition / mPanoramaTotalLength) * 360 + mPanoramaPerspectiveAngle;
	}

	/**
	 * Percent of a full turn, shifted by angle/360 and scaled by 360/(360 - angle) so that 100 is
	 * reached after 360 minus the view angle. With a total of 4320 and angle 40: position 3840
	 * gives (88.89 - 0.11) * 1.125 = 99.87; 3848 gives about 100.08 and ends the sweep; -1000
	 * gives about -26.17; position 0 gives -0.125.
	 */
	public float getPanoCurrentProgress(float currentPosition) {
		float revisedProgress = ((float) currentPosition / mPanoramaTotalLength) * 100
				- (mPanoramaPerspectiveAngle / 360.0f);
		revisedProgress = revisedProgress
				* 360 / (360 - mPanoramaPerspectiveAngle);
		return revisedProgress;
	}

	/**
	 * Moves to save mode, optionally stops the preview, records the stop state, hides the arrows,
	 * sets the bar to the save range and schedules the review strip clear. If a feed thread is
	 * still alive it waits 200 ms on this thread and calls itself without stopping the preview
	 * again, repeating until that thread ends. Only when no finish thread is running does it name
	 * the file and start the finish and progress threads.
	 */
	private void stopPanorama(boolean bStopPreview) {
		LogUtils.debug(TAG, "stopPanorama");
		mShutterSound.playPanorama();
		changePanoramaControl(PANORAMA_SAVE_MODE);
		if (bStopPreview) {
			LogUtils.debug(TAG, "call stop preview");
			stopPreview();
		}
		if (mPausing) {
			mPanoramaStopState = PANO_STOP_PRESSED_AFTERPAUSE;
		} else {
			mPanoramaStopState = PANO_STOP_PRESSED;
		}
		displayPanoramaArrow(PANORAMA_SHOW_ARROW_NONE);
		updateProgress(0.0f, false, false, 0.0f);
        mPanoramaProgressBar.setMaxProgress(PANORAMA_MAX_SAVE_PROGRESS);
		resetDotPosition();
		// A feed thread still running reads the buffer; the call made once it ends clears it.
		if (mPanoramaFeedThread == null || !mPanoramaFeedThread.isAlive()) {
			mPanoramaFeedData = null;
		}
		mIsPanoramaSaveCancel = false;
		mMainHandler.sendEmptyMessageDelayed(CLEAR_REVIEW_IMAGE, PANORAMA_CANCEL_DELAY);

		if (mPanoramaFeedThread != null && mPanoramaFeedThread.isAlive()) {
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			stopPanorama(false);
		} else if (mPanoramaFinishThread == null || !mPanoramaFinishThread.isAlive()) {
			mPanoramaProgressBar.setPanoramaState(1);
			// The capture time is taken at stop, so the name and time stamp reflect when saving
			// began.
			mDateTaken = System.currentTimeMillis();
			mOriginFileName = "PANORAMA_" + createName(mDateTaken);
			mPanoramaFinishThread = new Thread(new PanoramaFinish());
			mPanoramaFinishThread.start();
			// The progress thread polls while the finish thread works; both rely on
			// mPanoramaStopState being PRESSED, which is set above.
			mPanoramaProgressThread = new Thread(new PanoramaSaveProgress());
			mPanoramaProgressThread.start();
		}
	}
	
    /**
     * Views drop their bitmaps before the bitmaps are recycled, so no view keeps a recycled one.
     * The index goes back to -1, so the next sweep grabs slot 0 again.
     */
    private void resetReviewView() {
        mLastReviewIndex = -1;
        for (ImageView imageView : mReviewImageList) {
            imageView.setImageBitmap(null);
        }
        for (Bitmap bitmap : mReviewBitmapList) {
            Utils.recycleBitmap(bitmap);
        }
        mReviewBitmapList.clear();
    }

	@Override
	protected String createName(long dateTaken) {
		// The US locale keeps digits and separators in the file name ASCII whatever the device
		// language is.
		SimpleDateFormat dateFormat = new SimpleDateFormat(mActivity.getString(R.string.image_file_name_format),
				Locale.US);
		Date date = new Date(dateTaken);
		return dateFormat.format(date);
	}

	/**
	 * Only in capture mode. A feed thread still inside the native feed is waited for, then the
	 * native session is cancelled and released, and the review strip clears after one second.
	 */
	private void cancelPanoramaFeed() {
		if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
			// Switching to normal first makes a running feed thread skip the native feed and makes
			// postPanoramaFeed ignore the message that thread posts when it ends; new preview
			// frames are no longer fed either.
			mPanoramaMode = PANORAMA_NORMAL_MODE;
			Thread feedThread = mPanoramaFeedThread;
			if (feedThread != null) {
				try {
					// Blocks the main thread until the feed ends, so the native cancel and release
					// below never overlap a native feed.
					feedThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mPanoramaFeedData = null;
			displayPanoramaArrow(PANORAMA_SHOW_ARROW_NONE);
			updateProgress(0.0f, false, false, 0.0f);
			resetDotPosition();
			mPanoramaProgressBar.setPanoramaState(0);
			changePanoramaControl(mPanoramaMode);
			ImageProcessJni.PanoramaCancel();
			ImageProcessJni.PanoramaRelease();
			mMainHandler.sendEmptyMessageDelayed(CLEAR_REVIEW_IMAGE, PANORAMA_CANCEL_DELAY);
		}
	}

	private void cancelPanoramaSaving() {
		// Only while a save is running. Raising progress to 80 ends the progress polling loop.
		// Setting NOT_DO makes a not yet started native finish get skipped. postPanoramaFinish
		// releases the native state; only a pause, which drops its message, releases it here,
		// and only once the finish thread is done with it.
		if (mPanoramaStopState == PANO_STOP_PRESSED) {
			ImageProcessJni.PanoramaCancel();
			if (mPaused && mPanoramaFinishThread == null) {
				ImageProcessJni.PanoramaRelease();
			}
			mIsPanoramaSaveCancel = true;
            mPanoramaSaveProgress = PANORAMA_MAX_SAVE_PROGRESS;
			mPanoramaProgressBar.setPanoramaState(0);
			mPanoramaStopState = PANO_STOP_NOT_DO;
		}
	}

	void postPanoramaFinish() {
		// Runs on the main thread after the finish thread posts, which does not happen while
		// paused. A good, uncancelled result is added to the media store at preview size, given a
		// thumbnail and opened in the panorama viewer; a failed one shows a hint and its file is
		// deleted; cancellation or an empty sweep only restarts the preview. The native session is
		// released and normal mode restored on every path.
		mPanoramaProgressBar.setPanoramaState(0);
		mPanoramaProgressBar.clear();
		updateProgress(0.0f, false, false, 0.0f);
		if (mPanoramaCurrentFrame > 0) {
			if (mPanoramaResult >= 0 && !mIsPanoramaSaveCancel) {
				mLastPictureUri = StorageUtils.addImage(mContentResolver, mOriginFileName, mDateTaken, null, 0, 0,
						StorageUtils.getImageDirectory() + "/" + mOriginFileName + ".jpg", mPreviewWidth,
						mPreviewHeight);
				Bitmap bitmap = ThumbnailUtils.createImageThumbnail(StorageUtils.getImageDirectory() + "/"
						+ mOriginFileName + ".jpg", 3);
				mThumbController.setData(mLastPictureUri, bitmap, false);
				// The viewer gets the swept angle worked out from the last stored translation.
				int nAngle = (int) calculatePanoCurrentAngle((float) mPanoramaLastTranslation);
				startPanoramaBrowser(mLastPictureUri, nAngle);
			} else {
				if (mPanoramaResult < 0 && !mIsPanoramaSaveCancel) {
					mPanoramaHint = R.string.panorama_toast_compose_picture_fail;
					mMainHandler.sendEmptyMessage(PANORAMA_TOAST);
					deleteFile(StorageUtils.getImageDirectory() + "/" + mOriginFileName + ".jpg");
				}
	            // The preview was stopped when the sweep ended, so it has to be set up again on
	            // every path that does not leave for the viewer.
	            setupPreview();
			}
		} else {
            setupPreview();
		}
		ImageProcessJni.PanoramaRelease();
		changePanoramaControl(PANORAMA_NORMAL_MODE);
	}

	/**
	 * A file that cannot be deleted, for example because the native finish never created it, is
	 * only logged.
	 */
	private void deleteFile(String file) {
		File f = new File(file);
		if (!f.delete()) {
			LogUtils.debug(TAG, "Could not delete " + file);
		}
	}

	private void feedOneFramePicture(byte[] data) {
		// The callback buffer is returned first, so frames keep coming even when this one is
		// dropped. A frame is taken only when neither a feed nor a finish thread is alive, so at
		// most one native call runs at a time.
		addPreviewBuffer();
		if ((mPanoramaFeedThread == null || !mPanoramaFeedThread.isAlive())
				&& (mPanoramaFinishThread == null || !mPanoramaFinishThread.isAlive())) {
			// Each accepted frame counts; with the 200 ms throttle, 100 frames take at least about
			// 20 seconds, after which the next accepted frame ends the sweep.
			if (mPanoramaCurrentFrame < PANORAMA_MAX_FRAME) {
				mPanoramaCurrentFrame++;
				// Without the portrait-panorama flag, a full turn measured by the heading sensor
				// also ends the sweep before this frame is fed.
				if (Build.PORTRAIT_PANORAMA.isOff() && isMaxAngle()) {
					stopPanorama(true);
				} else {
					if (data != null) {
						// The worker reads this private copy, so the frame stays fixed while the
						// camera goes on filling its callback buffers.
						mPanoramaFeedData = data.clone();
					}
					mPanoramaFeedThread = new Thread(new PanoramaFeedData());
					mPanoramaFeedThread.start();
				}
			} else {
				stopPanorama(true);
			}
		}
	}

	/**
	 * Compares the heading turned since the start with 360 minus the view angle. Going right,
	 * start 350 and current 20 give -330, which wraps to 30, while -5 or more is treated as a
	 * small wobble and not wrapped; with a 50 degree view, 310 or more is a full turn. Going left,
	 * start 10 and current 300 give 290, which wraps to -70, and the limit is -310. With no
	 * direction, the answer is false.
	 */
	private boolean isMaxAngle() {
		if (mPanoramaDirection == PANORAMA_DIRECTION_RIGHT) {
			int temp = mPanoCurrentAngle - mPanoStartAngle;
			if (temp < -5) { // for deviation of 5 degree
				temp = temp + 360;
			}
			if (temp >= 360 - mPanoramaPerspectiveAngle) {
				return true;
			}
		} else if (mPanoramaDirection == PANORAMA_DIRECTION_LEFT) {
			int temp = mPanoCurrentAngle - mPanoStartAngle;
			if (temp > 5) { // for deviation of 5 degree
				temp = temp - 360;
			}
			if (temp <= -360 + mPanoramaPerspectiveAngle) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the gallery's panorama activity for the given image with bucket, storage and the swept
	 * angle; -1 is passed when the angle is unknown. It is started for a result with request code
	 * 0, and the window transition is turned off.
	 */
	private void startPanoramaBrowser(Uri uri, int angle) {
		LogUtils.debug(TAG, "startPanoramaBrowser : " + mLastPictureUri);
		String storage = "external";
		Intent localIntent = new Intent();
		String ImageBucketId = StorageUtils.getImageBucketId();
		localIntent.setClass(mActivity, UgalleryPanoramaActivity.class);
		localIntent.putExtra("extra_image_entry", "normal");
		localIntent.putExtra("extra_image_bucket_id", ImageBucketId);
		localIntent.putExtra("extra_image_storage", storage);
		localIntent.setDataAndType(uri, "image/*");
		localIntent.putExtra("PictureAngle", angle);
		mActivity.startActivityForResult(localIntent, 0);
		mActivity.overridePendingTransition(0, 0);
	}

	@Override
	protected void startPreview() {
		// After the base start, a fresh buffer set is made and the next buffer in round robin is
		// queued; with three buffers, index 2 moves to 0. With a buffered callback, the camera
		// delivers frames only into queued buffers.
		super.startPreview();
		newDataBuffer();
        if (mCameraDevice != null && null != mPreviewCallBackBuffer) {
            mBufIndex = (mBufIndex + 1) % (mPreviewCallBackBuffer.length); 
            mCameraDevice.addCallbackBuffer(mPreviewCallBackBuffer[mBufIndex]);
            mCameraDevice.setPreviewCallbackWithBuffer(mBufferedPreviewCallback);
        }
	}

	@Override
	protected void onPreviewCallback(byte[] data) {
		// Frames count only in capture mode. One arriving within 200 ms of the last accepted one
		// just returns its buffer: accepted at t=1000, a frame at 1150 is skipped and one at 1210
		// is fed, so at most about five frames a second reach feedOneFramePicture.
		if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
			long currentTime = System.currentTimeMillis();
			if ((currentTime - mLastPreviewCallbackTime) < 200) {
				addPreviewBuffer();
			} else {
				mLastPreviewCallbackTime = currentTime;
				feedOneFramePicture(data);
			}
		}
    }

	@Override
	public void onClick(View v) {
		// The thumbnail views open the last picture, and the mode switcher opens the module menu
		// 200 ms later through the handler. Cancel acts on whichever phase is running, and finish
		// only ends a capture; during saving it does nothing.
		switch (v.getId()) {
		case R.id.review_thumbnail_layout:
		case R.id.review_thumbnail_substitute:
		case R.id.review_thumbnail:
		    isArcSetting = false;
		    mFlashListView.setVisibility(View.GONE);
			viewLastPicture();
			break;
		case R.id.top_setting_button:
		    mFlashListView.setVisibility(View.GONE);
		    // The first press opens the arc settings and records that; when they are already
		    // shown, a press only clears the flag.
		    if (isArcSetting || mActivity.mArcTopSettings.isShown()) {
                isArcSetting = false;
            } else {
                mActivity.showArcTopSettings();
                isArcSetting = true;
            }
		    break;
		case R.id.top_switcher_mode:
		    isArcSetting = false;
		    mFlashListView.setVisibility(View.GONE);
            mMainHandler.sendEmptyMessageDelayed(REFLUSH_MODE_VIEW, SEND_TIME_DELAY);
			break;
		case R.id.panorama_cancel:
			if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
				cancelPanoramaFeed();
			} else if (mPanoramaMode == PANORAMA_SAVE_MODE) {
				cancelPanoramaSaving();
			}
			break;
		case R.id.panorama_finish:
			if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
				stopPanorama(true);
			} else if (mPanoramaMode == PANORAMA_SAVE_MODE) {
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onBackPressed() {
	    // During capture or saving, Back cancels that phase and is consumed; only in normal mode
	    // does the base handler decide.
	    boolean isHandled = true;
	    if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
            cancelPanoramaFeed();
        } else if (mPanoramaMode == PANORAMA_SAVE_MODE) {
            cancelPanoramaSaving();
        } else {
            isHandled = super.onBackPressed();
        }
	    return isHandled;
	}

	@Override
	public void viewLastPicture() {
		String storage = "external";
		Uri targetUri = mThumbController.getUri();
		if (mLastPictureUri != null && mLastPictureUri.equals(targetUri)) {
			int nAngle = (int) calculatePanoCurrentAngle((float) mPanoramaLastTranslation);
			startPanoramaBrowser(mLastPictureUri, nAngle);
			return;
		} else if (targetUri != null) {
			String file_path = StorageUtils.getRealPathAccordUri(mActivity.getContentResolver(), targetUri);
			if (file_path != null && isPanorama(file_path)) {
				startPanoramaBrowser(targetUri, -1);
				return;
			}
		}
		String ImageBucketId = StorageUtils.getImageBucketId();
		Intent localIntent = new Intent();
		localIntent.setClass(mActivity, ViewImage.class);
		localIntent.putExtra("extra_image_entry", "normal");
		localIntent.putExtra("extra_image_bucket_id", ImageBucketId);
		localIntent.putExtra("extra_image_storage", storage);
		localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		localIntent.setData(targetUri);
		try {
			mActivity.startActivity(localIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Checks only the part after the last slash; a path without a slash gives lastIndexOf -1, so
	 * the whole string is checked. "/dir/PANORAMA_a.jpg" is a panorama and "/dir/IMG_a.jpg" is
	 * not.
	 */
	private boolean isPanorama(String path) {
		String namePic = path.substring(path.lastIndexOf("/") + 1);
		return (namePic != null && namePic.startsWith("PANORAMA_"));
	}
	
	@Override
	protected void updateTopSettingsIcon() {
        // Flash is offered only when more than one flash mode is supported; a camera that lists
        // only "off" hides the option.
        boolean flashSupported = (FlashMode.instance(mCameraId).getSupported(mParameters) != null
                && FlashMode.instance(mCameraId).getSupported(mParameters).size() > 1);
        mActivity.updateTopSettingsIcon(flashSupported, false);
	}
	
	@Override
    protected void setPictureSize() {
	}
	
	@Override
    protected void setPreviewSize() {
        // A saved preview size is used when present; otherwise the panorama default is chosen. The
        // width and height read back here feed the native init and the length math in
        // startPanorama.
        String previewSize = mPreferences.getString(
                "pref_camera_previewsize_key", null);
        if (previewSize == null) {
            CameraSettings.initialPanoramaPreviewSize(mActivity, mParameters);
        } else {
            PreviewSize.instance(mCameraId).set(mParameters,
                    new ResolutionSize(previewSize));
        }
        mPreviewWidth = PreviewSize.instance(mCameraId).get(mParameters).width;
        mPreviewHeight = PreviewSize.instance(mCameraId).get(mParameters).height;
	}
	
	@Override
    protected void setFPS() {
        // Two device groups get fixed preview rates, 24 and 10 frames a second; every other device
        // keeps its default.
        if ("HOSIN_V908".equals(com.ixvovo.ucam.compatible.Models.getModel())) {
            mParameters.setPreviewFrameRate(24);
        } else if (com.ixvovo.ucam.compatible.Models.isLaJiaoPepper()) {
            mParameters.setPreviewFrameRate(10);
        }
	}

	@Override
	public void onSensorChanged(long azimuth, long pitch) {
		// Azimuth and pitch are cut to ints; the portrait-panorama flag selects which horizon-line
		// update is used.
		if (Build.PORTRAIT_PANORAMA.isOn()) {
			mPanoramaHoriLineView.setAllAngle((int)azimuth, (int)pitch);
		} else {
			mPanoramaHoriLineView.setLandscapeAngle((int)azimuth, (int)pitch);
		}
	}

	@Override
    protected void loadCameraPreferences() {
        // Loads the panorama preference set and then strips the options this module does not
        // offer.
        CameraSettings settings = new CameraSettings(mActivity, mInitialParams,
                mCameraId, CameraHolder.instance().getCameraInfo());
        mPreferenceGroup = settings.getPreferenceGroup(R.xml.panorama_preferences);
        initPreference(settings, mPreferenceGroup);
    }
	
	@Override
    protected int getSettingsPreferenceXml() {
        return R.xml.panorama_preferences_screen;
    }
	
	@Override
    protected void onClickSwitchFlashMode() {
        // Panorama uses the video flash-mode preference key. Tapping when the flash list is hidden
        // closes the arc settings and opens the list; tapping again hides it. Nothing happens if
        // the preference is absent.
        ListPreference pref = mPreferenceGroup.findPreference("pref_camera_video_flashmode_key");
        if (null != pref) {
            if (View.GONE == mFlashListView.getVisibility()) {
                if (mActivity.mArcTopSettings.isShown()) {
                    mActivity.hideArcTopSettings(true);
                }
                showFlashMenu(pref, "pref_camera_video_flashmode_key");
            } else {
                mFlashListView.setVisibility(View.GONE);
            }
        }
    }
	
	@Override
    protected void updateFlashUI() {
        if (mPreferenceGroup != null) {
            IconListPreference pref = (IconListPreference) mPreferenceGroup.findPreference("pref_camera_video_flashmode_key");
            if (pref != null) {
                // An icon of -1 means the preference has none, so the activity icon is left as it
                // is.
                int image = pref.getIcon();
                if (image != -1) {
                    mActivity.updateFlashIcon(image);
                }
            }
        }
    }
	
	@Override
    protected void updateParametersFlashMode() {
        // The video flash-mode setting, or its default string, is written into the camera
        // parameters.
        String flashMode = mPreferences.getString("pref_camera_video_flashmode_key", 
                mActivity.getString(R.string.pref_camera_video_flashmode_default));
        FlashMode.instance(mCameraId).set(mParameters, flashMode);
    }
	
	@Override
    public void onVisible(int visible) {
	    super.onVisible(visible);
        // View.GONE is 8, so 0 (VISIBLE) becomes 8 (GONE), 8 becomes 0, and 4 (INVISIBLE) stays 4:
        // the switcher and horizon line are hidden when the module is shown and the reverse.
        int visibility = View.GONE - visible;
        mRootView.findViewById(R.id.camera_switcher_controller).setVisibility(visibility);
        mPanoramaHoriLineView.setVisibility(visibility);
	}

	@Override
    public void angleChanged(int angle) {
		// The first reading during capture becomes the start heading. A reading of exactly 0
		// leaves it at 0, so the next nonzero reading takes its place. The current heading is
		// stored in every mode.
		if (mPanoramaMode == PANORAMA_CAPTURE_MODE) {
			if (mPanoStartAngle == 0) {
				mPanoStartAngle = angle;
			}
		}
		mPanoCurrentAngle = angle;
	}
	
    @Override
    public long getToken() {
        return getPreferenceGroupToken();
    }

	/**
	 * Runs one native feed on the latest frame copy, unless the sweep has stopped or left capture
	 * mode. It then clears its own reference and posts PANORAMAFEED_END, so the main thread sees
	 * it as finished and runs postPanoramaFeed.
	 */
	class PanoramaFeedData implements Runnable {
		@Override
		public void run() {
			if (mPanoramaStopState == PANO_STOP_NOT_DO && mPanoramaMode == PANORAMA_CAPTURE_MODE) {
				double tmp[] = ImageProcessJni.PanoramaFeedData(mPanoramaFeedData);
				// A null or too short result leaves the previous position in place.
				if (tmp != null && tmp.length >= mPanoramaPosition.length) {
					System.arraycopy(tmp, 0, mPanoramaPosition, 0, mPanoramaPosition.length);
				}
            }
			mPanoramaFeedThread = null;
			mMainHandler.sendEmptyMessage(PANORAMAFEED_END);
		}
	}

	/**
	 * Writes the stitched JPEG to the image directory when the stop state is PRESSED; after a
	 * cancel or pause the native finish is skipped. It then forces save progress to 80 so the
	 * polling loop ends, and posts PANORAMAFINISH_END unless the module is paused.
	 */
	class PanoramaFinish implements Runnable {
		@Override
		public void run() {
			if ("MT6589".equals(Models.getModel()))
				/*
				 * orientation parameter for panorama JPEG image orientation
				 * orientation in degree in 0, 90 , 180 or 270. E.g., suppose a
				 * user is holding camera horizontally. If user takes a usual
				 * landscape photo of 4:3, the image is 640 x 480 and its
				 * width 640 is larger than its height 480, we defined it as
				 * orientation - 0. If he/she left rotates camera with 90, then
				 * the orientation is 90. e.g., if he/she turn right rotates
				 * camera with 270.
				 *
				 * the parameter strTime below is for time stamp
				 */
				;
			// Converts sweep orientation to the image orientation the native finish takes: 270
			// gives (270 + 90 + 360) % 360 = 0, and 0 gives 90.
			int orientation = (mCurrentPanoOrientation + 90 + 360) % 360;
			String strTime = null;
			// The time stamp string is passed only when the time stamp setting is on; otherwise
			// null goes to the native call.
			if (isTimeStampOn()) {
				strTime = mTimeStampFormat.format(new Date(mDateTaken));
			}

			if (mPanoramaStopState == PANO_STOP_PRESSED) {
				LogUtils.debug(TAG,"ImageProcessJni.PanoramaFinish " +
						StorageUtils.getImageDirectory() + "/" + mOriginFileName + ".jpg");
				mPanoramaResult = ImageProcessJni.PanoramaFinish(
						StorageUtils.getImageDirectory() + "/" + mOriginFileName + ".jpg",
						orientation, strTime);
			}
			// Cleared before progress is set and the message sent, so stopPanorama and
			// feedOneFramePicture no longer treat a save as running.
			mPanoramaFinishThread = null;

			mPanoramaSaveProgress = PANORAMA_MAX_SAVE_PROGRESS;

			if (!mPaused) {
				mMainHandler.sendEmptyMessage(PANORAMAFINISH_END);
			}
		}
	}

	class PanoramaSaveProgress implements Runnable {
		@Override
		public void run() {
			// Polls the native progress every 200 ms while below 80 and the stop state is still
			// PRESSED, posting each value. A cancel or pause changes one of those and ends the
			// loop; then 0 is posted so the bar is cleared.
			while (mPanoramaSaveProgress < PANORAMA_MAX_SAVE_PROGRESS && mPanoramaStopState == PANO_STOP_PRESSED) {
				mPanoramaSaveProgress = (float) ImageProcessJni.PanoramaGetProgress();
				mMainHandler.sendEmptyMessage(UPDATE_PANORAMA_SAVE_PROGRESS);
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mPanoramaSaveProgress = 0.0f;
			mMainHandler.sendEmptyMessage(UPDATE_PANORAMA_SAVE_PROGRESS);
		}
	}

	protected class MainHandler extends Handler {
		/**
		 * All view updates caused by worker threads happen here on the handler's looper, one
		 * message at a time.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PANORAMA_TOAST:
				showToast();
				break;
			case PANORAMAFEED_END:
				postPanoramaFeed();
				break;
			case PANORAMAFINISH_END:
				postPanoramaFinish();
				break;
			case UPDATE_PANORAMA_SAVE_PROGRESS:
				mPanoramaProgressBar.setSaveProgress(mPanoramaSaveProgress);
				break;
			case RESET_PANORAMA_DOT_POSITION:
				resetDotPosition();
				break;
			case SET_REVIEW_IMAGE:
                // The bitmap index runs backward when sweeping left and forward when sweeping
                // right, while the target view is always the strip slot. Going left, slot 3 takes
                // bitmap 4 - 3 = 1; going right, slot 2 takes bitmap 2.
                int currentBitmapIndex = -1;
                if (mPanoramaDirection == PANORAMA_DIRECTION_LEFT) {
                    currentBitmapIndex = 4 - mLastReviewIndex;
                } else if (mPanoramaDirection == PANORAMA_DIRECTION_RIGHT) {
                    currentBitmapIndex = mLastReviewIndex;
                }
                Bitmap bitmap = mReviewBitmapList.get(currentBitmapIndex);
                // A bitmap already recycled by resetReviewView is not put back into a view.
                if (null != bitmap && !bitmap.isRecycled()) {
                    mReviewImageList.get(mLastReviewIndex).setImageBitmap(bitmap);
                }
                break;
			case CLEAR_REVIEW_IMAGE:
			    resetReviewView();
                break;
	        case REFLUSH_MODE_VIEW: {
	            // The mode menu opens 200 ms after the switcher tap that posted this message.
	            mActivity.OnClickShowModuleMenu();
	            break;
	        }
			default:
			    break;
			}
		}
	}
}
