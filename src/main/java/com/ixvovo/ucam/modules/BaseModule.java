package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvovo.CameraFlashItemAdapter;
import com.ixvovo.CameraSettingItemAdapter;
import com.ixvovo.ucam.ActivityBase;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraDisabledException;
import com.ixvovo.ucam.CameraErrorCallback;
import com.ixvovo.ucam.CameraHardwareException;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CameraManager;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FaceDetectionCallback;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.LocationManager;
import com.ixvovo.ucam.UCamApplication;
import com.ixvovo.ucam.compatible.CameraProfile;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.ColorEffect;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.compatible.params.ISO;
import com.ixvovo.ucam.compatible.params.Metering;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.compatible.params.PreviewSize;
import com.ixvovo.ucam.compatible.params.SceneMode;
import com.ixvovo.ucam.compatible.params.WhiteBalance;
import com.ixvovo.ucam.compatible.params.Zoom;
import com.ixvovo.ucam.delaycapture.DelayCapture;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.modules.videocamera.VideoCompatible;
import com.ixvovo.ucam.sensormanager.AutoFocusListener;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.IconListPreference;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.settings.SettingsActivity;
import com.ixvovo.ucam.settings.ui.ArcWrapper;
import com.ixvovo.ucam.settings.ui.XArcSeekBar;
import com.ixvovo.ucam.sound.ShutterSound;
import com.ixvovo.ucam.thumbnail.BaseImage;
import com.ixvovo.ucam.thumbnail.BaseImageManager;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.MyRotateTextView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.ui.overlay.FocusRenderer;
import com.ixvovo.ucam.ui.overlay.GridRenderer;
import com.ixvovo.ucam.ui.overlay.RenderOverlay;
import com.ixvovo.ucam.ui.overlay.ZoomRenderer;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.CameraUtils;
import com.ixvovo.ucam.utils.Exif;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.RateDialogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.QCamera;
import com.ixvovo.ucomm.sns.ConvertGPS;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.ugallery.ViewImage;
import com.ixvovo.ugallery.integration.DialogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One object serves as the listener for the shutter button, the preview surface, the preview frame
 * size, the focus overlay, location updates, shared-preference changes, module menu visibility and
 * the arc dial, so all of these callbacks read and write the same camera state fields below.
 */
public abstract class BaseModule
    implements CameraModule, FocusOverlayManager.Listener, LocationManager.Listener,
    PreviewFrameLayout.OnSizeChangedListener, ShutterButton.OnShutterButtonListener,
    SurfaceHolder.Callback, SharedPreferences.OnSharedPreferenceChangeListener,
    View.OnClickListener, OnModuleMenuVisibleListener, XArcSeekBar.ChangedSelectListener {

    /**
     * Cleared by the first accepted switch-camera click in onViewClick; nothing in this class
     * reads it back.
     */
    public boolean mBooleanFirstLaunchInFilterModule=true;
    /**
     * When non-null and enabled, touches over its menu or original-preview rectangles are filtered
     * in dispatchTouchEvent, back-press stops its delay capture too, and savePicture skips one
     * model-specific orientation override.
     */
    public Magiclens mMagiclens = null;


    protected static final String TAG="BaseModule";

	/**
	 * Static so the count outlives a module instance; init loads it from the "ratepicturenum"
	 * entry of a separate preferences file, and storeImage raises it per saved picture on one
	 * build flavor before passing it to RateDialogUtils.
	 */
	public static long mRatePictureCount = 0;
	/**
	 * Counts successful saves on another build flavor; the handler shows a dialog once it passes 4
	 * and then resets it to 0, so the dialog appears on every fifth save.
	 */
	private int mCaptureCount = 0;
	
    /**
     * Bit flags for setCameraParameters; callers OR them together, so INITIALIZE | PREFERENCE is 1
     * | 4 = 5 and runs those two branches only. ALL (0xff) sets every bit, so every branch runs,
     * while NONE adds nothing to a pending set.
     */
    protected static final int UPDATE_PARAM_INITIALIZE = 1;
    protected static final int UPDATE_PARAM_ZOOM       = 1 << 1;
    protected static final int UPDATE_PARAM_PREFERENCE = 1 << 2;
    protected static final int UPDATE_PARAM_ALL        = 0xff;
    protected static final int UPDATE_PARAM_NONE       = 0;

    //camera state
    protected static final int PREVIEW_STOPPED = 0;
    /**
     * Values stored in mCameraState; setCameraState turns preview gestures off in every state
     * except IDLE, and capture, switch and tap handling all refuse to act during
     * SNAPSHOT_IN_PROGRESS or SWITCHING_CAMERA.
     */
    protected static final int IDLE = 1;
    protected static final int FOCUSING = 2;
    protected static final int SNAPSHOT_IN_PROGRESS = 3;
    protected static final int SWITCHING_CAMERA = 4;

    /**
     * Two minutes, 2 * 60 * 1000 = 120000 ms, of inactivity before the CLEAR_SCREEN_DELAY message
     * drops the keep-screen-on window flag.
     */
    protected static final int SCREEN_DELAY = 2 * 60 * 1000;
    /**
     * How long CameraHolder keeps the device open when the module pauses during a module switch on
     * the matching build, so the next module can reuse it.
     */
    protected static final int KEEP_CAMERA_TIMEOUT = 1000; // ms
    /**
     * Message codes handled by BaseHandler; each names the step the handler runs, and
     * onPauseAfterSuper removes most of them so no camera work runs after pause.
     */
    private static final int SETUP_PREVIEW = 1;
    private static final int FIRST_TIME_INIT = 2;
    private static final int CLEAR_SCREEN_DELAY = 3;
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 4;
    private static final int CHECK_DISPLAY_ROTATION = 5;
    private static final int SHOW_TAP_TO_FOCUS_TOAST = 6;
    /**
     * Public so code outside this class can post a camera switch to the module's handler.
     */
    public static final int SWITCH_CAMERA = 7;
    /**
     * Not a message code but a delay; autoFocus waits CAPTURE_WAIT_TIME / 5 = 100 ms before
     * posting AUTO_FOCUS when the flash had to be adjusted first.
     */
    protected static final int CAPTURE_WAIT_TIME = 500;
    private static final int SWITCH_CAMERA_START_ANIMATION = 8;
    private static final int CAMERA_OPEN_DONE = 9;
    private static final int START_PREVIEW_DONE = 10;
    private static final int OPEN_CAMERA_FAIL = 11;
    private static final int CAMERA_DISABLED = 12;
    private static final int UPDATE_THUMBNAIL = 13;
    private static final int HIDE_THUMBNAIL_IMAGE = 14;
    private static final int ENABLE_ALL_BUTTON = 15;
    private static final int START_VIBRATING = 16;

	/**
	 * Posted by the settings popup after a toggle or cycle; the handler calls
	 * mActivity.resumeCamera(false), and RESUME_CAMERAACT calls it with true for the mute and
	 * picture-size keys.
	 */
	public static final int RESUME_CAMERA = 24;
	public static final int RESUME_CAMERAACT = 25;
    public static final int TEXT_ACT_IS_NOT_FOUND = 26;
	/**
	 * Both thumbnail views are turned by updateRotationUI and reset to the placeholder image by
	 * HIDE_THUMBNAIL_IMAGE when no last picture exists.
	 */
	protected RotateImageView mThumbnailView;
	protected RotateImageView mThumbnailViewSub;
    public RotateImageView mSwitcherModeView,mBtnSettingView;
	/**
	 * Posted by autoFocus and capture so that the camera's autoFocus and takePicture calls run on
	 * the handler thread, optionally after a short delay.
	 */
	private static final int AUTO_FOCUS = 17;
	private static final int TAKE_PICTURE = 18;
	public static final int ADVANCESETTING = 23;
	private static final int MSG_START_ANIMATION = 21;
	private static final int CANCEL_AUTO_FOCUS = 22;
	
	protected RelativeLayout mThumbnailLayout;
	/**
	 * Looked up from the activity in init; initFlashMenu fills and shows it, and onViewClick
	 * toggles it.
	 */
	public ListView mFlashListView;
    public ListView mSettingListView;
	/**
	 * UPDATE_REMAINING_NUM is sent from the saver thread after each successful save so the
	 * remaining-count UI refreshes on the handler thread; REMOVE_FLASH_VIEW hides the capture
	 * flash overlay when a preview restarts.
	 */
	private static final int UPDATE_REMAINING_NUM = 19;
	private static final int REMOVE_FLASH_VIEW = 20;
	
    /**
     * Set by initializeFirstTime; onResumeAfterSuper uses it to choose FIRST_TIME_INIT or
     * initializeSecondTime, and pause only finishes the saver threads once it is true.
     */
    protected boolean mFirstTimeInitialized;
    /**
     * Written only through setCameraState, which also enables or disables gestures.
     */
    protected int mCameraState = PREVIEW_STOPPED;
    
    /**
     * Created in init; startVibrating registers the vibrate sensor and
     * setDynamicFocusSettingIfNeeded registers the focus sensor when a subclass asks for it.
     */
    protected CameraSensorManager mSensorManager = null;
    /**
     * Created once after the first camera open and kept across switches; setDynamicFocus and
     * setDynamicFocusOff change its mode later.
     */
    private AutoFocusListener mAutoFocusListener = null;
    
    // mPendingSwitchCameraId is the cameraId we switch to after calling closeCamera(). It is set
    // to -1 if we don't need to switch camera.
    private int mPendingSwitchCameraId = -1;
    /**
     * Replaced by the preferred or forced id in init and by mPendingSwitchCameraId in
     * switchCamera; every parameter helper instance is looked up by this id.
     */
    protected int mCameraId = Const.CAMERA_BACK;
    /**
     * Last rounded device orientation in degrees; onOrientationChanged ignores
     * ORIENTATION_UNKNOWN, so the value survives pointing the device at the floor or sky.
     */
    protected int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Device orientation plus display rotation, modulo 360; kept so UI rotation only happens when
     * this sum changes.
     */
    private int mOrientationCompensation = 0;

    /**
     * surfaceCreated and CameraStartUpThread.cancel open it, and the startup thread blocks on it
     * when no surface exists yet. Nothing here closes it again, so after the first opening later
     * block calls return at once.
     */
    protected final ConditionVariable mPreviewLock = new ConditionVariable();

    /**
     * Volatile because surface callbacks write it on the UI thread while the startup thread reads
     * it before deciding whether to block.
     */
    protected volatile SurfaceHolder mCameraSurfaceHolder;
    /**
     * Assigned by the startup thread and set to null by closeCamera, so most methods check it
     * before use.
     */
    protected CameraManager.CameraProxy mCameraDevice;
    /**
     * mParameters is the working copy that helpers edit and then push with setParameters;
     * mInitialParams is the snapshot taken at open, used for capability checks, the focus manager
     * and building the preference group.
     */
    protected Camera.Parameters mParameters;
    protected Camera.Parameters mInitialParams;

    /**
     * Combined global and local store; setLocalId points the local half at the current camera and
     * module id, so it is re-pointed on every resume and camera switch.
     */
    protected ComboPreferences mPreferences;
    protected PreferenceGroup mPreferenceGroup;

    /**
     * Reused for every takePicture call; only the JPEG callback is created fresh per capture in
     * the TAKE_PICTURE handler.
     */
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final PostViewPictureCallback mPostViewPictureCallback = new PostViewPictureCallback();
    private final RawPictureCallback mRawPictureCallback = new RawPictureCallback();
    private final CameraErrorCallback mErrorCallback = new CameraErrorCallback();
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

    /**
     * Forwards each preview frame to onPreviewCallback; the buffer array holds three frames
     * allocated by newDataBuffer and cycled by addPreviewBuffer.
     */
    protected final BufferedPreviewCallback mBufferedPreviewCallback = new BufferedPreviewCallback();
    protected  byte [][] mPreviewCallBackBuffer = null;

    /**
     * Set in capture; savePicture uses it to decide whether width and height swap, and
     * rotateToScreen compares against it.
     */
    protected int mJpegRotation;
    private String mSceneMode;
    protected Location mLocation;
    protected LocationManager mLocationManager;

    /**
     * Zoom ratio list indexed by the zoom index; every lookup clamps the index so it never passes
     * the last entry.
     */
    private List<Integer> mZoomRatios;

    /**
     * True unless the quick-capture preference is "on"; when false, postCapture opens the edit
     * screen for each saved picture.
     */
    protected volatile boolean mQuickCapture = true;
    /**
     * When true, START_PREVIEW_DONE fires mDoSnapRunnable, and startPreview leaves focus and
     * AE/AWB locks alone.
     */
    protected boolean mSnapshotOnIdle = false;
    /**
     * Cleared once a preview starts; on pause it decides whether the camera is kept open briefly
     * for the next module.
     */
    protected boolean mIsModuleSwitching = false;

    /**
     * Screen rectangles of the magic lens menu and original preview; a second finger landing
     * inside either is swallowed.
     */
    protected  Rect mMagicMenuViewRect;
    protected  Rect mMagicOriginalPreviewRect;

    /**
     * Filled by calcYuvSize and used by newDataBuffer to size preview callback buffers.
     */
    protected int mPreviewFormat = 0;
    protected int mBitPerPixels = 0;
    
    /** Add for Grid Line */
    private int mGridlineType = 0;
    private GridRenderer mGridRenderer;
    /** Add for Zoom operation */
    private int mZoomType = 2;
    /**
     * Created once in initializeAfterCameraOpen; zoom start and end toggle its focus blocking so a
     * pinch does not trigger a tap focus.
     */
    private FocusRenderer mFocusRenderer;
    protected ZoomRenderer mZoomRenderer;
    protected FocusOverlayManager mFocusManager;
    protected boolean mFaceDetectionStarted = false;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * module, so every posted step here runs on that thread.
     */
    private BaseHandler mHandler = new BaseHandler();
 
    /** Add for Storage */
    protected ImageNamer mImageNamer;
    /**
     * When null, storeImage posts no thumbnail update and the thumbnail thread has nothing to
     * clear.
     */
    protected ThumbnailController mThumbController;
    /**
     * Created by initializeFirstTime or initializeSecondTime and finished and set to null on
     * pause, so savePicture checks them for null.
     */
    protected ImageSaver mImageSaver;
    protected BaseImageManager mImageManager = new BaseImageManager();
    
    /**
     * Last zoom index pushed by the zoom listener, compared against incoming indices to skip
     * repeats; reset to 0 on resume and on camera switch.
     */
    private int mZoomValue;
    protected CameraActivity mActivity;
    protected ViewGroup mRootView;
    protected ContentResolver mContentResolver;
    protected ImageButton mEffectButton;
    
    /**
     * Cleared when capture refuses, right after takePicture is issued, when the JPEG arrives, and
     * on resume.
     */
    protected boolean mIsCapturing = false;
    protected boolean mNeedThumbnailAnim = false;
    /**
     * Cleared by stopPreview and before takePicture.
     */
    protected boolean mIsStartPreviewDone =false;
    protected boolean mIsImageCaptureIntent;
    protected boolean mIsVideoCaptureIntent;
    protected boolean mPaused;
    /**
     * Parameter-update bits collected while the camera is busy; applied and reset to 0 once
     * setCameraParametersWhenIdle finds the camera idle.
     */
    private int mUpdateSet;
    
    /**
     * Non-null while a startup run is pending; START_PREVIEW_DONE, OPEN_CAMERA_FAIL,
     * CAMERA_DISABLED and waitCameraStartUpThread clear it, and surfaceCreated and
     * onClickSwitchCamera test it to avoid racing the thread.
     */
    protected CameraStartUpThread mCameraStartUpThread;
    protected CameraThumbnailThread mCameraThumbnailThread;
    /**
     * Set when the startup thread starts the preview; CHECK_DISPLAY_ROTATION keeps re-checking for
     * 5 seconds after it.
     */
    private long mOnResumeTime;
    /**
     * Once either is set by the handler, onResumeAfterSuper skips all setup because the activity
     * is being finished with an error.
     */
    private boolean mOpenCameraFail;
    private boolean mCameraDisabled;

    protected int mPreviewWidth = 0;
    protected int mPreviewHeight = 0;
    protected int mPictureWidth = 0;
    protected int mPictureHeight = 0;
    /**
     * Shared debounce timestamp: the switch button needs 1000 ms since it and the advanced
     * settings button 500 ms, so a click on one also delays the other.
     */
    protected long mLastClickTime = 0;
    protected FaceView mFaceView;
    protected String mVideoSize=null;
    /**
     * Set from each face-detection batch; while true, setFocusAreasIfSupported uses the face focus
     * area instead of the touch areas.
     */
    protected boolean mHasFaceDetected=false;
    protected boolean mBlinkDetectionEnabled = false;
    protected boolean mSmileDetectionEnabled = false;
    protected boolean mFaceFocusEnabled = false;
    protected boolean mEyeBlinking = false;
    /**
     * Only PROCESSING lets a detected smile fire the shutter, after which it becomes DONE;
     * setFaceDetect puts it back to WAITING when smile detection is off.
     */
    protected SmileCaptureStatus mSmileCaptureStatus = SmileCaptureStatus.WAITING;
    /**
     * Set when the picture size or video frame size preference really changes; the next
     * setCameraParameters then restarts the preview instead of patching parameters.
     */
    protected boolean mNeedRestartPreview = false;
    /**
     * Set with mNeedRestartPreview, and always on one model, so postStartPreview re-reads zoom
     * limits after the preview restarts.
     */
    private boolean mNeedReChangeZoom = false;
    /**
     * Display rotation seen at the last setDisplayOrientation, compared by CHECK_DISPLAY_ROTATION
     * to spot late rotation changes.
     */
    private int mDisplayRotation;
	protected int mCameraDisplayOrientation;
	protected PreviewSurfaceView mPreviewSurfaceView;
    protected PreviewFrameLayout mPreviewFrameLayout;
    protected PreviewGestures mGestures;
    protected RenderOverlay mRenderOverlay;
    /**
     * White overlay drawn over the preview at capture; addCaptureFlashView shows it, and
     * startPreview and pause hide it again.
     */
    protected FlashView mFlashView;
    /**
     * Filled by initializeCapabilities from mInitialParams; the set*IfSupported helpers write
     * locks and areas only when these are true.
     */
    protected boolean mAeLockSupported;
    protected boolean mAwbLockSupported;
    protected boolean mFocusAreaSupported;
    protected boolean mMeteringAreaSupported;
    
    /**
     * While true, keepScreenOnAwhile schedules no screen-off, and on pre-ICS volume zoom is
     * ignored.
     */
    protected boolean mMediaRecorderRecording = false;
	/**
	 * True from startVibrating until back-press or pause; it blocks gestures, volume zoom and
	 * volume snap.
	 */
	protected boolean mAntiVibrating;
    /**
     * Anti-vibrate is on only when this is above 0; the base value -1 leaves it off, and
     * subclasses set it in setAntiVibrate.
     */
    protected int mAntiVibrateTime = -1;
	/**
	 * Zoom helper for the current camera, set by initializeZoom; while null, updateParametersZoom
	 * and postStartPreview skip zoom work.
	 */
	private Zoom zoom;
	
    protected DelayCapture mDelayCapture = null;
    protected MyRotateTextView mDelayTimerView = null; //delay capture timer
	protected ShutterSound mShutterSound;
	protected Animation mFlickerAnimation;
	protected ShutterButton mShutterButton;
    /**
     * Hit rectangle of the bottom bar captured by enableAllButton; multi-pointer events inside it
     * are swallowed in the normal and video modules.
     */
    private Rect mBottomBarRect = new Rect();

    /**
     * Cleared when the flash button is clicked or a touch lands outside the arc rings.
     */
    public boolean isArcSetting = false;

    /*
     * switch flash
     */
	private ListPreference flashPref;
	protected RotateImageView mModuleIndicatorView;
	private ListPreference mFlashPreference;
	private CameraFlashItemAdapter mFlashItemAdapter;
	private CameraSettingItemAdapter mSettingItemAdapter;
	private String mFlashKey;

    /**
     * Posted after START_PREVIEW_DONE when mSnapshotOnIdle is set, so a shutter press made before
     * the preview was ready still takes a picture.
     */
    protected Runnable mDoSnapRunnable = new Runnable() {
        @Override
        public void run() {
            onShutterButtonClick();
        }
    };

    /**
     * Null when the timestamp preference is "off"; otherwise a US-locale formatter whose output
     * storeImage stamps onto each JPEG.
     */
    protected SimpleDateFormat mTimeStampFormat = null;

    /**
     * Filled by readTouchSettings and setDynamicFocus; touchOperationTapUp reads the first two,
     * the focus code reads the third.
     */
    private boolean mSnapOnTouch = false;
    private boolean mFocusOnTouch = true;
    private boolean mDynamicFocus = true;

    /**
     * Callbacks from the DelayCapture countdown into this module: timer text, keep-screen-on,
     * sound, completion and the snap itself.
     */
    private DelayCapture.DelayCaptureCallback mDelayCaptureCallback = new DelayCapture.DelayCaptureCallback() {
        public void updateTimerUI(int delayTime) {
            // Shows the remaining whole seconds; 0 or less hides the timer view.
            if (delayTime > 0) {
                mDelayTimerView.setVisibility(View.VISIBLE);
                mDelayTimerView.setText(delayTime + "");
            } else {
                mDelayTimerView.setVisibility(View.GONE);
            }
        }

        public void needKeepScreenOn() {
            keepScreenOnAwhile();
        }

        public boolean isSoundEnable() {
            return true;
        }

        // With anti-vibrate on, returns false and posts START_VIBRATING instead of allowing the
        // snap; otherwise returns true.
        public boolean delayTimeComplete() {
            if (isAntiVibrateOn()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(START_VIBRATING);
                }
                return false;
            }
            return true;
        }

        public void delayCaptureDoSnap() {
            delayCaptureDoSnapImpl();
        }

        public void afterStopDelayCapture() {
            mDelayTimerView.setVisibility(View.GONE);
        }
    };

    /**
     * -1 means not read yet; init reads the system brightness mode once and pause restores it on
     * supported models.
     */
    protected int mOriginScreenBrightnessMode = -1;

    /**
     * Index of the last buffer handed to the camera, advanced round-robin by addPreviewBuffer.
     */
    protected int mBufIndex = 0;

    /**
     * Fixed at construction; used as the local preference id, the module checked in many branches,
     * and the extra sent to the settings screen.
     */
    private final int mModuleId;

    /**
     * Progress of smile-triggered capture: WAITING until armed, PROCESSING while a smile may fire
     * the shutter, DONE once it has.
     */
    protected enum SmileCaptureStatus {
        WAITING, PROCESSING, DONE
    }

    /**
     * Subclasses pass their fixed module id, which getId returns.
     */
    protected BaseModule(int moduleId) {
        mModuleId = moduleId;
    }

    @Override
    public final int getId() {
        return mModuleId;
    }

    /**
     * Turns overlay controls to follow the device. Views rotated with setRotation get a half-turn
     * added for 90 and 270, so 90 becomes 270 and 270 becomes 450 (the same as 90), while 0 and
     * 180 pass through; RotateImageView controls receive the raw orientation. Does nothing on
     * platforms without view rotation.
     */
    @SuppressLint("NewApi")
    protected void updateRotationUI(int orientation) {
        if (!ApiHelper.HAS_VIEW_ROTATION_METHOD) {
            return;
        }
        int rotation = orientation;
        if (orientation % 180 == 90) {
            rotation = orientation + 180;
        }
        if (mEffectButton != null) {
            mEffectButton.setRotation(rotation);
        }
        if (mThumbnailViewSub != null) {
            mThumbnailViewSub.setOrientation(orientation, true);
        }
        if (mThumbnailView != null) {
            mThumbnailView.setOrientation(orientation, true);
        }
        if (mSwitcherModeView != null) {
            mSwitcherModeView.setOrientation(orientation, true);
        }
        if (mBtnSettingView != null) {
            mBtnSettingView.setOrientation(orientation, true);
        }
        if (mRootView.findViewById(R.id.review_thumbnail_shadow) != null) {
            mRootView.findViewById(R.id.review_thumbnail_shadow).setRotation(rotation);
        }
    }

    /**
     * Order matters: the camera id is chosen and forced for panorama or filter before setLocalId,
     * so local preferences belong to that camera; controls are built before the null checks; and
     * the startup thread starts only after storage and sounds are set up.
     */
    @Override
    public void init(CameraActivity activity, ViewGroup frame) {
    	mFlashListView = (ListView)activity.findViewById(R.id.act_flash_list);
    	mSettingListView = (ListView)activity.findViewById(R.id.setting_list);
    	mCaptureCount = 0;
		mRatePictureCount = activity.getSharedPreferences("KDDIRateDialog", 0).getLong("ratepicturenum", 0);
        mActivity = activity;
        mRootView = frame;
        mContentResolver = mActivity.getContentResolver();

        mPreferences = ComboPreferences.get(mActivity);
        CameraSettings.upgradeGlobalPreferences(mPreferences.getGlobal());
        // In panorama the back camera is always used; the filter module prefers the front camera.
        mCameraId = CameraSettings.readPreferredCameraId(mPreferences);
        // Panorama is forced to id 0, and the filter module to id 1 only when more than one camera
        // exists.
        if(activity.mCurrentModule instanceof PanoramaModule){
            mCameraId = 0;
        }
        if(activity.mCurrentModule instanceof FilterlModule && CameraHolder.instance().getNumberOfCameras() > 1){
            mCameraId = 1;
        }
        // The local store must point at the chosen camera before it is upgraded, and the id is
        // written back so the next launch starts on it.
        mPreferences.setLocalId(mActivity, mCameraId, getId());
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
        CameraSettings.writePreferredCameraId(mPreferences, mCameraId);
        if (mOriginScreenBrightnessMode == -1) {
            mOriginScreenBrightnessMode = Utils.getBrightnessMode(mActivity);
        }

        // Up to three attempts are made to build the controls; if all fail the activity is
        // finished and nothing else is set up.
        if (!startInitializeModuleControls()) {
            LogUtils.error(TAG, "init failed three time and finish Activity");
            mActivity.finish();
            return;
        }

        // The orientation-revise module may lack these views, so only other modules must provide
        // them.
        if (mModuleId != MODULE_REVISE_ORIENTATION) {
            Utils.checkNotNull(mShutterButton);
            Utils.checkNotNull(mPreviewFrameLayout);
            Utils.checkNotNull(mPreviewSurfaceView);
        }

        mShutterSound = new ShutterSound(getContext());
        readStorageDirectory();

        // Opening the camera off the UI thread lets layout and the surface come up in parallel;
        // the thread waits on mPreviewLock for the surface.
        mCameraStartUpThread = new CameraStartUpThread();
        mCameraStartUpThread.start();

        mLocationManager = new LocationManager(mActivity, this);

       	mShutterSound.loadSounds(mActivity);
        mDelayCapture = new DelayCapture(mDelayCaptureCallback);
        mFlickerAnimation = UiUtils.createFlickerAnimation(500);

        mSensorManager = new CameraSensorManager(activity, SensorConst.CameraSensorType.NORMAL_SENSOR);
        
    }

    /**
     * Failure count for startInitializeModuleControls; a field, so failures add up across calls.
     */
    int initCount = 0;
    /**
     * Calls itself after each failure until initCount reaches 3, then returns false.
     */
    private boolean startInitializeModuleControls() {
        try {
            initializeModuleControls();
        } catch (Exception e) {
            LogUtils.error(TAG, "init failed:", e);
            ++initCount;
            if (initCount >= 3) {
                return false;
            } else {
                return startInitializeModuleControls();
            }
        }
        return true;
    }

    @Override
    public final Context getContext() {
        return mActivity;
    }

    /**
     * Any touch or key restarts the two-minute keep-screen-on window unless the activity is
     * finishing.
     */
    @Override
    public void onUserInteraction() {
        if (!mActivity.isFinishing()) {
            keepScreenOnAwhile();
        }
    }

    @Override
    public void onResumeBeforeSuper() {
        mPaused = false;
    }

    /**
     * Restores everything pause released: listeners, sounds, settings, a thumbnail lookup and, if
     * needed, a new startup thread, then frees the objects that onClickAdvanceSettings parked in
     * the application.
     */
    @Override
    public void onResumeAfterSuper() {
        LogUtils.debug(TAG, "onResumeAfterSuper()");
        mIsCapturing = false;

        if (!mOpenCameraFail && !mCameraDisabled) {
            // Mirrors onPauseAfterSuper, which hides the surface on the same builds and models
            // when pausing.
            if (mPreviewSurfaceView != null
                    && mPreviewSurfaceView.getVisibility() == View.INVISIBLE
                    && (Build.isPepper() || "N_04C".equals(Models.getModel()))) {
                mPreviewSurfaceView.setVisibility(View.VISIBLE);
            }

            // Re-pointed and re-registered because pause unregisters the listener and the camera
            // id may have changed.
            if (mPreferences != null) {
                mPreferences.setLocalId(mActivity, mCameraId, getId());
                mPreferences.registerOnSharedPreferenceChangeListener(this);
            }
            mShutterSound.loadSounds(mActivity);
            readAdvancedSettings();
           	mZoomValue = 0;
            // A fresh thread each resume, because a picture may have been taken or deleted while
            // paused.
            mCameraThumbnailThread = new CameraThumbnailThread();
            mCameraThumbnailThread.start();

            // Start background thread to initialize camera in pending.
            if (mCameraState == PREVIEW_STOPPED && mCameraStartUpThread == null) {
                mCameraStartUpThread = new CameraStartUpThread();
                mCameraStartUpThread.start();
            }
            
            if (!mFirstTimeInitialized) {
                mHandler.sendEmptyMessage(FIRST_TIME_INIT);
            } else {
                initializeSecondTime();
            }

            keepScreenOnAwhile();
            
            // Releases the tokens that onClickAdvanceSettings stored in the application, since the
            // settings screen is closed once the camera resumes.
            UCamApplication app = (UCamApplication)mActivity.getApplication();
            app.mLicenseCheck.release();
            app.mPreferenceGroup.release();
            app.mInitParameters.release();
            app.mCameraActivity = null;            
        }
    }

    @Override
    public void onPauseBeforeSuper() {
        mPaused = true;
    }

    /**
     * Order matters: the startup thread is stopped first so it cannot open or use the device after
     * closeCamera, and face detection and preview stop before the device is released.
     */
    @Override
    public void onPauseAfterSuper() {
        LogUtils.debug(TAG, "onPauseAfterSuper");
        mAntiVibrating = false;
        if (mPreviewSurfaceView != null
            && mPreviewSurfaceView.getVisibility() == View.VISIBLE
            && (Build.isPepper() || "N_04C".equals(Models.getModel()))) {
            mPreviewSurfaceView.setVisibility(View.INVISIBLE);
        }
        
        if (mFlashView != null) {
            mFlashView.setVisibility(View.GONE);
        }

        waitCameraStartUpThread();
        
		mPreferences.unregisterOnSharedPreferenceChangeListener(this);
		
        mShutterSound.restoreSystemShutterSound();

        // During a module switch on the matching build, the device is kept open for
        // KEEP_CAMERA_TIMEOUT ms so the next module can reuse it.
        if (Build.isQrd() && mCameraDevice != null && mIsModuleSwitching) {
            ActivityBase.resetFirstStartAfterScreenOn();
            CameraHolder.instance().keep(KEEP_CAMERA_TIMEOUT);
            mIsModuleSwitching = false;
        }

        if (mCameraDevice != null && mCameraState != PREVIEW_STOPPED) {
            mCameraDevice.cancelAutoFocus();            
        }
        // Puts back the brightness mode read in init, since postStartPreview changes screen
        // brightness on most builds.
        if(Models.isSupportedBrightnessMode() && mOriginScreenBrightnessMode != -1
                && !Build.isPepper()){
            Utils.setScreenBrightnessMode(mActivity, mOriginScreenBrightnessMode);
        }
        
        stopFaceDetection();
        stopPreview();
        closeCamera();
        resetScreenOn();

		if (mFaceView != null) mFaceView.clear();
		// finish drains the save queue and joins the thread, so pause blocks until every queued
		// picture is written; the namer is stopped after.
		if (mFirstTimeInitialized && mImageSaver != null) {
            mImageSaver.finish();
            mImageSaver = null;
            mImageNamer.finish();
            mImageNamer = null;
        }

        if (mLocationManager != null) mLocationManager.recordLocation(false);

        // Drops queued camera steps so none runs against a closed device; CLEAR_SCREEN_DELAY was
        // already removed by resetScreenOn.
        mHandler.removeMessages(SETUP_PREVIEW);
        mHandler.removeMessages(FIRST_TIME_INIT);
        mHandler.removeMessages(CHECK_DISPLAY_ROTATION);
        mHandler.removeMessages(SHOW_TAP_TO_FOCUS_TOAST);
        mHandler.removeMessages(SWITCH_CAMERA);
        mHandler.removeMessages(SWITCH_CAMERA_START_ANIMATION);
        mHandler.removeMessages(CAMERA_OPEN_DONE);
        mHandler.removeMessages(START_PREVIEW_DONE);
        mHandler.removeMessages(OPEN_CAMERA_FAIL);
        mHandler.removeMessages(CAMERA_DISABLED);
        mHandler.removeMessages(ENABLE_ALL_BUTTON);
        mHandler.removeMessages(AUTO_FOCUS);
        mHandler.removeMessages(TAKE_PICTURE);
		// Cancels any camera switch that was waiting to complete, so CAMERA_OPEN_DONE after resume
		// treats the open as a plain start.
		mPendingSwitchCameraId = -1;
        if (mFocusManager != null) {
            mFocusManager.onPause();
            mFocusManager.removeMessages();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    	
    }

    /**
     * Back first cancels a running countdown, then stops an armed anti-vibrate wait; only those
     * two cases consume the key, while the last branch just hides the surface on two models and
     * lets back proceed.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (mDelayCapture.isDelayCapturing()) {
            mDelayCapture.stopDelayCapture();
            enableAllButton();
            setCameraState(IDLE);
            mActivity.showTopSettingsIcon();
            handled = true;
            if(mMagiclens !=null && mMagiclens.isMagiclenEnable()){
             	mMagiclens.delayCaptureStop();
             }
        } else if (isAntiVibrateOn()
                && mShutterButton.getAnimation() != null) {
            mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_VIBRATE);
            mAntiVibrating = false;
            mShutterButton.setImageResource(R.drawable.btn_vibrate);
            mShutterButton.clearAnimation();
            handled = true;
        } else {
            if ("SO_02C".equals(Models.getModel()) || "IS12S".equals(Models.getModel())) {
                if (mPreviewSurfaceView != null) {
                    mPreviewSurfaceView.setVisibility(View.GONE);
                }
            }
        }
        return handled;
    }

    /**
     * A volume key that processVolumeKeyEvent does not consume falls through and acts as the
     * camera key. The first press (repeat count 0) closes the module menu, else closes the arc
     * settings, else presses and clicks the shutter; these keys always return true, so the system
     * volume never changes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            if (processVolumeKeyEvent(keyCode, event)) {
	                return true;
	            }
	            // not consumed: the volume key acts as the camera key
	        case KeyEvent.KEYCODE_CAMERA:
	            // Repeats are ignored so holding the key takes one picture, and the press state
	            // lets onKeyUp release the button.
	            if (mFirstTimeInitialized && event.getRepeatCount() == 0) {
	                if (mActivity != null && mActivity.isShowModuleMenu()) {
	                    mActivity.hideModuleMenu();
	                } else if (mActivity == null || !mActivity.hideArcTopSettings(true)) {
	                    if (mShutterButton != null && !mShutterButton.isPressed()) {
	                        mShutterButton.setPressed(true);
	                        mShutterButton.performClick();
	                    }
	                }
	            }
	            return true;
        }
        return false;
    }

    /**
     * Same fall-through as onKeyDown: an unconsumed volume release acts as the camera key and
     * releases the shutter pressed state.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	            if (processVolumeKeyUpEvent(keyCode, event)) {
	                 return true;
	             }
	            // not consumed: the volume key acts as the camera key
	        case KeyEvent.KEYCODE_CAMERA:
	            if (mShutterButton != null && event.getRepeatCount() == 0) {
	                mShutterButton.setPressed(false);
	            }
	            return true;
        }
        return false;
    }

    /**
     * Filters run in order: all touches are dropped during a camera switch, second fingers over
     * the bottom bar or the magic lens views are dropped, and the rest go to the gesture handler
     * unless anti-vibrate is waiting.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(mCameraState == SWITCHING_CAMERA){
			return true;
		}		
        // Dropping ACTION_POINTER_DOWN and ACTION_POINTER_UP there keeps a stray finger on the
        // buttons from starting a pinch zoom.
        if ((mModuleId == MODULE_NORMAL || mModuleId == MODULE_VIDEO)
        		&& !isBurstCapturing()
                && mBottomBarRect.contains((int)Math.ceil(event.getRawX()), (int)Math.ceil(event.getRawY()))) {
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN ||
                    event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                return true;
            }
        }
        if (mMagiclens != null && mMagiclens.isMagiclenEnable() && (containMagicOriginalView(event) || containMagicMenuView(event)) ){
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                return true;
            }
        }
        // Returns false, leaving the event to normal views, when gestures or the overlay are not
        // built yet or anti-vibrate is active.
        if (mGestures != null && mRenderOverlay != null && !mAntiVibrating) {
            return mGestures.dispatchTouch(event);
        }
        return false;
    }
	
	/**
	 * Raw coordinates are rounded up with Math.ceil so they can be compared with the integer
	 * screen Rect.
	 */
	private boolean containMagicOriginalView(MotionEvent event) {
		return mMagicOriginalPreviewRect != null &&	
			mMagicOriginalPreviewRect.contains((int)Math.ceil(event.getRawX()), (int)Math.ceil(event.getRawY()));		
	}
	
    private boolean containMagicMenuView(MotionEvent event) {
		return mMagicMenuViewRect != null &&
				mMagicMenuViewRect.contains((int)Math.ceil(event.getRawX()), (int)Math.ceil(event.getRawY()));
	}
	
	@Override
    public boolean onSingleTapUp(View view, int x, int y) {
        return true;
    }

    /**
     * Removes every child and builds the controls again, except on the listed models.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        if (needReinitViewOnConfChanged()) {
            // remove all previous view
            mRootView.removeAllViews();
            initializeModuleControls();
        }
    }

    /**
     * True unless the current model is in the list.
     */
    private boolean needReinitViewOnConfChanged() {
        return !Arrays.asList(new String[] {
                "msm8x30",
                "MI_2",
                "GT_I9300",
                "U8860",
                "HUAWEI_U8860",
                "HTL21"
        }).contains(Models.getModel());
    }

    @Override
    public void installIntentFilter() {
    }

    /**
     * Example: device at 90 with display rotation 0 gives 90; with display rotation 270 it gives
     * (90 + 270) % 360 = 0; on one listed model a further 90 is added, so 90 becomes 180. The face
     * view, display orientation and rotated controls update only when this value changes.
     */
    @Override
    public final void onOrientationChanged(int orientation) {
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still have
        // the correct orientation.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
        mOrientation = Utils.roundOrientation(orientation, mOrientation);
        // When the screen is unlocked, display rotation may change. Always
        // calculate the up-to-date orientationCompensation.
        int orientationCompensation = (mOrientation + Utils.getDisplayRotation(mActivity)) % 360;
        if ("msm8x30".equals(Models.getModel())) {
            orientationCompensation = (orientationCompensation + 90 + 360) % 360;
        }
		if (mOrientationCompensation != orientationCompensation) {
            mOrientationCompensation = orientationCompensation;
            if (mFaceView != null) {
                mFaceView.setOrientation(mOrientationCompensation, true);                
            }
            setDisplayOrientation();
            updateRotationUI(mOrientation);
        }
    }

    /**
     * On two listed models a quarter turn is added before the camera math: 0 becomes (0 + 90) / 90
     * * 90 = 90 and 270 becomes 360, then 0 after the modulo. mirror is passed through to
     * Utils.getJpegRotation.
     */
    int calcJpegRotation(boolean mirror) {
        int orientation = mOrientation;
        if("msm8x30".equals(Models.getModel()) || "CTB_702AK".equals(Models.getModel())){
            orientation = (orientation + 90) / 90 * 90;
            final int OFFSET = 360;
            orientation = (orientation + OFFSET) % OFFSET;
        }
        return Utils.getJpegRotation(mCameraId, orientation, mirror);
    }

    @Override
    public boolean updateStorageHintOnResume() {
        return true;
    }

    @Override
    public boolean collapseCameraControls() {
        return mActivity.hideArcTopSettings(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Touches starting on these views reach them instead of being treated as preview gestures.
     */
    protected void addTouchReceivers(PreviewGestures gestures) {
        gestures.addTouchReceiver(mRootView.findViewById(R.id.bottom_bar));
        gestures.addTouchReceiver(mActivity.findViewById(R.id.top_switcher_mode));
        gestures.addTouchReceiver(mActivity.findViewById(R.id.top_bar_right_layout));
		gestures.addTouchReceiver(mActivity.findViewById(R.id.top_settings));
		gestures.addTouchReceiver(mFlashListView);
		gestures.addTouchReceiver(mSettingListView);
	}

    /**
     * Builds this module's views; it must set mShutterButton, mPreviewFrameLayout and
     * mPreviewSurfaceView, which init checks for all modules except orientation revise, and it
     * runs again on configuration changes.
     */
    protected abstract void initializeModuleControls();
    
    /**
     * Rebuilds the preference group from the current camera's capabilities, lets the subclass
     * adjust it, and resets the flash preference and key used by the flash menu.
     */
    protected void loadCameraPreferences() {
        CameraSettings settings = new CameraSettings(mActivity, mInitialParams,
                mCameraId, CameraHolder.instance().getCameraInfo());
        mPreferenceGroup = settings.getPreferenceGroup(R.xml.camera_preferences);

        initPreference(settings, mPreferenceGroup);

        flashPref = mPreferenceGroup.findPreference("pref_camera_flashmode_key");
        mFlashPreference = flashPref;
        mFlashKey = "pref_camera_flashmode_key";
    }
    
    /**
     * cancel() sets a flag and ends a wait for the surface, so join() waits for the thread to reach
     * its next check or to finish. IDLE is set afterwards whether or not the camera actually opened.
     */
    void waitCameraStartUpThread() {
        // Setting the field to null afterwards lets surfaceCreated, onResumeAfterSuper and
        // onClickSwitchCamera see that no startup is running.
        try {
            if (mCameraStartUpThread != null) {
                mCameraStartUpThread.cancel();
                mCameraStartUpThread.join();
                mCameraStartUpThread = null;
                setCameraState(IDLE);
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Hook so subclasses can change what a preview restart does; the base simply starts the
     * preview.
     */
    protected void setupPreview() {
        startPreview();
    }

    /**
     * Runs on the startup thread for the first preview and on the handler thread otherwise, so
     * completion is posted as START_PREVIEW_DONE. Steps: attach the error callback, stop any
     * running preview where required, set display orientation, unlock focus, push all parameters,
     * attach the surface and start asynchronously.
     */
    protected void startPreview() {
        LogUtils.debug(TAG, "start preview");
        if (mFlashView != null) {
            Message.obtain(mHandler, REMOVE_FLASH_VIEW).sendToTarget();
        }
        if (mCameraDevice == null) {
            return;
        }

        // A focus still running would leave the focus manager waiting for a callback that a
        // preview restart may not deliver.
        if (mCameraState == FOCUSING) {
            if (mFocusManager != null) {
                mFocusManager.cancelAutoFocus();
            }
        }
        if (mCameraDevice != null) {
            mCameraDevice.setErrorCallback(mErrorCallback);
        }
        // On ICS and later, and on one listed model, a running preview is stopped before it is
        // restarted.
        if (ApiHelper.IS_ICS || "MI_3".equals(Models.getModel())) {
            if (mCameraState != PREVIEW_STOPPED) {
                stopPreview();
            }
        }

        setDisplayOrientation();

        if (!mSnapshotOnIdle) {
            // If the focus mode is continuous autofocus, call cancelAutoFocus to
            // resume it because it may have been paused by autoFocus call.
            if (mCameraDevice != null && mFocusManager != null
                    && "continuous-picture".equals(mFocusManager.getFocusMode())) {
                mCameraDevice.cancelAutoFocus();
            }
            if (mFocusManager != null) {
                mFocusManager.setAeAwbLock(false); // Unlock AE and AWB.
            }
        }
        // If a size change has set mNeedRestartPreview, this call stops and re-enters startPreview
        // once; the flag is cleared before the re-entry, so the second call takes the normal path.
        setCameraParameters(UPDATE_PARAM_ALL);
        if (mCameraDevice != null) {
            mCameraDevice.setDisplayOrientation(mCameraDisplayOrientation);            
            Log.d("BaseModule", "" + mCameraDisplayOrientation);
        }
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewDisplayAsync(mCameraSurfaceHolder);
        }
        if (mCameraDevice != null) {
            mCameraDevice.startPreviewAsync();
        }
        // Recreated here if missing, because the rest of setup depends on START_PREVIEW_DONE.
        if(null == mHandler){
            mHandler  = new BaseHandler();
        }
        // A zero delay still goes through the queue, so completion always runs on the handler
        // thread after the current step ends.
        mHandler.sendEmptyMessageDelayed(START_PREVIEW_DONE, 0);
    }
    /**
     * Runs from START_PREVIEW_DONE once the preview is live: screen brightness, face detection,
     * focus UI, an optional zoom re-sync, then picture size and preference UI refresh.
     */
    protected void postStartPreview(){
    	if (!Build.isPepper()) {
            Utils.setScreenBrightness(mActivity);
        }
    	setFaceDetect();
        mIsModuleSwitching = false;
        // On devices that lose the focus position when the preview stops, the focus manager is
        // told the preview restarted.
        if (!FocusMode.canKeepPosWhenStopPreview()) {
            mFocusManager.onPreviewStarted();
        }
        if ("SH_09D".equals(Models.getModel())) {
            mNeedReChangeZoom = true;
        }
        // After a size change the zoom maximum and ratios may differ, so the renderer is rebuilt.
        // Example: with 31 ratios and a current index of 40, the shown ratio comes from index 30.
        if(mNeedReChangeZoom && Build.LAUNCHERON.isOff()){
        	mNeedReChangeZoom = false;
            if(mParameters == null || mZoomRenderer == null || zoom == null){
                return;
            }
            if (!zoom.isSupported(mParameters)) {
                mZoomRenderer.resetZoomValue();
                return;
            }
            int zoomMax = zoom.getMax(mParameters);
            mZoomRatios = zoom.getSupported(mParameters);
            if(mZoomRenderer != null) {
            	mZoomRenderer.setZoomMax(zoomMax);
            	mZoomRenderer.setZoom(zoom.get(mParameters));
            	if(mZoomRatios != null) {
                    int value = zoom.get(mParameters);
            		mZoomRenderer.setZoomValue(mZoomRatios.get(value >= mZoomRatios.size() ? mZoomRatios.size() - 1 : value));
            	}
            }
        }
        // Reloads the picture-size entry because the driver or setPictureSize may have changed it.
        reloadIfNotNull("pref_camera_picturesize_key");
        updatePreferenceUI();
    }

    /**
     * Always ends in PREVIEW_STOPPED, even with no device, so later starts treat the preview as
     * stopped.
     */
    protected void stopPreview() {
        LogUtils.debug(TAG, "stop preview and mCameraState : " + mCameraState);
        if (mCameraDevice != null && mCameraState != PREVIEW_STOPPED) {
            LogUtils.debug(TAG, "stop preview");
            mCameraDevice.stopPreview();
        }
        setCameraState(PREVIEW_STOPPED);
        mIsStartPreviewDone = false;
    }

    /**
     * Listeners are detached before release so no face, zoom, preview or error callback arrives
     * after the device is gone; state and focus manager change only if a device was open.
     */
    protected void closeCamera() {
        if (mCameraDevice != null) {
            mCameraDevice.setZoomChangeListener(null);
            if (ApiHelper.HAS_FACE_DETECTION) {
                mCameraDevice.setFaceDetectionListener(null);
            }
            mCameraDevice.setPreviewCallback(null);
            mCameraDevice.setErrorCallback(null);

            QCamera.instance().uninitialize();
            CameraHolder.instance().release();
            mFaceDetectionStarted = false;
            mCameraDevice = null;
            setCameraState(PREVIEW_STOPPED);
            if (mFocusManager != null) {
                mFocusManager.onCameraReleased();
            }
        }
    }

    /**
     * Records the chosen picture size before the subclass full-size hook runs, so later saves know
     * the capture dimensions.
     */
    protected void preTakePicture() {
    	ResolutionSize pictureSize = PictureSize.instance(mCameraId).get(mParameters);
        if (pictureSize != null) {
            mPictureWidth = pictureSize.width;
            mPictureHeight = pictureSize.height;
        } else {
            LogUtils.debug(TAG, "preTakePicture picture size is null");
        }
        setFullSizeParam();
    }

    /**
     * Refuses while no device, a snapshot or a switch is in progress. Otherwise it writes
     * rotation, GPS and EXIF time into the parameters, pushes them, schedules TAKE_PICTURE, asks
     * the namer for a Uri in parallel and enters SNAPSHOT_IN_PROGRESS.
     */
    @Override
    public boolean capture() {
        // If we are already in the middle of taking a snapshot then ignore.
        if (mCameraDevice == null || mCameraState == SNAPSHOT_IN_PROGRESS
            || mCameraState == SWITCHING_CAMERA) {
            mIsCapturing = false;
            return false;
        }
 
        mJpegRotation = calcJpegRotation(true);
        LogUtils.debug(TAG, "mJpegRotation = %d", mJpegRotation);
        // Only quarter-turn values reach setRotation.
        if (mParameters != null && mJpegRotation % 90 == 0) {
            mParameters.setRotation(mJpegRotation);
        }
        mLocation = mLocationManager.getCurrentLocation();
        long dateTaken = System.currentTimeMillis();
        UiUtils.setGpsParameters(mParameters, mLocation, dateTaken);
        if (Build.UCAM_FULL_SIZE.isOn()) {
            preTakePicture();
        }
         if (mParameters != null && dateTaken != 0) {
             String datetime = DateFormat.format("yyyy:MM:dd kk:mm:ss", dateTaken).toString();
             mParameters.set("exif-datetime", datetime);
        }
        mCameraDevice.setParameters(mParameters);
        // With continuous focus or no dynamic focus the picture is taken at once; otherwise it
        // waits 100 ms for the focus lock, as the next comment says.
        if (canContinueFocus() || !mDynamicFocus) {
            mHandler.sendEmptyMessage(TAKE_PICTURE);
        } else {
            // lock focus then take a picture, or some models can not take pictures continuously
            mHandler.sendEmptyMessageDelayed(TAKE_PICTURE, 100);
        }

        // The storage directory is re-read first so the Uri is created in the current folder;
        // prepareUri swaps width and height for 90 and 270.
        ResolutionSize size = PictureSize.instance(mCameraId).get(mParameters);
        readStorageDirectory();
        if (mImageNamer != null && size != null) {
            mImageNamer.prepareUri(mContentResolver, dateTaken, size.width, size.height, mJpegRotation);
        }
		
        setCameraState(SNAPSHOT_IN_PROGRESS);
		StatApi.onEvent(getContext(), "SNAP_MODE", getName());	
		return true;
    }

    /**
     * Called from storeImage on the saver thread after each save, whether or not the write
     * succeeded.
     */
    protected void postCapture(Uri uri, String srcfilepath, int degree, int width, int height) {
        // Without quick capture, open the edit screen after the picture is saved.
        if (!mQuickCapture) {
            gotoEdit(uri, srcfilepath, degree);
        }
    }

    @Override
    public void playFocusSound() {
    }

    protected int getExifOrientation(byte[] data) {
        return Exif.getOrientation(data);
    }

    /**
     * Saved width and height follow the sum of JPEG rotation and EXIF orientation. Example: a
     * 4000x3000 picture with rotation 90 and EXIF 0 gives 90 % 180 != 0, so 3000x4000; rotation 90
     * with EXIF 90 gives 180 % 180 == 0, so 4000x3000.
     */
    protected void savePicture(Bitmap bmp, byte[] data) {
         readStorageDirectory();
         ResolutionSize s = PictureSize.instance(mCameraId).get(mParameters);
         int orientation = getExifOrientation(data);
         // Falls back to the size from preTakePicture or setPreviewSize when the parameters report
         // none.
         int width = mPictureWidth;
         int height = mPictureHeight;
         if (s != null) {
             LogUtils.debug(TAG, "savePicture, exifOrientation:%d,jpegRotation:%d,picture size :%s", orientation, mJpegRotation, s.toString());

            if ((mJpegRotation + orientation) % 180 == 0) {
                width = s.width;
                height = s.height;
             } else {
                 width = s.height;
                 height = s.width;
             }
         }
        // getUri blocks until the namer thread has created the entry requested in capture.
        if (mImageNamer != null && mImageSaver != null && data != null) {
            Uri uri = mImageNamer.getUri();
            String title = mImageNamer.getTitle();
            long dateTaken = mImageNamer.getDateTaken();
            LogUtils.debug(TAG, "save picture uri : %s, title : %s", uri, title);
                // On one model, normal-module pictures without the magic lens use the computed
                // JPEG rotation instead of the EXIF value.
                if("M040".equals(Models.getModel()) && this.mModuleId == MODULE_NORMAL) {
                    if (mMagiclens == null || !mMagiclens.isMagiclenEnable()) {
                        orientation = calcJpegRotation(true);
                    }
                }
                mImageSaver.addImage(data, uri, dateTaken, title, mLocation, width, height, orientation);           

             // When the capture session is not finished, another Uri is requested for the next
             // frame.
             if (!QCamera.instance().isCaptureCompleted()) {
                 mImageNamer.prepareUri(mContentResolver, dateTaken, width, height, mJpegRotation);
              }
            mActivity.updateStorageSpaceAndHint();
			// Analytics for the normal, collage and filter modules: front or back camera, the arc
			// dial's scene, exposure, size and white balance values, and the selected filter name
			// or "0".
			if (getId() == MODULE_NORMAL) {
				Map<String, String> tempMap = new HashMap<String, String>();
				Map<String, String> settingValues = new HashMap<String, String>();
				if(isFrontCamera()) {
					tempMap.put("kzipai", "1");
				} else {
					tempMap.put("kzipai", "0");
				}
				if (mActivity.mXArcSeekBar != null) {
					settingValues = mActivity.mXArcSeekBar.getSettingsValue();
					tempMap.put("ksce", settingValues.get("pref_camera_scenemode_key"));
					tempMap.put("kiso", settingValues.get("pref_camera_exposure_key"));
					tempMap.put("ksize", settingValues.get("pref_camera_picturesize_key"));
					tempMap.put("kwb", settingValues.get("pref_camera_whitebalance_key"));
				}
				if (AppConfig.getInstance().mMagicSelectName == null) {
					tempMap.put("klvjing", "0");
				} else {
					tempMap.put("klvjing", AppConfig.getInstance().mMagicSelectName);
				}
				StatApi.CY_onEvent(mActivity, "Btn_paizhao1", tempMap);
				StatApi.CY_onEvent(mActivity, "Btn_paizhao", tempMap);
			} else if (getId() == MODULE_COLLAGE) {
				Map<String, String> tempMap = new HashMap<String, String>();
				Map<String, String> settingValues = new HashMap<String, String>();
				if(isFrontCamera()) {
					tempMap.put("kzipai", "1");
				} else {
					tempMap.put("kzipai", "0");
				}
				if (mActivity.mXArcSeekBar != null) {
					settingValues = mActivity.mXArcSeekBar.getSettingsValue();
					tempMap.put("ksce", settingValues.get("pref_camera_scenemode_key"));
					tempMap.put("kiso", settingValues.get("pref_camera_exposure_key"));
					tempMap.put("ksize", settingValues.get("pref_camera_picturesize_key"));
					tempMap.put("kwb", settingValues.get("pref_camera_whitebalance_key"));
				}
				tempMap.put("klvjing", "0");
				StatApi.CY_onEvent(mActivity, "Btn_paizhao2", tempMap);
				StatApi.CY_onEvent(mActivity, "Btn_paizhao", tempMap);
			}else if (getId() == MODULE_FILTER) {
				Map<String, String> tempMap = new HashMap<String, String>();
				Map<String, String> settingValues = new HashMap<String, String>();
				if(isFrontCamera()) {
					tempMap.put("kzipai", "1");
				} else {
					tempMap.put("kzipai", "0");
				}
				if (mActivity.mXArcSeekBar != null) {
					settingValues = mActivity.mXArcSeekBar.getSettingsValue();
					tempMap.put("ksce", settingValues.get("pref_camera_scenemode_key"));
					tempMap.put("kiso", settingValues.get("pref_camera_exposure_key"));
					tempMap.put("ksize", settingValues.get("pref_camera_picturesize_key"));
					tempMap.put("kwb", settingValues.get("pref_camera_whitebalance_key"));
				}				
				// The filter module also treats the literal string "Null" as no filter selected.
				if (AppConfig.getInstance().mMagicSelectName == null ||AppConfig.getInstance().mMagicSelectName.equals("Null")) {
					tempMap.put("klvjing", "0");
				} else {
					tempMap.put("klvjing", AppConfig.getInstance().mMagicSelectName);
				}
				StatApi.CY_onEvent(mActivity, "Btn_paizhao3", tempMap); 
			}
        }
     }


    /**
     * Dropped while paused. The preview is restored before the save so the viewfinder returns
     * while the saver writes: in ZSL the preview never stopped, so only the state and callback are
     * reset; otherwise it restarts now or after 300 ms.
     */
    protected void handlePictureData(byte[] data) {
        LogUtils.debug(TAG, "Base handlePictureData :");
        if (mPaused) {
            return;
        }
        if (QCamera.instance().isCaptureCompleted()) {
            if (QCamera.instance().isZSLMode()) {
                setCameraState(IDLE);
                preparePreviewCallback();
            } else {
                if (ApiHelper.CAN_START_PREVIEW_IN_JPEG_CALLBACK) {
                    setupPreview();
                } else {
                    mHandler.sendEmptyMessageDelayed(SETUP_PREVIEW, 300);
                }
            }
        }
        savePicture(null, data);
    }

    /**
     * Hook for modules that need a preview callback again after a ZSL capture.
     */
    protected void preparePreviewCallback() {
    }

    /**
     * With continuous focus or no dynamic focus, focus starts at once. Otherwise the flash is set
     * first and focus waits 100 ms: a snap applies the flash preference if the flash is "off",
     * while plain focus turns the flash off.
     */
    @Override
    public void autoFocus(boolean isSnap) {
        if (mCameraDevice != null && mParameters != null) {
        if (canContinueFocus() || !mDynamicFocus) {
            mHandler.sendEmptyMessage(AUTO_FOCUS);
            }else {
                // some models can not take picture while focusing, so adjust the flash before af
                if (isSnap) {
                    String flashMode = mParameters.getFlashMode();
                    if("off".equals(flashMode)) {
                        updateParametersFlashMode();
                        mCameraDevice.setParameters(mParameters);
                    }
                } else {
                    if (!"off".equals(mParameters.getFlashMode())) {
                        FlashMode.instance(mCameraId).set(mParameters, "off");
                        mCameraDevice.setParameters(mParameters);
                    }
                }
                mHandler.sendEmptyMessageDelayed(AUTO_FOCUS, CAPTURE_WAIT_TIME/5);
            }
        }
    }

    /**
     * State returns to IDLE only when a device exists.
     */
    @Override
    public void cancelAutoFocus() {
        if (mCameraDevice != null) {
            mCameraDevice.cancelAutoFocus();
            setCameraState(IDLE);
        }
    }

    /**
     * Needs face detection support, a detected-face limit above 0, and no detection already
     * running; the face view is reset and oriented, then the camera and focus manager are wired to
     * it.
     */
    @Override
    @SuppressLint("NewApi")
    public void startFaceDetection() {
        if (!ApiHelper.HAS_FACE_DETECTION || mFaceDetectionStarted || mParameters.getMaxNumDetectedFaces() <= 0) {
            return;
        }
        mFaceDetectionStarted = true;

        mFaceView.clear();
        mFaceView.setVisibility(View.VISIBLE);
        mFaceView.setDisplayOrientation(mCameraDisplayOrientation);
        mFaceView.setMirror(isFrontCamera());
        mFaceView.resume();
        mFaceView.setFaceDetectionCallback(new MyFaceDetectionCallback());
        mFocusManager.setFaceView(mFaceView);
        mCameraDevice.setFaceDetectionListener(new MyFaceDetectionListener());
        mCameraDevice.startFaceDetection();
        LogUtils.debug(TAG, "startFaceDetection");
    }

    /**
     * Same guards as startFaceDetection, so a second stop or an unsupported device does nothing.
     */
    @Override
    @SuppressLint("NewApi")
    public void stopFaceDetection() {
        if (!ApiHelper.HAS_FACE_DETECTION || !mFaceDetectionStarted
                || mParameters.getMaxNumDetectedFaces() <= 0) return;
        mFaceDetectionStarted = false;
        mCameraDevice.setFaceDetectionListener(null);
        mCameraDevice.stopFaceDetection();
        if (mFaceView != null) {
            mFaceView.clear();
        }
    }

    /**
     * Called by the focus overlay manager; the areas are pushed asynchronously and skipped while
     * paused.
     */
    @Override
    public void setFocusParameters() {
        LogUtils.debug(TAG, "setFocusParameters");
        if (!mPaused) {
            LogUtils.debug(TAG, "setFocusParameters");
            setFocusAreasIfSupported();
            setMeteringAreasIfSupported();
            if (mCameraDevice != null) {
                mCameraDevice.setParametersAsync(mParameters);
            }
        }
    }

    /**
     * With a pending restart it stops the preview, clears the flag and starts again; startPreview
     * then calls back with UPDATE_PARAM_ALL, so the bits passed here are covered. Otherwise the
     * preferences are reloaded if another camera's settings are loaded, the selected groups apply,
     * and the result is pushed.
     */
    protected void setCameraParameters(int updateSet) {
        if (mNeedRestartPreview) {
            stopPreview();
            mNeedRestartPreview = false;
            startPreview();
        } else {
            if (CameraSettings.getCameraId() != mCameraId) {
                loadCameraPreferences();
            }
            if ((updateSet & UPDATE_PARAM_INITIALIZE) != 0) {
                updateCameraParametersInitialize();
            }
            if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
                updateCameraParametersPreference();
            }
            if ((updateSet & UPDATE_PARAM_ZOOM) != 0) {
                updateParametersZoom();
            }
            if (mCameraDevice != null) {
                // SC-03D can't take pictures while focusing
                if ("SC_03D".equals(Models.getModel()) && mFocusManager.getFocusState() != 0) {
                    mHandler.sendEmptyMessage(CANCEL_AUTO_FOCUS);
                }
                mCameraDevice.setParameters(mParameters);
            }
        }
    }

    /**
     * Bits accumulate in mUpdateSet: with PREFERENCE (4) pending, the retry message passes NONE
     * (0) and 4 is still applied once idle. A busy camera gets at most one retry queued, 1000 ms
     * out; with no device the bits are dropped because opening pushes everything.
     */
    protected void setCameraParametersWhenIdle(int additionalUpdateSet) {
        mUpdateSet |= additionalUpdateSet;
        if (mCameraDevice == null) {
            // We will update all the parameters when we open the device, so
            // we don't need to do anything now.
            mUpdateSet = 0;
            return;
        } else if (isCameraIdle()) {
            setCameraParameters(mUpdateSet);
            updatePreferenceUI();
            mUpdateSet = 0;
        } else {
            if (!mHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    /**
     * Example: supported rates [15, 24, 30] set the preview to 30.
     */
    private void updateCameraParametersInitialize() {
        // Reset preview frame rate to the maximum because it may be lowered by
        // video camera application.
        List<Integer> frameRates = mParameters.getSupportedPreviewFrameRates();
        if (frameRates != null) {
            Integer max = Collections.max(frameRates);
            mParameters.setPreviewFrameRate(max);
        }

        mParameters.set("recording-hint", "false");
        // Disable video stabilization. Convenience methods not available in
        // API level <= 14
        if (CameraUtils.isVideoStabilizationSupported(mParameters)) {
            mParameters.set("video-stabilization", "false");
        }
    }

    /**
     * Scene mode is resolved before focus mode because the focus choice depends on it, and picture
     * size before preview size because the preview matches the picture's aspect ratio.
     */
    protected void updateCameraParametersPreference() {
		if (mParameters != null) {
		    setCameraParamCompatible(mParameters);
		    setAutoExposureLockIfSupported();
		    setAutoWhiteBalanceLockIfSupported();
		    setFocusAreasIfSupported();
		    setMeteringAreasIfSupported();
		    setFPS();
		    updateParametersExposure();
		    updateParametersFlashMode();
		    updateParametersWhiteBalance();
		    updateParametersContrast();
		    updateParametersBrightness();
		    updateParametersIso();
		    updateParametersSharpness();
		    updateParametersSaturation();
		    // Set JPEG quality.
		    setJpegQuality();
		    // Set antibanding
		    updateCameraParametersAntibanding("NOTFOUNDERROR");
		    // Set metering
		    updateCameraParametersMetering("NOTFOUNDERROR");
		    // Set QCamera
		    updateCameraParameterQCamera();
		    mSceneMode = updateParametersSceneMode();
		    updateParametersFocusMode(mSceneMode);
			setPictureSize();
		    setPreviewSize();    
    	}
	}

    /**
     * Writes vendor keys: only the first present mode key among the three is set to still-capture,
     * and some device families get camera-id, gamma, auto-exposure and shutter-sound keys that
     * depend on back or front.
     */
    private void setCameraParamCompatible(final Camera.Parameters parameters) {
        if (parameters == null) {
            return;
        }
        if (!ApiHelper.AFTER_ICS) {
            parameters.set("record-size", "");
        }
        if (parameters.get("cam-mode") != null) {
            parameters.set("cam-mode", "0");
        } else if (parameters.get("nv-mode-hint") != null) {
            parameters.set("nv-mode-hint","still");
        } else if (parameters.get("camera-mode") != null) {
            if ("N_07D".equals(Models.getModel())) {
                parameters.set("camera-mode", "standard");
            } else {
                parameters.set("camera-mode", "0");
            }
        }
        // The move callback lets the focus manager follow continuous-focus scans.
        if (canContinueFocus() && mDynamicFocus && ApiHelper.AFTER_JB) {
            mCameraDevice.setAutoFocusMoveCallback(new AFMoveCallback());
        }
        if(isFrontCamera() && "GN708W".equals(Models.getModel())){
            parameters.set("cam-mode", "1");
        }

        if(Models.isSamsungGalaxySII() || Models.isSamsungGalaxySIII()) {
            if (mCameraId == Const.CAMERA_BACK) {
                parameters.set("camera-id", 1);
                parameters.set("cam_mode", 0);
                parameters.set("video_recording_gamma", "off");
                parameters.set("slow_ae", "off");
                parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
            } else {
                parameters.set("camera-id", 2);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                parameters.set("video_recording_gamma", "");
                parameters.set("slow_ae", "");
            }
            parameters.set("disable-aeawb-lock", 0);
        } else if(Models.isSamsungGalaxyS()) {
            if (mShutterSound != null && mShutterSound.isMute()) {
                parameters.set("AppShutterSound", 1);
            } else {
                parameters.set("AppShutterSound", 0);
            }
            if (mCameraId == Const.CAMERA_BACK) {
                parameters.set("video_recording_gamma", "off");
                parameters.set("slow_ae", "off");
                parameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
            } else {
                parameters.set("focus-mode", "auto");
                parameters.set("video_recording_gamma", "");
                parameters.set("slow_ae", "");
            }
            parameters.set("disable-aeawb-lock", 0);
        }
    }

    /**
     * With the default scene the focus override is cleared and the mode becomes continuous
     * (dynamic focus on and supported) or the manager's mode; with any other scene, the mode the
     * driver chose for that scene becomes the override.
     */
    protected void updateParametersFocusMode(String sceneMode) {
        if (SceneMode.instance(mCameraId).getDefault(mParameters).equals(sceneMode)) {
            mFocusManager.overrideFocusMode(null);
            if (mDynamicFocus && canContinueFocus()) {
                FocusMode.instance(mCameraId).set(mParameters, FocusMode.instance(mCameraId).getContinueFocusMode());
            } else {
                FocusMode.instance(mCameraId).set(mParameters, mFocusManager.getFocusMode());
            }
        } else {
            mFocusManager.overrideFocusMode(mParameters.getFocusMode());
        }
    }
    /**
     * Example: with no stored value and a 50 Hz device, "50hz" is applied if supported; otherwise
     * the sentinel fails the support check and the antibanding is left as it was.
     */
    protected void updateCameraParametersAntibanding(String def) {
        String defValue = def;
        if (Build.isPepper() || CameraSettings.devicesNeed50HzAsDefault()) {
            defValue = "50hz";
        }
        String antibanding = mPreferences.getString("pref_camera_antibanding_key", defValue);
        List<String> supportedAntibanding = mParameters.getSupportedAntibanding();
        if (CameraUtils.isSupported(antibanding, supportedAntibanding)) {
            mParameters.setAntibanding(antibanding);
        }
    }

    protected void updateCameraParametersMetering(String def) {
        String metering = mPreferences.getString("pref_camera_metering_key", def);
        Metering.Metering.set(mParameters,metering);
    }

	/**
	 * On small-memory devices with a large picture size, ZSL is forced off and the preference
	 * rewritten with change monitoring off, so the write does not come back through
	 * onSharedPreferenceChanged. HDR is always set off here.
	 */
	protected void updateCameraParameterQCamera() {
        String zsl = mPreferences.getString("pref_qcamera_zsl_key", "off");
        if ("on".equals(zsl) && CameraSettings.isSmallMemory(getContext())) {
            ResolutionSize picSize = PictureSize.instance(mCameraId).get(mParameters);
            if (PictureSize.isLargePictureSize(picSize)) {
                try {
                    mPreferences.setMonitorChanges(false);
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("pref_qcamera_zsl_key", "off");
                    editor.commit();
                    reloadIfNotNull("pref_qcamera_zsl_key");
                } finally {
                    mPreferences.setMonitorChanges(true);
                }
                zsl = "off";
            }
        }
        QCamera.instance().setZSLMode(mParameters, zsl);
        QCamera.instance().setHDRMode(mParameters, "off");
	}

   /**
    * Example: a range of -12 to 12 accepts a stored 3; a stored 20 is logged and the compensation
    * left unchanged.
    */
   protected void updateParametersExposure() {
       int value = CameraSettings.readExposure(mPreferences);
       // Set exposure compensation
       int max = mParameters.getMaxExposureCompensation();
       int min = mParameters.getMinExposureCompensation();
       if (value >= min && value <= max) {
           mParameters.setExposureCompensation(value);
       } else {
           LogUtils.debug(TAG, "invalid exposure range: " + value);
       }
    }

    protected void updateParametersFlashMode() {
        String flashMode = mPreferences.getString("pref_camera_flashmode_key", getDefaultFlashMode());
        FlashMode.instance(mCameraId).set(mParameters, flashMode);        
    }

    /**
     * Reapplies the flash preference right before capture, skipped while a snapshot or switch is
     * in progress.
     */
    protected void updateFlashBeforeCapture() {
        if (mCameraDevice == null) {
            return;
        }
        if (mCameraState == SNAPSHOT_IN_PROGRESS
            || mCameraState == SWITCHING_CAMERA) {
            return;
        }
        String flashMode = mPreferences.getString("pref_camera_flashmode_key", getDefaultFlashMode());
        FlashMode.instance(mCameraId).set(mParameters, flashMode);
        mCameraDevice.setParameters(mParameters);
    }

    /**
     * Returns the applied value so callers can reuse it.
     */
    protected String updateParametersWhiteBalance() {
        WhiteBalance wbParam = WhiteBalance.instance(mCameraId);
        String value = mPreferences.getString("pref_camera_whitebalance_key", wbParam.getDefault(mParameters));
  	    wbParam.set(mParameters, value);
  	    return value;
    }
    
    /**
     * Without preferences it returns the current scene. Otherwise a supported, changed scene is
     * applied, pushed and read back, because the driver may change dependent values; white balance
     * is then re-applied (the stored choice when the scene is "auto"). An unsupported or unchanged
     * value yields the current scene, or "auto" if none.
     */
    protected String updateParametersSceneMode() {
        String value;
        SceneMode sceneParam = SceneMode.instance(mCameraId);
        if (mPreferences == null) {
        	value = sceneParam.get(mParameters);
        } else {
            value = mPreferences.getString("pref_camera_scenemode_key",
                    sceneParam.getDefault(mParameters));
            if (CameraUtils.isSupported(value, sceneParam.getSupported(mParameters)) && !value.equals(sceneParam.get(mParameters))) {
            	// On one model a move to a non-default scene first passes through the default
            	// scene.
            	if ("ZTE_V987".equals(Models.getModel()) && !value.equals(sceneParam.getDefault(mParameters)) && mCameraDevice != null)	{
            		sceneParam.set(mParameters, sceneParam.getDefault(mParameters));
            		mCameraDevice.setParameters(mParameters);
            	}
				// One model rejects the scene set before the push, so for it the scene is set on
				// the re-read parameters instead.
				if (!"HTL21".equals(Models.getModel())) {
					sceneParam.set(mParameters, value);                	
				}
				if (!QCamera.instance().isZSLMode() && mCameraDevice != null) {
                    String whiteBalance = mParameters.getWhiteBalance();
                    if ("auto".equals(value)) {
                        whiteBalance = mPreferences.getString("pref_camera_whitebalance_key", WhiteBalance.instance(mCameraId).getDefault(mParameters));
                    }
					mCameraDevice.setParameters(mParameters);
					Camera.Parameters param = mCameraDevice.getParameters();
					if (param != null) {
						mParameters = param;				
						if ("HTL21".equals(Models.getModel())) {
							sceneParam.set(mParameters, value);
						}
                        WhiteBalance.instance(mCameraId).set(mParameters,whiteBalance);
                        // re-setting the scene mode may reset the flash mode
                        if(Models.getModel().equals("MI_3")){
                            String flashMode = mPreferences.getString("pref_camera_flashmode_key", FlashMode.instance(mCameraId).getDefault(mParameters));
                            FlashMode.instance(mCameraId).set(mParameters,flashMode);
                        }
					} else {
						LogUtils.error(TAG, "Get null Parameters");
					}	
				}
                // On devices that cannot focus in landscape scene, the focus UI is cleared.
                if (SceneMode.landscapeNotSupportFocus() && value.equals("landscape")) {
                    if (mFocusManager != null) {
                        mFocusManager.clearFocusUI();
                    }
                }
            } else {
                value = sceneParam.get(mParameters);
                if (value == null) {
                    value = "auto";
                }
            }
        }
        return value;
    }

    /**
     * The stored value is a quality level: 3, or anything that fails to parse, means 100; other
     * levels go through CameraProfile; an exception during lookup also falls back to 100.
     */
    protected void setJpegQuality() {
        String val = mPreferences.getString("pref_camera_jpegquality_key", Const.defaultJpegQuality());
        int x=Utils.parseIntSafely(val, 3);
        LogUtils.debug(TAG, "x = "+x);
        int quality = 0;
        try {
        	if ( x == 3) {
        		quality = 100;
        	} else {
        		quality = CameraProfile.getJpegEncodingQualityParameter(mCameraId, x);
        	}
        	LogUtils.debug(TAG, "quality = "+quality);
        } catch (Exception ex) {
    	    LogUtils.error(TAG, "setJpegQuality() quality= " + quality);
        	quality = 100;
        }
        mParameters.setJpegQuality(quality);
    }

    /**
     * The default is the midpoint of the device range; devices whose max is not above min get no
     * contrast key.
     */
    protected void updateParametersContrast() {
            String value = getAverageValue("contrast");
            if (value != null) {
            	String contrast = mPreferences.getString("pref_camera_contrast_key", value);
                mParameters.set("contrast", contrast);
            }
    }
    
    /**
     * Written only when the device has a real range and the user stored a value.
     */
    private void updateParametersBrightness() {
        if (CameraSettings.getParameterInt(mParameters, "brightness", "min") !=
                CameraSettings.getParameterInt(mParameters, "brightness", "max")) {
            String brightness = mPreferences.getString("pref_camera_brightness_key",
                    "NOTFOUNDERROR");
            if (!brightness.equals("NOTFOUNDERROR")) {
                mParameters.set("brightness", brightness);
            }
        }
    }
    
    /**
     * The sentinel string is passed as is when no ISO was stored.
     */
    private void updateParametersIso() {
        String iso = mPreferences.getString(
                "pref_camera_iso_key", "NOTFOUNDERROR");
        ISO.instance(mCameraId).set(mParameters, iso);
    }

    protected void updateParametersSaturation() {
    		String value = getAverageValue("saturation");
            if (value != null) {
            	String saturation = mPreferences.getString("pref_camera_saturation_key", value);
                mParameters.set("saturation", saturation);
            }
    }

    /**
     * Written only when a value was stored and the device range is not a single point.
     */
    protected void updateParametersSharpness() {
        String sharpness = mPreferences.getString("pref_camera_sharpness_key", "NOTFOUNDERROR");
        if (!"NOTFOUNDERROR".equals(sharpness)) {
            int min = CameraSettings.getParameterInt(mParameters, "sharpness", "min");
            int max = CameraSettings.getParameterInt(mParameters, "sharpness", "max");
            if (min != max) {
                mParameters.set("sharpness", sharpness);
            }
        }
    }

    /**
     * Clamps the current zoom index to the ratio list. Example: 31 ratios and index 35 set index
     * 30; otherwise the current index is written back unchanged.
     */
    private void updateParametersZoom() {
    	if(zoom != null) {
    		mZoomRatios = zoom.getSupported(mParameters);
    	}
        // Set zoom.
        if (mZoomRatios != null && zoom != null && zoom.get(mParameters) >= mZoomRatios.size()) {
            Zoom.instance(mCameraId).set(mParameters, (Integer)(mZoomRatios.size()-1));
        } else if (zoom != null){
        	Zoom.instance(mCameraId).set(mParameters, zoom.get(mParameters));
        }
    }

    /**
     * Both locks follow the focus manager, which locks AE and AWB during a focus lock.
     */
    @SuppressLint("NewApi")
    private void setAutoExposureLockIfSupported() {
        if (mAeLockSupported) {
            mParameters.setAutoExposureLock(mFocusManager.getAeAwbLock());
        }
    }

    @SuppressLint("NewApi")
    private void setAutoWhiteBalanceLockIfSupported() {
        if (mAwbLockSupported) {
            mParameters.setAutoWhiteBalanceLock(mFocusManager.getAeAwbLock());
        }
    }

    /**
     * While a face is detected, focus follows the face area rather than the last touch.
     */
    @SuppressLint("NewApi")
    private void setFocusAreasIfSupported() {
        if (mFocusAreaSupported) {
            if (mHasFaceDetected) {
                mParameters.setFocusAreas(mFocusManager.getFaceFocusArea());
            } else {
                mParameters.setFocusAreas(mFocusManager.getFocusAreas());
            }
        }
    }

    @SuppressLint("NewApi")
    private void setMeteringAreasIfSupported() {
        if (mMeteringAreaSupported) {
            mParameters.setMeteringAreas(mFocusManager.getMeteringAreas());
        }
    }

    /**
     * No stored size means the default normal picture size is chosen from the device list.
     */
    protected void setPictureSize() {
    	String pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);
    	if (pictureSize == null) {
   			CameraSettings.initialNormalPictureSize(mActivity,mParameters);
    	} else {
    		PictureSize.instance(mCameraId).set(mParameters, new ResolutionSize(pictureSize));
    	}
    }

    protected void setFPS() {
    }

    /**
     * Picks the supported preview size that best fits the screen for the picture's aspect ratio,
     * then applies model overrides. The parameters are pushed and read back only if the size
     * changes; either way the preview dimensions are recorded. Example: a 4000x3000 picture asks
     * for a 1.333 preview.
     */
    protected void setPreviewSize() {
        ResolutionSize size = PictureSize.instance(mCameraId).get(mParameters);
        if (size == null) {
            return;
        }
        mPictureWidth = size.width;
        mPictureHeight = size.height;

        // Set a preview size that is closest to the viewfinder height and has the right aspect ratio.
        List<ResolutionSize> sizes = PreviewSize.instance(mCameraId).getSupported(mParameters);
        ResolutionSize optimalSize = UiUtils.getOptimalPreviewSize(mActivity,sizes, (double) size.width / size.height);
        // For one model a 4224x3000 picture gets a fixed 1280x960 preview.
        if(Models.isLaJiaoPepper() && mPictureWidth == 4224 && mPictureHeight==3000 )
	    {
	
	       optimalSize = new ResolutionSize (1280, 960);
	    }
        // Fixed preview pairs for one model and one other, chosen by exact picture size.
        if ("KFTT".equals(Models.getModel()) && getId() != MODULE_SCENERY) {
            if (mPictureWidth == 160 && mPictureHeight == 120) {
                optimalSize = new ResolutionSize(176, 144);
            } else if (mPictureWidth == 320 && mPictureHeight == 240) {
                optimalSize = new ResolutionSize(720, 480);
            } else if (mPictureWidth == 640 && mPictureHeight == 480) {
                optimalSize = new ResolutionSize(720, 480);
            } else if (mPictureWidth == 1024 && mPictureHeight == 768) {
                optimalSize = new ResolutionSize(1280, 720);
            }
        }
        if ("SH_06E".equals(Models.getModel())) {
            if (mPictureWidth == 1920 && mPictureHeight == 1080) {
                optimalSize = new ResolutionSize(1280, 720);
            } else if (mPictureWidth == 1440 && mPictureHeight == 1080) {
                optimalSize = new ResolutionSize(960, 720);
            } else if (mPictureWidth == 3840 && mPictureHeight == 2160) {
                optimalSize = new ResolutionSize(1280, 720);
            }
        }
        ResolutionSize original = PreviewSize.instance(mCameraId).get(mParameters);
        if (optimalSize != null && original != null && mCameraDevice!= null) {
            if (original.width != optimalSize.width || original.height != optimalSize.height) {
                mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
                mPreviewWidth = optimalSize.width;
                mPreviewHeight = optimalSize.height;
                mCameraDevice.setParameters(mParameters);
                Camera.Parameters param = mCameraDevice.getParameters();
                if (param != null) {
                    mParameters = param;
                } else {
                     LogUtils.error(TAG, "Get null Parameters");
                }
            } else {
                mPreviewWidth = original.width;
                mPreviewHeight = original.height;
            }
            LogUtils.debug(TAG, "Preview size is " + optimalSize.width + "x" + optimalSize.height);
        }
    }

    /**
     * Subclasses return true to have storeImage write GPS tags into saved files.
     */
    protected boolean needAddGpsInfo() {
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
           int height) {
        LogUtils.debug(TAG, "surfaceChanged:%s, %dx%d", holder, width, height);
    }

    /**
     * Opens mPreviewLock so a startup thread waiting for the surface continues. If the camera is
     * already open and no startup is running, the surface is attached here and a stopped preview
     * restarted.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.debug(TAG, "surfaceCreated: " + holder);
        mCameraSurfaceHolder = holder;
        mPreviewLock.open();
        if (mCameraDevice != null && mCameraStartUpThread == null) {
            mCameraDevice.setPreviewDisplayAsync(holder);
            if (mCameraState == PREVIEW_STOPPED) {
                setupPreview();
            }
        }
    }

    /**
     * Cleared so later starts know no surface exists and block in the startup thread until one
     * does.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.debug(TAG, "surfaceDestroyed: " + holder);
        mCameraSurfaceHolder = null;
    }

    /**
     * Cancels any pending CLEAR_SCREEN_DELAY so it cannot clear the flag just set, then lets the
     * screen turn off SCREEN_DELAY later, unless a video is recording.
     */
    protected void keepScreenOnAwhile() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!mMediaRecorderRecording) {
            mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
        }
    }

    /**
     * Clears the flag at once and drops the delayed clear so it cannot fire later.
     */
    protected void resetScreenOn() {
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * US locale keeps the digits ASCII whatever the device language.
     */
    protected String createName(long dateTaken) {
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                mActivity.getString(R.string.image_file_name_format), Locale.US);
        return dateFormat.format(date);
    }

    /**
     * Recomputes the display rotation and the camera display orientation and pushes them to the
     * face view, focus manager and zoom renderer.
     */
    private void setDisplayOrientation() {
        mDisplayRotation = Utils.getDisplayRotation(mActivity);
        mCameraDisplayOrientation = Utils.getPreviewDisplayOrientation(mActivity, mCameraId);
        if (mFaceView != null) {
            mFaceView.setDisplayOrientation(mCameraDisplayOrientation);
        }
        if (mFocusManager != null) {
            mFocusManager.setDisplayOrientation(mCameraDisplayOrientation);
        }
        if (mZoomRenderer != null) {
            mZoomRenderer.setRotation(mOrientationCompensation);
        }
    }

    /**
     * Gestures are off in every state but IDLE, and stay off in IDLE while a countdown runs, so
     * the preview cannot be zoomed or tapped mid-capture.
     */
    protected void setCameraState(int state) {
        LogUtils.debug(TAG, "setCameraState : " + state);
        mCameraState = state;
        switch (state) {
            case PREVIEW_STOPPED:
            case SNAPSHOT_IN_PROGRESS:
            case SWITCHING_CAMERA:
            case FOCUSING:
            if (mGestures != null) {
                mGestures.setEnabled(false);
            }
                break;
            case IDLE:
            if (mGestures != null && !mDelayCapture.isDelayCapturing()) {
                mGestures.setEnabled(true);
            }
            break;
        }
    }

    /**
     * Runs on the startup thread; an existing manager is reused across camera switches with new
     * mirroring and parameters, so its listeners stay attached.
     */
    private void initializeFocusManager() {
        mRenderOverlay = (RenderOverlay) mRootView.findViewById(R.id.render_overlay);
        boolean mirror = CameraHolder.instance().isFrontCamera(mCameraId);
        if (mFocusManager != null) {
            mFocusManager.removeMessages();
            mFocusManager.setMirror(mirror);
            mFocusManager.setParameters(mInitialParams);
        } else {
            String[] defaultFocusModes = mActivity.getResources().getStringArray(
                    R.array.pref_camera_focusmode_default_array);
            mFocusManager = new FocusOverlayManager(mPreferences, defaultFocusModes,
                    mInitialParams, this, mirror,
                    mActivity.getMainLooper());
        }
        mFocusManager.setCameraId(mCameraId);
    }

    /**
     * Reads fresh parameters from the device, which later become mInitialParams for preferences
     * and the focus manager.
     */
    protected void initializeCapabilities() {
        mInitialParams = mCameraDevice.getParameters();
        mFocusAreaSupported = CameraUtils.isFocusAreaSupported(mInitialParams, mCameraId);
        mMeteringAreaSupported = CameraUtils.isMeteringAreaSupported(mInitialParams, mCameraId);
        mAeLockSupported = CameraUtils.isAutoExposureLockSupported(mInitialParams, mCameraId);
        mAwbLockSupported = CameraUtils.isAutoWhiteBalanceLockSupported(mInitialParams);
    }

    /**
     * Requires an idle camera and storage above the 50000000 threshold.
     */
    protected boolean canTakePicture() {
        return isCameraIdle() && (mActivity.getStorageSpace() > 50000000L);
    }

    /**
     * IDLE always counts; otherwise the focus manager's completed focus counts too, unless a
     * switch or snapshot is under way.
     */
    protected boolean isCameraIdle() {
    	return mCameraState == IDLE
    			|| (mFocusManager != null
    					&& mFocusManager.isFocusCompleted()
    					&& mCameraState != SWITCHING_CAMERA
    					&& mCameraState != SNAPSHOT_IN_PROGRESS);
    }

    /**
     * Builds the zoom renderer for the current camera; an out-of-range index shows ratio 0 instead
     * of clamping. Unsupported zoom resets the renderer.
     */
    private void initializeZoom() {
        zoom = Zoom.instance(mCameraId);
        if (mParameters == null || mZoomRenderer == null) {
            return;
        }
        if (!zoom.isSupported(mParameters)) {
            mZoomRenderer.resetZoomValue();
            return;
        }
        int zoomMax = zoom.getMax(mParameters);
        mZoomRatios = zoom.getSupported(mParameters);
        if (mZoomRenderer != null) {
            mZoomRenderer.setZoomMax(zoomMax);
            mZoomRenderer.setZoom(zoom.get(mParameters));
            if (mZoomRatios != null && mZoomRatios.size() > 0) {
                int index = zoom.get(mParameters);
                if (index >= mZoomRatios.size() || index < 0) {
                    index = 0;
                }
                mZoomRenderer.setZoomValue(mZoomRatios.get(index));
            }
            mZoomRenderer.setOnZoomChangeListener(new ZoomRenderer.OnZoomChangedListener() {
                @Override
                public void onZoomStart() {
                    if (mFocusRenderer != null) {
                        mFocusRenderer.setBlockFocus(true);
                    }
                }

                @Override
                public void onZoomEnd() {
                    if (mFocusRenderer != null) {
                        mFocusRenderer.setBlockFocus(false);
                    }
                }

                @Override
                public void onZoomValueChanged(int index) {
                    if (mPaused || mParameters == null || mCameraDevice == null || mZoomValue == index) {
                        return;
                    }
                    mZoomValue = index;
                    Zoom.instance(mCameraId).set(mParameters, (Integer) mZoomValue);
                    mCameraDevice.setParametersAsync(mParameters);
                    if (mZoomRenderer != null) {
                        int value = -1;
                        if (mZoomRatios != null) {
                            Camera.Parameters p = mCameraDevice.getParameters();
                            int zoomValue = Zoom.instance(mCameraId).get(p);
                            if (zoomValue >= mZoomRatios.size()) {
                                zoomValue = mZoomRatios.size() - 1;
                            }
                            value = mZoomRatios.get(zoomValue);
                        }
                        mZoomRenderer.setZoomValue(value);
                    }
                }
            });
        }
    }

    /**
     * Runs once per module instance; later resumes go through initializeSecondTime.
     */
    protected void initializeFirstTime() {
        if (mFirstTimeInitialized) {
            return;
        }
        mImageSaver = new ImageSaver();
        mImageNamer = new ImageNamer();
        mFirstTimeInitialized = true;
    }

    /**
     * New saver threads are needed because pause finished and dropped the old ones.
     */
    protected void initializeSecondTime() {
        mImageSaver = new ImageSaver();
        mImageNamer = new ImageNamer();
        initializeZoom();
    }

    /**
     * Runs on the handler after CAMERA_OPEN_DONE. Renderers and gestures are created once;
     * preferences load before the overlay, aspect ratio, zoom and UI use them; the sensor-driven
     * refocus is off whenever continuous focus is available.
     */
    protected void initializeAfterCameraOpen() {
        if (mFocusRenderer == null) {
            mFocusRenderer = new FocusRenderer(mActivity);
        }
        if (mZoomRenderer == null) {
            mZoomRenderer = new ZoomRenderer(mActivity);
            mZoomRenderer.setRotation(mOrientationCompensation);
        }
        if (mGridRenderer == null) {
            mGridRenderer = new GridRenderer(mActivity);
            mGridRenderer.setMode(mGridlineType);
        }
        if (mGestures == null) {
            mGestures = new PreviewGestures(mActivity, this, mZoomRenderer);
            mGestures.setZoomType(mZoomType);
        }
        loadCameraPreferences();
        initializeRenderOverlay();
        mFocusManager.setPreviewSize(mPreviewFrameLayout.getWidth(), mPreviewFrameLayout.getHeight());
        setPreviewFrameLayoutAspectRatio();
        initializeZoom();
        updatePreferenceUI();
        setDynamicFocusSettingIfNeeded();
        if (mAutoFocusListener == null) {
            mAutoFocusListener = new AutoFocusListener(mFocusManager);
        }
        mSensorManager.setAutoFocusListener(mAutoFocusListener);
        mAutoFocusListener.setListener(new AutoFocusListerner());
        if (canContinueFocus()) {
            mAutoFocusListener.setDynamicFocus(false);
        } else {
            mAutoFocusListener.setDynamicFocus(mDynamicFocus);
        }
    }

    /**
     * Adds the focus, zoom and grid renderers to the overlay and resets the gesture touch
     * receivers so they match the current views.
     */
    private void initializeRenderOverlay() {
        if (mRenderOverlay == null) {
            mRenderOverlay = (RenderOverlay) mRootView.findViewById(R.id.render_overlay);
        }
        if (mFocusRenderer != null) {
            mRenderOverlay.addRenderer(mFocusRenderer);
            mFocusManager.setFocusRenderer(mFocusRenderer);
        }
        if (mZoomRenderer != null) {
            mRenderOverlay.addRenderer(mZoomRenderer);
        }
        if (mGridRenderer != null) {
            mRenderOverlay.addRenderer(mGridRenderer);
        }
        if (mGestures != null) {
            mGestures.clearTouchReceivers();
            mGestures.setRenderOverlay(mRenderOverlay);
            addTouchReceivers(mGestures);
        }
        mRenderOverlay.requestLayout();
    }

    /**
     * Only entries that differ from their default are rewritten, with one commit at the end.
     */
    private void resetCameraDefaults() {
        String[][] defaults = {
                {"pref_camera_exposure_key", "0"},
                {"pref_camera_scenemode_key", SceneMode.instance(mCameraId).getDefault(null)},
                {"pref_camera_coloreffect_key", ColorEffect.instance(mCameraId).getDefault(null)},
                {"pref_camera_whitebalance_key", WhiteBalance.instance(mCameraId).getDefault(null)}
        };
        SharedPreferences.Editor editor = mPreferences.edit();
        for (int i = 0; i < defaults.length; i++) {
            String value = mPreferences.getString(defaults[i][0], defaults[i][1]);
            if (!defaults[i][1].equals(value)) {
                editor.putString(defaults[i][0], defaults[i][1]);
            }
        }
        editor.commit();
    }

    /**
     * Writes only when the stored exposure is not already "0".
     */
    private void resetExposureDefault() {
        if (!mPreferences.getString("pref_camera_exposure_key", "0").equals("0")) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("pref_camera_exposure_key", "0");
            editor.commit();
        }
    }

    /**
     * Loads the preferences first if missing, then refreshes flash icon, preview aspect ratio, top
     * settings and remaining count.
     */
    protected void updatePreferenceUI() {
        if (mPreferenceGroup == null) {
            loadCameraPreferences();
        }
        updateFlashUI();
        setPreviewFrameLayoutAspectRatio();
        updateTopSettingsUI();
        updateRemainingPicNum(true);
    }

    /**
     * Example: a 1280x720 preview gives 1.778, or 0.5625 when the camera needs the sides swapped.
     */
    protected void setPreviewFrameLayoutAspectRatio() {
        ResolutionSize size = PreviewSize.instance(mCameraId).get(mParameters);
        if (mPreviewFrameLayout != null && size != null) {
            if (Utils.calcNeedRevert(mCameraId)) {
                mPreviewFrameLayout.setAspectRatio((double) size.height / size.width);
            } else {
                mPreviewFrameLayout.setAspectRatio((double) size.width / size.height);
            }
        }
    }

    /**
     * One queued picture with everything storeImage needs to write it.
     */
    protected static class SaveRequest {
        byte[] data;
        Uri uri;
        long dateTaken;
        int orientation;
        String title;
        Location loc;
        int width;
		int height;
    }

    /**
     * Writes pictures on its own thread, started by the constructor, using its own monitor as a
     * bounded queue. addImage blocks when QUEUE_LIMIT (3) requests are pending, and a request
     * leaves the queue only after storeImage returns, so waitDone also waits for the write in
     * progress.
     */
    class ImageSaver extends Thread {
        protected static final int QUEUE_LIMIT = 3;

        protected ArrayList<SaveRequest> mQueue;
        protected boolean mStop;

        public ImageSaver() {
            mQueue = new ArrayList<SaveRequest>();
            start();
        }

        /**
         * The Location is copied so later GPS updates do not change a queued request.
         */
        public void addImage(final byte[] data, Uri uri, long dateTaken, String title,
                Location loc, int width, int height, int orientation) {
            SaveRequest r = new SaveRequest();
            r.data = data;
            r.uri = uri;
            r.dateTaken = dateTaken;
            r.title = title;
            r.loc = (loc == null) ? null : new Location(loc);
            r.width = width;
            r.height = height;
            r.orientation = orientation;
            synchronized (this) {
                while (mQueue.size() >= QUEUE_LIMIT) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                }
                mQueue.add(r);
                notifyAll(); // Tell saver that it is been queued
            }
        }

        @Override
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    // notifyAll on empty wakes waitDone; mStop is only checked when empty, so
                    // queued pictures are always written before the thread ends.
                    if (mQueue.isEmpty()) {
                        notifyAll(); // notify that all request has been completed
                        if (mStop) {
                            break;
                        }
                        try {
                            wait();
                        } catch (InterruptedException ex) {
                        	// ignore.
                        }
                        continue;
                    }
                    r = mQueue.get(0);
                }
                if (r != null) {
                    storeImage(r.data, r.uri, r.dateTaken,
                            r.title, r.loc, r.width, r.height, r.orientation);
                }
                synchronized (this) {
                    mQueue.remove(0);
                    notifyAll(); // the main thread may wait in addImage
                }
            }
        }

        public void waitDone() {
            synchronized (this) {
                while (!mQueue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    	// ignore.
                    }
                }
            }
        }

        /**
         * Drains the queue, then sets the stop flag and joins, so the thread has exited when this
         * returns.
         */
        public void finish() {
            waitDone();
            synchronized (this) {
                mStop = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException ex) {
            	// ignore.
            }
        }

        /**
         * The thumbnail is made from the original JPEG before any rewrite. Then one model gets its
         * orientation rewritten, the timestamp is drawn in if enabled, and the file is written; on
         * success it is broadcast and EXIF tags filled. postCapture runs even when the write
         * failed.
         */
        protected void storeImage(final byte[] data, Uri uri, long dateTaken,
                String title, Location loc, int width, int height, int orientation) {

            if (mThumbController != null) {
                mNeedThumbnailAnim = true;
                mHandler.obtainMessage(UPDATE_THUMBNAIL, Pair.create(uri, createThumbnail(data, orientation))).sendToTarget();
            }
            byte[] curData=data;
            if ("ZTE_T_U880".equals(Models.getModel())) {
            	curData=ImageProcessJni.SetJpegOrientation(data,orientation);
            }
            if (isTimeStampOn()) {
				String strDateTime = createTimeStamp(dateTaken);
				curData = ImageProcessJni.ImageTimeStamp(curData, curData.length, strDateTime);
            }

            boolean ok = StorageUtils.updateImage(mContentResolver, uri, title, dateTaken, loc, orientation,
                curData, width, height);
            String filePath = StorageUtils.generateFilepath(title);
            if (ok) {
                // broadcast
                UiUtils.broadcastNewPicture(mActivity, uri);
                // GPS tags are written only when latitude or longitude is non-zero.
                if (needAddGpsInfo() && mLocation != null) {
                    double latitude = mLocation.getLatitude();
                    double longitude = mLocation.getLongitude();
                    boolean bLatLon = (latitude != 0 || longitude != 0);
                    if (bLatLon) {
                        try {
                            ExifInterface exif = new ExifInterface(filePath);
                            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                                       ConvertGPS.convertToText(latitude));
                            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                                       ConvertGPS.convertToText(longitude));
                            exif.saveAttributes();
                        } catch (IOException ex) {
                            // ignore.
                        }
                    }
                }
            	// Empty or blank EXIF make and model are filled from android.os.Build.
            	try {
                    ExifInterface exif = new ExifInterface(filePath);
                    String exifMake = exif.getAttribute(ExifInterface.TAG_MAKE);
                    if(TextUtils.isEmpty(exifMake)  || exifMake.trim().length() == 0) {
                        exif.setAttribute(ExifInterface.TAG_MAKE, android.os.Build.MANUFACTURER);
                    }
                    String exifModel = exif.getAttribute(ExifInterface.TAG_MODEL);
                    if(TextUtils.isEmpty(exifModel) || exifModel.trim().length() == 0) {
                        exif.setAttribute(ExifInterface.TAG_MODEL, android.os.Build.MODEL);
                    }
                    exif.saveAttributes();
                } catch (IOException ex) {
                // ignore.
                }					
				// Counted on the saver thread but checked on the handler thread; after the fifth
				// save the count passes 4, the dialog shows and counting restarts.
				if (Build.isDocomo()) {
					//show data collection of docomo
					mCaptureCount++;
					mHandler.post(new Runnable() { 
							@Override 
							public void run() { 
								if(mCaptureCount > 4){
								    mCaptureCount = 0;
								    DialogUtils.showDialog(mActivity, true);
                                }
							}
				       });					
					
				}
				if (Build.isKDDI()) {
					//show RateDialog
						mRatePictureCount++;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								RateDialogUtils rateDialogUtils = new RateDialogUtils(mActivity);
								rateDialogUtils.showDialog(mRatePictureCount);
							}
						});
					
				}
                // The remaining count updates on the handler thread because views cannot be
                // touched from here.
                mHandler.sendEmptyMessage(UPDATE_REMAINING_NUM);
            }
            // The path handed to postCapture is the image directory plus the title plus ".jpg".
            postCapture(uri, StorageUtils.getImageDirectory() + "/" + title + ".jpg", orientation,
                    width, height);
    		   // One model gets EXIF make and model forced whatever was there.
    		   if ("ZTE_V987".equals(Models.getModel())) {
    			   try {
                        ExifInterface exif = new ExifInterface(StorageUtils.generateFilepath(title));
                        exif.setAttribute(ExifInterface.TAG_MAKE, android.os.Build.MANUFACTURER);
                        exif.setAttribute(ExifInterface.TAG_MODEL, android.os.Build.MODEL);
                        exif.saveAttributes();
    			   } catch (IOException e) {
                   // ignore.
                	   }

    		   }
        }

        /**
         * Decodes a small bitmap and rotates it by the saved orientation so the thumbnail appears
         * upright.
         */
        private Bitmap createThumbnail(byte[] data, int orientation) {
            Bitmap tempThumbnail = BitmapUtils.makeBitmap(data, 16 * 1024);
            tempThumbnail = Utils.rotate(tempThumbnail, orientation);
            return tempThumbnail;
        }
    }

    /**
     * Creates the image entry for the next picture on its own thread while the camera is still
     * capturing. A single pending request is kept; getUri blocks until it is served, and an entry
     * that was prepared but never taken is deleted by cleanOldUri.
     */
    static class ImageNamer extends Thread {
        protected boolean mRequestPending;
        protected ContentResolver mResolver;
        protected long mDateTaken;
        protected int mWidth, mHeight;
        protected boolean mStop;
        protected String mTitle;
        protected Uri mUri;

        public ImageNamer() {
            start();
        }

        /**
         * Example: 4000x3000 with rotation 90 or 270 is stored as 3000x4000; 0 and 180 keep the
         * order.
         */
        public synchronized void prepareUri(
                ContentResolver resolver, long dateTaken, int width, int height, int rotation) {
            if (0 != (rotation % 180)) {
                int tmp = width;
                width = height;
                height = tmp;
            }
            mRequestPending = true;
            mResolver = resolver;
            mDateTaken = dateTaken;
            mWidth = width;
            mHeight = height;
            notifyAll();
        }

        /**
         * Waits until the pending request is served, then hands the Uri over and clears it so
         * cleanOldUri cannot delete a Uri in use.
         */
        public synchronized Uri getUri() {
            while (mRequestPending) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // ignore.
                }
            }
            Uri uri = mUri;
            mUri = null;
            return uri;
        }

        public synchronized String getTitle() {
            return mTitle;
        }

        public long getDateTaken() {
            return mDateTaken;
        }

        /**
         * Holds the monitor except while waiting, so prepareUri and getUri wait while an entry is
         * being created.
         */
        @Override
        public synchronized void run() {
            while (true) {
                if (mStop) break;
                if (!mRequestPending) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore.
                    }
                    continue;
                }
                // A Uri prepared earlier but never taken is deleted before a new one is made.
                cleanOldUri();
                generateUri();
                mRequestPending = false;
                notifyAll();
            }
            // On stop, an untaken entry is deleted so no empty image is left behind.
            cleanOldUri();
        }

        public synchronized void finish() {
            mStop = true;
            notifyAll();
        }

        protected void generateUri() {
            mTitle = StorageUtils.createJpegName(mDateTaken);
            mUri = StorageUtils.newImage(mResolver, mTitle, mDateTaken, mWidth, mHeight);
        }

        protected void cleanOldUri() {
            if (mUri == null) return;
            StorageUtils.deleteImage(mResolver, mUri);
            mUri = null;
        }
    }

    /**
     * The JPEG path: tell QCamera the picture arrived, restore preview and save, clear the capture
     * flag, end any countdown and refresh the focus UI.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(final byte [] jpegData, final Camera camera) {
            QCamera.instance().onPictureReceived();
            handlePictureData(jpegData);
	    	mIsCapturing = false;
	    	if ((mDelayCapture != null) && (mDelayCapture.isDelayCapturing())) {
	    	    mDelayCapture.setDelayCapture(false);
	    	}
            mFocusManager.updateFocusUI();
        }
    }

    private final class RawPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] rawData, Camera camera) {

        }
    }

    private final class PostViewPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] data, Camera camera) {
            // Not implemented.
        }
    }

    /**
     * Passed to takePicture only when the shutter sound is not muted.
     */
    private final class ShutterCallback implements Camera.ShutterCallback {
        public void onShutter() {
			    mShutterSound.playNormal();
        }
    }

    /**
     * Sets IDLE right away, then lets the focus manager react on the handler thread with whether
     * the shutter is still held.
     */
    private final class AutoFocusCallback implements Camera.AutoFocusCallback {

        public void onAutoFocus(final boolean focused, Camera camera) {
            if (mPaused) return;
            setCameraState(IDLE);
            mHandler.post(new Runnable() {
                public void run() {
                    mFocusManager.onAutoFocus(focused, mShutterButton.isPressed());
                }
            });
        }
    }

    /**
     * Opens the camera and starts the preview off the UI thread; mCancelled is checked between
     * steps so pause or a new switch can stop it early.
     */
    protected class CameraStartUpThread extends Thread {
        protected volatile boolean mCancelled;

        public void cancel() {
            mCancelled = true;
            // Releases a wait for a surface that may never come.
            mPreviewLock.open();
        }

        @Override
        public void run() {
            try {
                if (mCancelled) return;

				// A null result leaves any previously set device in place.
				CameraManager.CameraProxy temp = CameraUtils.openCamera(mActivity, mCameraId);
				if (temp != null) {
					mCameraDevice = temp;
				}

				if (mCameraDevice != null) {
                    mParameters = mCameraDevice.getParameters();
                    QCamera.instance().initialize(mCameraDevice);
                    initializeCapabilities();
                    initializeFocusManager();
                    if (mCancelled) return;
                    mHandler.sendEmptyMessage(CAMERA_OPEN_DONE);
                    if (mCancelled) return;
                	// The preview needs a surface. Until surfaceCreated or cancel opens mPreviewLock,
                	// this thread blocks here.
                	if (mCameraSurfaceHolder == null) {
                          mPreviewLock.block();
					}
                    if (mCancelled) return;
                    startPreview();
                    mOnResumeTime = SystemClock.uptimeMillis();
                    mHandler.sendEmptyMessage(CHECK_DISPLAY_ROTATION);
                }
            } catch (CameraHardwareException e) {
                // Open failures are reported to the handler, which finishes the activity with an
                // error.
                mHandler.sendEmptyMessage(OPEN_CAMERA_FAIL);
            } catch (CameraDisabledException e) {
                mHandler.sendEmptyMessage(CAMERA_DISABLED);
            }
        }
    }

    /**
     * Looks up the newest video for the video modules and the newest image otherwise; a hit is
     * posted as UPDATE_THUMBNAIL without animation, a miss clears the controller and shows the
     * placeholder.
     */
    class CameraThumbnailThread extends Thread {

        @Override
        public void run() {
            BaseImage baseImage = null;
            if (mModuleId == MODULE_VIDEO || mModuleId == MODULE_QCAM_VIV) {
            	baseImage = mImageManager.getLastVideo(mActivity, mContentResolver, StorageUtils.getImageBucketId());
            } else {
            	baseImage = mImageManager.getLastImage(mActivity, mContentResolver, StorageUtils.getImageBucketId());
            }
            if (baseImage != null && baseImage.getUri() != null && baseImage.getBitmap() != null) {
                mNeedThumbnailAnim = false;
            	mHandler.obtainMessage(UPDATE_THUMBNAIL, Pair.create(baseImage.getUri(), baseImage.getBitmap())).sendToTarget();
            } else {
                if (mThumbController != null) {
                    mThumbController.setData(null, null, false);
                }
                mHandler.sendEmptyMessage(HIDE_THUMBNAIL_IMAGE);
            }
        }
    }

    /**
     * Animates only when storeImage set mNeedThumbnailAnim for a fresh capture.
     */
    protected void setLastPictureThumb(Uri uri, Bitmap bitmap) {
        if(mThumbController != null) {
            mThumbController.setData(uri, bitmap, mNeedThumbnailAnim);
		}

	}

    /**
     * Flash is shown only for a back camera offering more than one flash mode; the switch button
     * only with more than one camera.
     */
    protected void updateTopSettingsIcon() {
        boolean showFlash, showSwitchCamera;
        // if front camera, flash shouldn't be displayed
        if (!CameraHolder.instance().isFrontCamera(mCameraId)
                && FlashMode.instance(mCameraId).getSupported(mParameters) != null
                && FlashMode.instance(mCameraId).getSupported(mParameters).size() > 1) {
            showFlash = true;
        } else {
            showFlash = false;
        }
        showSwitchCamera = CameraHolder.instance().getNumberOfCameras() > 1;
        mActivity.updateTopSettingsIcon(showFlash, showSwitchCamera);
    }
    /**
     * An icon id of -1 means the preference has no icon, so the flash button is left alone.
     */
    protected void updateFlashUI() {
        if (mPreferenceGroup == null) return;
        IconListPreference flashPref = (IconListPreference)mPreferenceGroup.findPreference("pref_camera_flashmode_key");
        if (flashPref != null) {
            int iconId = flashPref.getIcon();
            if (iconId != -1) {
                mActivity.updateFlashIcon(iconId);
            }
        }
    }

    /**
     * Registers this module as the arc listener and binds each dial ring to the preference with
     * the same key.
     */
    protected void updateTopSettingsUI() {
        updateTopSettingsIcon();
        mActivity.mXArcSeekBar.setOnChangedSelectListener(this);
        // update arc settings
        for (ArcWrapper w : mActivity.getArcWrappers()) {
            if (w != null && mPreferenceGroup != null) {
                w.setPreference((IconListPreference)mPreferenceGroup.findPreference(w.getKey()));
            }
        }
    }

    /**
     * The arc dial's rings. A ring stores its choice in its preference before it calls this, and
     * that write reaches onSharedPreferenceChanged, which applies it to the camera (picture size
     * on release); nothing is left to do here.
     */
    @Override
    public void onChanged(ArcWrapper item, boolean needDisapperText, boolean needDisappear, ArcWrapper item2) {
    }

    /**
     * Rebuilds the arc dial from the current preference values.
     */
    @Override
    public void refresh() {
        mActivity.initArcTopSettings();
    }

    /** A touch outside the rings closes the dial. */
    @Override
    public void onOutArcs(int index) {
        isArcSetting = false;
        mActivity.hideArcTopSettings(true);
    }

    /** The dial's reset button: scene, exposure, colour effect and white balance to defaults. */
    @Override
    public void onResetListen() {
        resetCameraDefaults();
        refresh();
    }

    /**
     * The camera id key is skipped because onClickSwitchCamera writes it and then switches itself.
     * && binds tighter than ||, so a restart is flagged when the stored picture size differs from
     * the current one, or the video frame size differs from mVideoSize; for example "1920x1080"
     * against a 4000x3000 picture restarts.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        LogUtils.debug(TAG, "changed: %s", key);
        if ("pref_camera_id_key".equals(key)) {
            // switch camera
            return;
        } else if ("pref_camera_picturesize_key".equals(key) &&
        		!prefs.getString(key, "").equals(new ResolutionSize(mParameters.getPictureSize()).toString())
                || "pref_video_framesize_key".equals(key)
                && null != mVideoSize
                && !mVideoSize.equals(prefs.getString(key, ""))) {
            mNeedRestartPreview = true;
            mNeedReChangeZoom = true;
        }
        // Conflicts are resolved first so the deferred update reads the final preference values.
        resolveConflicts(key);

        setCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
    }
    /**
     * A non-default scene resets white balance, colour, flash, contrast, saturation, focus, ISO,
     * exposure and video flash; a non-default value of any of those resets the scene, and some
     * also reset white balance or colour. Monitoring is off during the writes so they do not
     * re-enter onSharedPreferenceChanged, and the preference objects are reloaded afterwards.
     */
    protected void resolveConflicts(String key) {
        try {
            mPreferences.setMonitorChanges(false);
            String sceneDefault = SceneMode.instance(mCameraId).getDefault(mParameters);
            String wbDefault = WhiteBalance.instance(mCameraId).getDefault(mParameters);
            String colorDefault = ColorEffect.instance(mCameraId).getDefault(mParameters);
            String flashDefault = getDefaultFlashMode();
            String contrastDefault = getAverageValue("contrast");
            String saturationDefault = getAverageValue("saturation");
            String focusModeDefault = FocusMode.instance(mCameraId).getDefault(mParameters);	
            if (mDynamicFocus && canContinueFocus()) {
                focusModeDefault = FocusMode.instance(mCameraId).getContinueFocusMode();
            }
            SharedPreferences.Editor editor = mPreferences.edit();
            if ("pref_camera_scenemode_key".equals(key)) {
                if (!sceneDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_whitebalance_key", wbDefault);
                    editor.putString("pref_camera_coloreffect_key", colorDefault);
                    editor.putString("pref_camera_flashmode_key", flashDefault);
                    editor.putString("pref_camera_contrast_key", contrastDefault);
                    editor.putString("pref_camera_saturation_key", saturationDefault);   
                    editor.putString("pref_camera_focusmode_key", focusModeDefault);
                    editor.putString("pref_camera_iso_key", "auto");
                    editor.putString("pref_camera_exposure_key", "0");
                    editor.putString("pref_camera_video_flashmode_key", "off");
                }
            } else if ("pref_camera_whitebalance_key".equals(key)) {
                if (!wbDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneDefault);
                    editor.putString("pref_camera_coloreffect_key", colorDefault);
                    editor.putString("pref_camera_saturation_key", saturationDefault);
                }
            } else if ("pref_camera_coloreffect_key".equals(key)) {
                if (!colorDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneDefault);
                    editor.putString("pref_camera_whitebalance_key", wbDefault);
                }
            } else if ("pref_camera_flashmode_key".equals(key)) {
                if (!flashDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneDefault);
                }
            } else if ("pref_camera_contrast_key".equals(key)) {
                if (contrastDefault != null && !contrastDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneDefault);
                }
            }else if ("pref_camera_saturation_key".equals(key)) {
                if (saturationDefault != null && !saturationDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneDefault);  
                    editor.putString("pref_camera_whitebalance_key", wbDefault);             
                }
            } else if ("pref_camera_focusmode_key".equals(key)) {
                if (!focusModeDefault.equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneDefault);
                }
            } else if ("pref_camera_iso_key".equals(key)) {
                if(!"auto".equals(mPreferences.getString(key, null))) {
                    editor.putString("pref_camera_scenemode_key", sceneDefault);
                }
            }else if("pref_camera_exposure_key".equals(key)){
    				if(!"0".equals(mPreferences.getString(key, null))){
    				editor.putString("pref_camera_scenemode_key", sceneDefault);
    				}	
   			}else if("pref_camera_video_flashmode_key".equals(key)){
              if(!"off".equals(mPreferences.getString(key, null))){
    				editor.putString("pref_camera_scenemode_key", sceneDefault);
    				}	   			
   			}
    			   			 
            editor.commit();
            reloadIfNotNull("pref_camera_scenemode_key", "pref_camera_whitebalance_key", "pref_camera_coloreffect_key", 
                    "pref_camera_flashmode_key", "pref_camera_contrast_key", "pref_camera_saturation_key", "pref_camera_focusmode_key", "pref_camera_iso_key","pref_camera_exposure_key","pref_camera_video_flashmode_key");
        } finally {
            mPreferences.setMonitorChanges(true);
        }
    }
    
   /**
    * Midpoint of the device's min and max. Example: 0 and 10 give "5", -2 and 2 give "0"; when max
    * is not above min it returns null.
    */
   private String getAverageValue(String paramName) {
        int min = CameraSettings.getParameterInt(mParameters, paramName, "min");
        int max = CameraSettings.getParameterInt(mParameters, paramName, "max");
        if (max > min) {
            return String.valueOf((max + min) / 2);
        }
        return null;
    }

    /**
     * Makes the in-memory preference objects pick up values written straight to storage.
     */
    private void reloadIfNotNull(String ... pref) {
        if (mPreferenceGroup != null) {
            for (String k : pref) {
                ListPreference lp = mPreferenceGroup.findPreference(k);
                if (lp != null) {
                    lp.reloadValue();                    
                }
            }
        }
    }

    /**
     * Dispatches the top-bar clicks: advanced settings, camera switch (once per 1000 ms), and the
     * flash button.
     */
    @Override
	public void onViewClick(int viewid) {
		if (viewid == R.id.btn_advance_settings
				 || viewid == R.id.btn_advance_settings_layout) {
		    StatApi.CY_onEvent(mActivity, "Btn_chilun1");
		    onClickAdvanceSettings();
        } else if (viewid == R.id.top_switcher_button) {
            if ((System.currentTimeMillis() - mLastClickTime) >= 1000) {
            	mBooleanFirstLaunchInFilterModule = false;
            	mLastClickTime = System.currentTimeMillis();
                onClickSwitchCamera();
            }
        } else if (viewid == R.id.top_flash_button) {
        	isArcSetting = false;
        	if (flashPref != null) {
        		StatApi.CY_onEvent(mActivity, "Btn_flash");	
				// Toggles the flash list; on open the icon shows the pressed form of the stored
				// value, and the arc dial and settings list close so only one panel is visible.
				if (mFlashListView.getVisibility() == View.GONE) {
					if (mFlashPreference.getPersistValue().equals("auto")) {
						mActivity.mFlashButton.setImageResource(R.drawable.ic_top_flash_auto_pressed);
					} else if (mFlashPreference.getPersistValue().equals("on")) {
						mActivity.mFlashButton.setImageResource(R.drawable.ic_top_flash_open_pressed);
					} else if (mFlashPreference.getPersistValue().equals("off")) {
						mActivity.mFlashButton.setImageResource(R.drawable.ic_top_flash_close_pressed);
					} else {
						mActivity.mFlashButton.setImageResource(R.drawable.ic_top_flash_keep_pressed);
					}
					if (mActivity.mArcTopSettings.isShown()) {
						mActivity.hideArcTopSettings(true);
					}
					if (mSettingListView != null && (mSettingListView.getVisibility() == View.VISIBLE)) {
						mSettingListView.setVisibility(View.GONE);
					}
					showFlashMenu(flashPref,"pref_camera_flashmode_key");
				} else {
					mFlashListView.setVisibility(View.GONE);
				}
			} else {
				onClickSwitchFlashMode();
			}
        }
	}

    /**
     * Opens the gallery viewer on the last thumbnail's Uri within the image bucket; buttons are
     * disabled first so the user cannot act during the launch.
     */
    @Override
    public void viewLastPicture() {
		disableAllButton();
        String storage = "external";
        Uri uri = mThumbController.getUri();
        String bucketId = StorageUtils.getImageBucketId();
        Intent intent = new Intent();
        intent.setClass(mActivity, ViewImage.class);
        intent.putExtra("extra_image_entry", "normal");
        intent.putExtra("extra_image_bucket_id", bucketId);
        intent.putExtra("extra_image_storage", storage);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(uri);

        try {
			mActivity.startActivity(intent);			
       } catch (ActivityNotFoundException e) {
        // ignore.
       }
    }

    protected int getSettingsPreferenceXml() {
        return R.xml.camera_preferences_screen;
    }

	protected void onClickSwitchFlashMode() {
	}

    /**
     * A new adapter is made each time it opens; picking a row hides the list and stores the entry
     * value at that row.
     */
    private void initFlashMenu() {
        if (mFlashListView != null) {
            mFlashItemAdapter = new CameraFlashItemAdapter(mActivity);
            mFlashItemAdapter.setFlashPreference(mFlashPreference);
            mFlashListView.setAdapter(mFlashItemAdapter);
            mFlashListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mFlashListView.setVisibility(View.GONE);
                    mFlashPreference.setValue((String) mFlashPreference.getEntryValues()[position]);
                    mPreferenceGroup.findPreference(mFlashKey);
					StatApi.CY_onEvent(mActivity, "flash-Btn_choose");
                }
            });
            mFlashListView.setVisibility(View.VISIBLE);
        }
    }

	public void showFlashMenu(ListPreference preference, String key) {
		mFlashPreference = preference;
		mFlashKey = key;
		initFlashMenu();
	}

	/**
	 * The last row, position equal to keys.length, opens advanced settings. The touch-snap,
	 * shutter-mute and video-mute keys flip between "off" and "on"; the other keys cycle, so index
	 * 2 of 3 goes to 0. Each change then asks the activity to resume the camera.
	 */
	private void initSettingPopup(final String[] keys, final int[] titleRes) {
		if (mSettingListView != null) {
			mSettingItemAdapter = new CameraSettingItemAdapter(mActivity,
					mPreferenceGroup, keys, titleRes, mHandler);
			mSettingListView.setAdapter(mSettingItemAdapter);
			mSettingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CameraSettingItemAdapter.ViewHolder holder = (CameraSettingItemAdapter.ViewHolder) view.getTag();
					if (position == keys.length) {
						// the last item opens the advanced settings
						mHandler.sendEmptyMessage(ADVANCESETTING);
						StatApi.CY_onEvent(mActivity, "chilun1-Btn_senior");
					} else if (keys != null && (keys[position].equalsIgnoreCase("sf_pref_camera_touch_takingpicture_key") || keys[position].equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key") || keys[position].equalsIgnoreCase("pref_video_mute_key"))) {
						ListPreference listPreference = null;
						if (keys != null  && keys[position]
								.equalsIgnoreCase("sf_pref_camera_touch_takingpicture_key")) {
								listPreference = mPreferenceGroup
										.findPreference("sf_pref_camera_touch_takingpicture_key");
						}
						if(keys != null  && keys[position]
								.equalsIgnoreCase("sf_pref_camera_shuttersoundmute_key")) {
							listPreference = mPreferenceGroup
									.findPreference("sf_pref_camera_shuttersoundmute_key");
							StatApi.CY_onEvent(mActivity, "chilun1-Btn_noise");
						}
						if(keys != null  && keys[position].equalsIgnoreCase("pref_video_mute_key")) {
						   listPreference = mPreferenceGroup
                                   .findPreference("pref_video_mute_key");						 							 
						}
						 if (listPreference.getValue().equals("off")) {
								holder.checkBox.setChecked(true);
								listPreference.setValue("on");
							} else {
								holder.checkBox.setChecked(false);
								listPreference.setValue("off");
						 }	
					    if(keys != null  && keys[position].equalsIgnoreCase("pref_video_mute_key")){
                          mHandler.sendEmptyMessage(RESUME_CAMERAACT);
					    }else{
						 mHandler.sendEmptyMessage(RESUME_CAMERA);	
					    }						
					 } else {
						ListPreference listPreference = null;
						if (keys != null && keys[position].equals("sf_pref_camera_delaycapture_key")) {
							listPreference = mPreferenceGroup
									.findPreference("sf_pref_camera_delaycapture_key");
							StatApi.CY_onEvent(mActivity, "chilun1-Btn_delay");
						} 
						if (keys != null && keys[position].equals("sf_pref_camera_antivibrate_key")) {
							listPreference = mPreferenceGroup
									.findPreference("sf_pref_camera_antivibrate_key");
						} 
						if (keys != null && keys[position].equalsIgnoreCase("sf_pref_camera_splitline_key")) {
							listPreference = mPreferenceGroup
									.findPreference("sf_pref_camera_splitline_key");
							StatApi.CY_onEvent(mActivity, "chilun1-Btn_line");
						} 
						if(keys != null  && keys[position].equalsIgnoreCase("pref_camera_picsize_key")){
						    listPreference = mPreferenceGroup
                            .findPreference("pref_camera_picsize_key");
						}
						listPreference.setValueIndex((listPreference
								.getValueIndex() + 1)
								% listPreference.size());
						
					    holder.mTextParams.setText(listPreference.getEntry());
					    if(keys != null  && keys[position].equalsIgnoreCase("pref_camera_picsize_key")){
                          mHandler.sendEmptyMessage(RESUME_CAMERAACT);
					    }else{
						 mHandler.sendEmptyMessage(RESUME_CAMERA);	
					    }
					}
				}
			});
			mSettingListView.setVisibility(View.VISIBLE);
		}
	}

	public void showSettingMenu(final String[] keys, final int[] titleRes) {
		initSettingPopup(keys, titleRes);
	}
	
    /**
     * Ignored while paused, while a switch is pending or running, or while a startup thread is
     * active. The next value of the camera id preference is stored and becomes
     * mPendingSwitchCameraId.
     */
    private void onClickSwitchCamera() {
        if (mPaused
            || mPendingSwitchCameraId != -1
            || mCameraState == SWITCHING_CAMERA) {
            return;
        }
        if (mCameraStartUpThread != null) {
            return;
        }
        
        if (FOCUSING == mCameraState) {
            mFocusManager.cancelAutoFocus();
        }
        mFocusManager.clearFocusUI();
        setCameraState(SWITCHING_CAMERA);
        ListPreference preCameraId = mPreferenceGroup.findPreference("pref_camera_id_key");

        if (preCameraId != null) {
            CharSequence nextValue = Utils.cycleNext(preCameraId.getEntryValues(), preCameraId.getValueIndex());
            preCameraId.setValue(String.valueOf(nextValue));

            mPendingSwitchCameraId = Integer.parseInt(String.valueOf(nextValue));
            switchCamera();
        }
    }

    protected void onBeforeSwitchCamera() {
    }

    protected void onSwitchCameraDone(int cameraId) {
    }

    /**
     * Closes the current device and starts a new startup thread for mCameraId; CAMERA_OPEN_DONE
     * sees mPendingSwitchCameraId and completes the switch.
     */
    private void switchCamera() {
        if (mPaused) return;
        LogUtils.debug(TAG, "Start switch to camera id= %d", mPendingSwitchCameraId);
        disableAllButton();
        // disable click on tops icon
        mActivity.enabledTopIcon(false);
        onBeforeSwitchCamera();
        mCameraId = mPendingSwitchCameraId;
        mZoomValue = 0;
        closeCamera();
        collapseCameraControls();
        if (mFaceView != null) mFaceView.clear();
        if (mFocusManager != null) mFocusManager.removeMessages();
        // Local preferences are re-pointed to the new camera before the startup thread builds its
        // preference group.
        mPreferences.setLocalId(mActivity, mCameraId, getId());
        CameraSettings.upgradeLocalPreferences(mPreferences.getLocal());
		Map<String, String> tempMap = new HashMap<String, String>();
				if(mCameraId == Const.CAMERA_FRONT) {
					tempMap.put("kzipai", "1");
				} else {
					tempMap.put("kzipai", "0");
				}

		StatApi.CY_onEvent(mActivity, "Btn_zipai", tempMap);
        mCameraStartUpThread = new CameraStartUpThread();
        mCameraStartUpThread.start();
    }
    
    public void hideTopBarView() {
    	if (mFlashListView.getVisibility() ==  View.VISIBLE ){
			mFlashListView.setVisibility(View.GONE);
		}
       
        if (mSettingListView.getVisibility() == View.VISIBLE) {
			mSettingListView.setVisibility(View.GONE);
        }
    }

    // Advanced Settings
	public void onClickAdvanceSettings() {
        if ((System.currentTimeMillis() - mLastClickTime) >= 500) {
        	mActivity.mTopSettingIcon.setImageResource(R.drawable.btn_function_more_select);									 				  
            mSettingListView.setVisibility(View.GONE);
			try {
            mLastClickTime = System.currentTimeMillis();
            UCamApplication app = (UCamApplication) mActivity.getApplication();
            app.mCameraActivity = mActivity;            
			Intent intent = new Intent(mActivity, SettingsActivity.class)
                    .putExtra("extra_pref_xml", getSettingsPreferenceXml())
                    .putExtra("extra_preference_group", app.mPreferenceGroup.put(mPreferenceGroup)) 
                    .putExtra("extra_camera_module", mModuleId)
                    .putExtra("extra_init_parameters", app.mInitParameters.put(mInitialParams));
					    
			
			if (Build.LAUNCHERON.isOff()) {
				  intent.putExtra("extra_license_check", app.mLicenseCheck.put(mActivity.getLicenseCheck())); 
            	  mActivity.startActivityForResult(intent, 703709);
			} else {			
				mActivity.startActivity(intent);
			}
		} catch (Exception e) {
			LogUtils.error(TAG,"Multiple click advance button exception : " + e);
			return;
		 }
			mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.hideArcTopSettings(false);       				   
                }
            });
			
        }
    }
    
	/**
	 * Stores the preference group in the application store and returns its token.
	 */
	public long getPreferenceGroupToken() {
		UCamApplication app = (UCamApplication) mActivity.getApplication();
		return app.mPreferenceGroup.put(mPreferenceGroup);
	}
		
    /**
     * Example: with three buffers and index 2, the next buffer is index 0.
     */
    protected void addPreviewBuffer() {
        if (mCameraDevice != null && mPreviewCallBackBuffer != null) {
            mBufIndex = (mBufIndex + 1) % mPreviewCallBackBuffer.length;
            mCameraDevice.addCallbackBuffer(mPreviewCallBackBuffer[mBufIndex]);
        }
    }

    /**
     * Example: a 1280x720 NV21 preview is 921600 pixels at 12 bits, so 1382400 bytes per buffer;
     * without a preview size 800 * 480 is used. The three buffers are reallocated only when the
     * size changes.
     */
    protected void newDataBuffer() {
        int previewPixels = 800 * 480;
        ResolutionSize previewSize = PreviewSize.instance(mCameraId).get(mParameters);
        if (previewSize != null) {
            previewPixels = previewSize.width * previewSize.height;
        }
        calcYuvSize();
        int bufferSize = previewPixels * mBitPerPixels / 8;
        if (mPreviewCallBackBuffer == null
            || mPreviewCallBackBuffer[0].length != bufferSize) {
            mPreviewCallBackBuffer = new byte[][]{new byte[bufferSize], new byte[bufferSize], new byte[bufferSize]};
        }
        LogUtils.debug(TAG, "new callback Buffer " + bufferSize + " bytes.");
    }

    /**
     * ImageFormat.getBitsPerPixel returns -1 for formats it does not know, so those fall back to
     * NV21 at 12 bits; one model is forced to 14.
     */
    protected void calcYuvSize() {
        Camera.Parameters parameters = mParameters;
        if (parameters != null) {
            mPreviewFormat = parameters.getPreviewFormat();
            mBitPerPixels = ImageFormat.getBitsPerPixel(mPreviewFormat);
            if ("sp7710ga".equals(Models.getModel())) {
                mBitPerPixels = 14;
            }
            LogUtils.debug(TAG, "CameraActivity.calcYuvSize(): mPreviewFormat = " + mPreviewFormat + ", mBitPerPixels = " + mBitPerPixels);
            if (mBitPerPixels < 0) {
                mBitPerPixels = 12;
                mPreviewFormat = ImageFormat.NV21;
            }
        }
    }

    protected boolean isFrontCamera() {
        return CameraHolder.instance().isFrontCamera(mCameraId);
    }

    /**
     * The overlay is inset by the density rounded to the nearest pixel: 1.5 and 2.0 both give 2 px
     * on each side.
     */
    protected void addCaptureFlashView() {
    	int dxy = (int) (UiUtils.screenDensity() + 0.5);
        Rect surfaceviewRect = new Rect();
		if (mPreviewSurfaceView != null 
        	&& mFlashView != null) {
        	mPreviewSurfaceView.getGlobalVisibleRect(surfaceviewRect);
            surfaceviewRect.inset(dxy, dxy);
            mFlashView.setDrawRect(surfaceviewRect);
            mFlashView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Runs from postCapture on the saver thread, so a launch failure posts TEXT_ACT_IS_NOT_FOUND
     * and the toast is shown on the handler thread.
     */
    protected void gotoEdit(Uri uri, String srcfile, int degree) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.ixvovo.ucam.haiwai","com.ixvovo.uphoto.ImageEditControlActivity");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("PictureDegree", degree);
            intent.putExtra("extra_from_inner", true);
            intent.putExtra("ImageFileName", srcfile);
            if (mModuleId == MODULE_IDPHOTO) {
                intent.putExtra("entry_uphoto_module", 20);
            }                    
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(0, 0);
        } catch (Exception e) {
        	mHandler.sendEmptyMessage(TEXT_ACT_IS_NOT_FOUND);
            String extra = "Fail start com.ixvovo.ucam/com.ixvovo.uphoto.ImageEditControlActivity";
            extra += "uri=" + uri
                   + "fullname=" + srcfile
                   + "degree=" + degree;
            LogUtils.error(TAG, extra);
        }
    }

	@Override
	public void onVisible(int visibility) {
		
	}
	
    /**
     * The device's default flash mode for the current camera, used when no preference is stored.
     */
    protected String getDefaultFlashMode(){
        return FlashMode.instance(mCameraId).getDefault(mParameters);
    }
	
	/**
	 * Limits the volume-key preference to "snap" and "none", turning a stored "focus" into "none"
	 * first.
	 */
	protected void removeVolumeKeyFocus(PreferenceGroup group){
		ListPreference preference = group.findPreference("sf_pref_camera_volumekey_custom_key");
		List<String> supported = new ArrayList<String>();
		supported.add("snap");
		supported.add("none");
		if(preference.getValue().equals("focus")){
			preference.setValue("none");
		}
		preference.filterUnsupported(supported);
	}
	
	/**
	 * Normal module only. Any of the smile, blink or face-focus preferences being "on" turns
	 * detection on for the back camera; the front camera always stops it.
	 */
	private void setFaceDetect() {
		if (mModuleId == MODULE_NORMAL){
		String smileNewValue = mPreferences.getString("sf_pref_face_detect_smile", "off");
		String blinkNewValue = mPreferences.getString("sf_pref_face_detect_blink", "off");
		String faceFocusNewValue = mPreferences.getString("sf_pref_camera_face_detect_key", "off");
		String faceNewValue = null;
		if (smileNewValue.equals("on") || blinkNewValue.equals("on") || faceFocusNewValue.equals("on")) {
		 faceNewValue = "on";
		} else {
		 faceNewValue = "off";
		}
		mSmileDetectionEnabled = "on".equals(smileNewValue);
		mBlinkDetectionEnabled = "on".equals(blinkNewValue);
		mFaceFocusEnabled = "on".equals(faceFocusNewValue);
		if (!mSmileDetectionEnabled) {
		mSmileCaptureStatus = SmileCaptureStatus.WAITING;
		}
		if (mCameraId == Const.CAMERA_BACK) {
            QCamera.instance().setFaceDetecteMode(mParameters, faceNewValue);
            if (faceNewValue.equals("on") && !mFaceDetectionStarted) {
                startFaceDetection();
            } else if (faceNewValue.equals("off") && mFaceDetectionStarted) {
                stopFaceDetection();
            }
		} else {
            if (mFaceDetectionStarted) {
                stopFaceDetection();
            }
		}
		}
	}
	
	/**
	 * Re-reads every advanced preference into fields and helpers; called on resume and after a
	 * camera switch.
	 */
	protected void readAdvancedSettings() {
        setRecordLocation();
        setAntiVibrate();
        setDynamicFocus();
        readTimeStampFormat();
        readTouchSettings();
        readZoomOperationType();
        readStorageDirectory();
        setupShutterSound();
        getQuickCaptureSettings();
		setDelayCaptureValues();
        enableCameraPreviewRotate(mPreferences);
    }

    /**
     * Reads one rotation per camera, keyed by camera index; -1 means unset and leaves that camera
     * untouched.
     */
    protected void enableCameraPreviewRotate(SharedPreferences preferences) {
        int i;
        if (null != preferences) {
            for(i=0; i<CameraHolder.instance().getNumberOfCameras(); i++) {
                int value = preferences.getInt("sf_pref_camera_preview_rotate_key_" + i, -1);
                if(value != -1) {
                    CameraHolder.instance().setPreviewRotation(i,value);
                }
            }
        }
    }
	
	/**
	 * "off" becomes -1; any other value is parsed as whole seconds.
	 */
	private void setDelayCaptureValues() {
		String delayTime= mPreferences.getString("sf_pref_camera_delaycapture_key", mActivity.getString(R.string.pref_camera_delaycapture_default));
		int delaySeconds = -1;
		if (!delayTime.equalsIgnoreCase("off"))
			delaySeconds = Integer.parseInt(delayTime);
		if(null != mDelayCapture) {
			mDelayCapture.setDelayCaptureTime(delaySeconds);
		}
	}

    protected void delayCaptureDoSnapImpl() {
    }

    /**
     * Anti-vibrate counts as on only for a positive time.
     */
    protected boolean isAntiVibrateOn() {
        return mAntiVibrateTime > 0;
    }

    protected void setAntiVibrate() {
    }

	/**
	 * Registers the vibrate sensor and shows a flickering shutter while waiting for stillness.
	 */
	public void startVibrating() {
		mAntiVibrating = true;
		mSensorManager.registerSensor(SensorConst.SENSOR_REF_VIBRATE);
		mShutterButton.setImageResource(R.drawable.btn_vibrating);
		mShutterButton.startAnimation(mFlickerAnimation);
	}

	private void setupShutterSound() {
	    String val = mPreferences.getString("sf_pref_camera_shuttersoundmute_key", Const.defaultShutterSoundMute());
	    mShutterSound.setupShutterSound("on".equals(val));
	}
	
	/**
	 * Add for Show location 
	 */
    private void setRecordLocation() {
        String recordLocation = mPreferences.getString("pref_camera_recordlocation_key", "off");
        if (recordLocation.equals("on")) {
            mLocationManager.recordLocation(true);
        } else {
            mLocationManager.recordLocation(false);
        }
    }

    @Override
    public void showGpsOnScreenIndicator(boolean hasSignal) {
    }

    @Override
    public void hideGpsOnScreenIndicator() {
    }

    /** Add for Storage directory */
    protected void readStorageDirectory() {
        String path = mPreferences.getString("sf_pref_ucam_select_path_key", StorageUtils.DEFAULT_DIRECTORY);
        if (!Utils.isPathExist(path) && Utils.isPathExist(StorageUtils.DEFAULT_INTERNAL_DIRECTORY)) {
            path = StorageUtils.DEFAULT_INTERNAL_DIRECTORY;
            mPreferences.setMonitorChanges(false);
            mPreferences.edit().putString("sf_pref_ucam_select_path_key", path).commit();
            mPreferences.setMonitorChanges(true);
            reloadIfNotNull("sf_pref_ucam_select_path_key");
        }
        StorageUtils.setImageDirectory(path);
    }

    /*add for time format*/
    private void readTimeStampFormat() {
        // The stored value is used directly as a SimpleDateFormat pattern unless it is "off".
        String val = mPreferences.getString("sf_pref_camera_timsstamp_format_key", Const.defaultTimeStamp());
        if ("off".equals(val)) {
            mTimeStampFormat = null;
        } else {
        	mTimeStampFormat = new SimpleDateFormat(val,Locale.US);
        }
    }

    protected boolean isTimeStampOn() {
        return this.mTimeStampFormat != null;
    }

    protected String createTimeStamp(long dataTaken) {
    	return isTimeStampOn() ? mTimeStampFormat.format(new Date(dataTaken)) : null;
    }

    private void readTouchSettings() {
        String snapvalue = mPreferences.getString("sf_pref_camera_touch_takingpicture_key", Const.defaultTouchTakingPicture());
        mSnapOnTouch = "on".equals(snapvalue);
        String afvalue  = mPreferences.getString("pref_camera_touchafaec_key", "on");
        mFocusOnTouch = "on".equals(afvalue);
        if (!mFocusOnTouch && null != mFocusManager) {
            mFocusManager.resetFocusUiPos();
        }
    }

    protected boolean isSnapOnTouch() {
        return mSnapOnTouch;
    }

    protected boolean isFocusOnTouch() {
        return mFocusOnTouch;
    }

    protected boolean isDynamicFocus() {
        return mDynamicFocus;
    }

    protected void updateSplitline() {
        // "off" does not parse as a number, so it gives grid type 0.
        mGridlineType = Utils.parseIntSafely(mPreferences.getString("sf_pref_camera_splitline_key", "off"), 0);
        if (null != mGridRenderer) {
            mGridRenderer.setMode(mGridlineType);
        }
    }

    /** Add for Zoom operation type*/
    private void readZoomOperationType() {
        // The stored value is parsed with 2 as fallback and passed to the gestures if they exist.
        String val = mPreferences.getString("sf_pref_zoom_operation_type_key", "2");
        mZoomType = Utils.parseIntSafely(val, 2);
        if (null != mGestures) {
            mGestures.setZoomType(Utils.parseIntSafely(val, 2));
        }
    }
    
    protected void getQuickCaptureSettings() {
        String val = mPreferences.getString("sf_pref_camera_quickcapture_key", "off");
        mQuickCapture = !"on".equals(val);
    }

    /**
     * Keeps the focus manager's coordinate mapping in step with the preview frame size.
     */
    @Override
    public void onSizeChanged() {
        if (mFocusManager != null) {
            mFocusManager.setPreviewSize(mPreviewFrameLayout.getWidth(), mPreviewFrameLayout.getHeight());
        }
    }

    /**
     * With continuous focus available the sensor refocus stays off, whatever the preference.
     */
    protected void setDynamicFocus() {
        String val = mPreferences.getString("sf_pref_camera_dynamicfocus_key", "on");
        mDynamicFocus = "on".equals(val);
        if (null != mAutoFocusListener) {
            if(canContinueFocus()) {
                mAutoFocusListener.setDynamicFocus(false);
            } else {
                mAutoFocusListener.setDynamicFocus(mDynamicFocus);
            }
        }
    }

    protected void setDynamicFocusOff() {
        if (null != mAutoFocusListener) {
            if(!canContinueFocus()) {
                mAutoFocusListener.setDynamicFocus(false);
            }
        }
    }

    /**
     * Requires continuous focus in the parameters and Jelly Bean or later.
     */
    protected boolean canContinueFocus() {
        return CameraUtils.isContinuousFocusSupported(mParameters)
        		&& ApiHelper.AFTER_JB;
    }

    /**
     * Registers the focus sensor only for modules whose needDynamicFocus returns true.
     */
    private void setDynamicFocusSettingIfNeeded() {
        if (needDynamicFocus()) {
            mSensorManager.registerSensor(SensorConst.SENSOR_REF_FOCUS);
        }
    }

	protected boolean needDynamicFocus() {
        return false;
    }

    /**
     * The dynamic-focus preference decides between a forced "continuous-picture" override and
     * none, and the resulting mode is written to the parameters.
     */
    protected void updateDynamicFocusFocusMode(String sceneMode) {
        if (mPreferences.getString("sf_pref_camera_dynamicfocus_key", mActivity.getString(R.string.pref_camera_dynamicfocus_default)).equals("on")) {
            mFocusManager.overrideFocusMode("continuous-picture");
        } else {
            mFocusManager.overrideFocusMode(null);
        }
        FocusMode.instance(mCameraId).set(mParameters, mFocusManager.getFocusMode());
    }

    /**
     * The sensor refocus only fires while the camera is idle.
     */
    class AutoFocusListerner implements AutoFocusListener.OnAutoFocusListener {
        @Override
        public boolean isNeedFocus() {
            return isCameraIdle();
        }
    }
    
    @TargetApi(16)
    private final class AFMoveCallback implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            mFocusManager.onAutoFocusMoving(start);
        }
    }
    
    /**
     * Acts only with an open, running, idle-capable camera. Touch focus focuses at the tap and
     * skips the extra half-press; touch snap then clicks the shutter unless getPowerStatus reports
     * true.
     */
    protected void touchOperationTapUp(View view, int x, int y){
       if(!mPaused && mCameraDevice != null && mFirstTimeInitialized && mCameraState != SNAPSHOT_IN_PROGRESS && mCameraState != SWITCHING_CAMERA && mCameraState != PREVIEW_STOPPED){
            boolean needFocus = true;
            if (isFocusOnTouch()) {
                //reset foucus mode when touch
                FocusMode.instance(mCameraId).set(mParameters, mFocusManager.getFocusMode());
                mFocusManager.handleAreaFocus(FocusOverlayManager.FOCUS_TYPE_TOUCH, x, y);
                needFocus = false;
            }
            if (isSnapOnTouch()) {
                if (needFocus ) {
                    onShutterButtonFocus(true);
                }
                if (!mActivity.getPowerStatus()) {
                    onShutterButtonClick();
                    onShutterButtonFocus(false);
                }
            }
        }
    }

    /**
     * Passes frames to onPreviewCallback, which subclasses override.
     */
    private final class BufferedPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            onPreviewCallback(data);
        }
    }

    protected void onPreviewCallback(final byte[] data) {
        // Not implemented.
    }

    /**
     * Example: device orientation 90 gives -90, then (-90 + 360) % 360 = 270, mirrored for the
     * front camera. When the requested orientation equals a nonzero JPEG rotation, the display
     * orientation is used instead; models flagged for vertical mirror data and two listed models
     * get other rotations.
     */
    protected Bitmap rotateToScreen(Bitmap source, int orientation) {
        Bitmap bitmap = source;
        int rotation;
        if (mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            rotation = -mOrientation;
        } else {
            rotation = mCameraDisplayOrientation;
        }
        if (orientation == mJpegRotation && orientation != 0) {
            rotation = mCameraDisplayOrientation;
        }
        if (Models.isFrontVerticalDataMirror() && isFrontCamera()) {
            bitmap = BitmapUtils.rotateAndMirror(source, rotation, false);
        } else {
            rotation = (rotation + 360) % 360;
            if ("M031".equals(Models.getModel()) && isFrontCamera() && (rotation % 180 == 0)) {
                rotation = 270;
            }
            if ("M040".equals(Models.getModel()) && isFrontCamera()){
                if (rotation % 180 == 0) {
                    rotation = (rotation - 90 + 360) % 360;
                } else {
                    rotation = 270;
                }
            }
            bitmap = BitmapUtils.rotateAndMirror(source, rotation, isFrontCamera());
        }
        return bitmap;
    }

    /**
     * True means consumed, false lets onKeyDown treat the key as the shutter. Devices with no
     * default mode and the "none" mode consume it; "focus" zooms one step when idle; "snap"
     * consumes only during a countdown, anti-vibrate or when getPowerStatus reports true.
     */
    protected boolean processVolumeKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }
        String defaultVolumeFunc = CameraSettings.probeDefaultVolumeMode();
        if (defaultVolumeFunc == null) {
            return true;
        }
        String volumeFunc = mPreferences.getString("sf_pref_camera_volumekey_custom_key", defaultVolumeFunc);
        if ("none".equals(volumeFunc)) {
            return true;
        }
        // Any mode but "snap" cancels a running focus, unless a countdown or anti-vibrate is
        // active.
        if (mCameraState == FOCUSING && !mDelayCapture.isDelayCapturing() && !mAntiVibrating
                && !"snap".equals(volumeFunc)) {
            mFocusManager.cancelAutoFocus();
        }
        if ("focus".equals(volumeFunc)) {
            // volume keys zoom in and out
            if (mCameraState == IDLE) {
                if (!VideoCompatible.isICS() && mMediaRecorderRecording) {
                    return true;
                }
                if (!Zoom.instance(mCameraId).isSupported(mParameters)) {
                    return true;
                }
                if (Zoom.instance(mCameraId).getMax(mParameters).intValue() <= 0) {
                    return true;
                }
                if (KeyEvent.KEYCODE_VOLUME_UP == keyCode && !mDelayCapture.isDelayCapturing() && !mAntiVibrating) {
                    mZoomRenderer.onScaleBegin();
                    mZoomRenderer.onScale(1);
                    return true;
                }
                if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && !mDelayCapture.isDelayCapturing() && !mAntiVibrating) {
                    mZoomRenderer.onScaleBegin();
                    mZoomRenderer.onScale(-1);
                    return true;
                }
            }
            return true;
        }
        if ("snap".equals(volumeFunc)) {
            // not consumed means the key takes a picture
            return mDelayCapture.isDelayCapturing() || mAntiVibrating || mActivity.getPowerStatus();
        }
        return false;
    }

    /**
     * Same return rule as processVolumeKeyEvent; the "focus" mode ends the zoom gesture begun on
     * key down.
     */
    protected boolean processVolumeKeyUpEvent(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }
        String defaultVolumeFunc = CameraSettings.probeDefaultVolumeMode();
        if (defaultVolumeFunc == null) {
            return true;
        }
        String volumeFunc = "none";
        if (mPreferences != null) {
            volumeFunc = mPreferences.getString("sf_pref_camera_volumekey_custom_key", defaultVolumeFunc);
        }
        if ("none".equals(volumeFunc)) {
            return true;
        }
        if (mZoomRenderer != null && "focus".equals(volumeFunc)) {
            mZoomRenderer.onScaleEnd();
            return true;
        }
        return false;
    }

    /**
     * Smile fires the shutter once while armed, pausing the face view around the capture; blinks
     * are recorded only when blink detection is on.
     */
    class MyFaceDetectionCallback implements FaceDetectionCallback {
        @Override
        public void onSmile(boolean smile) {
            if (smile && mSmileCaptureStatus == SmileCaptureStatus.PROCESSING) {
                mFaceView.pause();
                mSmileCaptureStatus = SmileCaptureStatus.DONE;
                onShutterButtonClick();
                mFaceView.resume();
            }
        }

        @Override
        public void onBlink(boolean blink) {
            if (mBlinkDetectionEnabled) {
                mEyeBlinking = blink;
            }
        }
    }

    /**
     * Detection callbacks are wrapped in a Runnable message so all face handling runs on the
     * handler thread, and are dropped when the camera is not running or is busy.
     */
    @SuppressLint("NewApi")
    class MyFaceDetectionListener implements Camera.FaceDetectionListener {
        private int mFaceNumber = 0;
        private Camera.Face[] mLastFaces;

        @Override
        public void onFaceDetection(final Camera.Face[] faces, Camera camera) {
            Message.obtain(mHandler, new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (mPaused || mCameraDevice == null || !mFirstTimeInitialized || 
                             mCameraState == SNAPSHOT_IN_PROGRESS || mCameraState == SWITCHING_CAMERA ||
                             mCameraState == PREVIEW_STOPPED) {
                        return;
                    }
                    mHasFaceDetected = faces != null && faces.length > 0;
                if(mHasFaceDetected && mFaceDetectionStarted){
					mFaceNumber = faces.length;
                    if (mFocusManager.getFocusType() != 2) {
                        mFaceView.setFaces(faces);
                    } else {
                        if (mFocusManager.getFocusState() == 0) {
                            mFaceView.setFaces(faces);
                        }
                    }
                    if (shouldStartFaceFocus(faces)) {
                        mFocusManager.handleAreaFocus(FocusOverlayManager.FOCUS_TYPE_FACE
                                  , faces[0].rect.centerX(), faces[0].rect.centerY());
                    }
                    mFocusManager.updateFocusUI();
                    mLastFaces = faces;
                }
			else {
					// The face view is cleared only once after faces vanish, not for every empty
					// batch.
					if(mFaceNumber > 0){
						mFaceView.clear();
						mFaceNumber = 0;
					}
				}
            }
                @SuppressLint("NewApi")
                private boolean shouldStartFaceFocus(Camera.Face[] faces) {
                    boolean ret = true;
                    if (mLastFaces == null ||
                                faces.length != mLastFaces.length) {
                        ret = true;
                    } else if (mFocusManager.getFocusType() == 2 &&
                                mFocusManager.getFocusState() == 0) {
                        ret = true;
                    } else {
                        ret = false;
                        for (int i = 0; i < faces.length; i++) {
                            if (Math.abs(faces[i].rect.width() -
                                        mLastFaces[i].rect.width()) > 50 ||
                                        Math.abs(faces[i].rect.height() -
                                        mLastFaces[i].rect.height()) > 50 ||
                                        Math.abs(faces[i].rect.centerX() -
                                        mLastFaces[i].rect.centerX()) > 50 ||
                                        Math.abs(faces[i].rect.centerY() -
                                        mLastFaces[i].rect.centerY()) > 50){
                                ret = true;
                                break;
                            }
                        }
                    }
                    return ret;
                }
            }).sendToTarget();
        }
    }

    /**
     * Runs the queued camera steps on the module's looper so device calls and view updates happen
     * in order.
     */
    private class BaseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SETUP_PREVIEW: {
                    setupPreview();
                    break;
                }
                case START_VIBRATING: {
                    startVibrating();
                    break;
                }
                case SWITCH_CAMERA: {
                	switchCamera();
                    break;
                }
                case FIRST_TIME_INIT: {
                    initializeFirstTime();
                    break;
                }

                case CLEAR_SCREEN_DELAY: {
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                case SET_CAMERA_PARAMETERS_WHEN_IDLE: {
                    setCameraParametersWhenIdle(UPDATE_PARAM_NONE);
                    break;
                }
                case CHECK_DISPLAY_ROTATION: {
                    // Set the display orientation if display rotation has changed.
                    // Sometimes this happens when the device is held upside
                    // down and camera app is opened. Rotation animation will
                    // take some time and the rotation value we have got may be
                    // wrong. Framework does not have a callback for this now.
                    if (Utils.getDisplayRotation(mActivity) != mDisplayRotation) {
                        setDisplayOrientation();
                    }
                    // Rechecks every 100 ms for 5 seconds after the preview starts, about 50
                    // times.
                    if (SystemClock.uptimeMillis() - mOnResumeTime < 5000) {
                        mHandler.sendEmptyMessageDelayed(CHECK_DISPLAY_ROTATION, 100);
                    }
                    break;
                }
				case UPDATE_REMAINING_NUM :{
                    updateRemainingPicNum(false);
                    break; 
				}
				case REMOVE_FLASH_VIEW: {
					mFlashView.setVisibility(View.GONE);
					break;
				}
                // Finishes setup on the handler; if a switch was pending it also tells the
                // subclass, clears the pending id and re-reads advanced settings for the new
                // camera.
                case CAMERA_OPEN_DONE: {
                    initializeAfterCameraOpen();
                    if (mPendingSwitchCameraId != -1) {
                        onSwitchCameraDone(mCameraId);
                        mPendingSwitchCameraId = -1;
                        readAdvancedSettings();
                    }
                    break;
                }

                // Marks the startup finished, re-attaches the surface holder, enables buttons 800
                // ms later and runs postStartPreview, then fires a snap that was waiting for idle.
                case START_PREVIEW_DONE: {
                    mCameraStartUpThread = null;
                    setCameraState(IDLE);
                    if(null != mCameraDevice) {
                        mCameraDevice.setPreviewDisplayAsync(mCameraSurfaceHolder);
                    }
                    sendEmptyMessageDelayed(ENABLE_ALL_BUTTON, 800);
                    postStartPreview();
                    if (mSnapshotOnIdle) {
                        mHandler.post(mDoSnapRunnable);
                    }
                    break;
                }

                case UPDATE_THUMBNAIL: {
                    Pair<Uri, Bitmap> pairs = (Pair<Uri, Bitmap>)msg.obj;
                    setLastPictureThumb(pairs.first, pairs.second);
                    break;
                }

                case HIDE_THUMBNAIL_IMAGE: {
                    if (mThumbnailView != null) {
                        mThumbnailView.setImageResource(R.drawable.camera_photo_normal);
                    }
                    if (mThumbnailViewSub != null) {
                        mThumbnailViewSub.setImageResource(R.drawable.camera_photo_normal);
                    }
                    break;
                }

                case ENABLE_ALL_BUTTON: {
                    enableAllButton();
                    updateTopSettingsIcon();
                    break;
                }

                // Both failures clear the startup thread, set the flag that stops
                // onResumeAfterSuper, and finish the activity with a message.
                case OPEN_CAMERA_FAIL: {
                    mCameraStartUpThread = null;
                    mOpenCameraFail = true;
                    UiUtils.showErrorAndFinish(mActivity, R.string.cannot_connect_camera);
                    break;
                }

                case CAMERA_DISABLED: {
                    mCameraStartUpThread = null;
                    mCameraDisabled = true;
                    UiUtils.showErrorAndFinish(mActivity, R.string.camera_disabled);
                    break;
                }
                case AUTO_FOCUS: {
                	if (mCameraDevice != null) {
                		mCameraDevice.autoFocus(mAutoFocusCallback);
                		setCameraState(FOCUSING);
                	}
                	break;
                }
                // Hides the focus and zoom overlays, clears the preview callback and shows the
                // flash overlay before capture; the shutter callback is null when muted.
                case TAKE_PICTURE: {
                	if (mCameraDevice != null) {
                	    QCamera.instance().prepareCapture();
                	    if (mFocusRenderer != null) {
                	        mFocusRenderer.setVisible(false);
                	    }
                	    if (mZoomRenderer != null) {
                	        mZoomRenderer.setVisible(false);
                	    }
                	    mIsStartPreviewDone = false;
                	    mCameraDevice.setPreviewCallback(null);
                	    addCaptureFlashView(); 
                	    mCameraDevice.takePicture(mShutterSound.isMute() ? null : mShutterCallback, 
                	            mRawPictureCallback, mPostViewPictureCallback, new JpegPictureCallback());
                	    mIsCapturing = false;
                	}
                	break;
                }
                case CANCEL_AUTO_FOCUS: {
                	if (mFocusManager != null) {
                		mFocusManager.cancelAutoFocus();
                	}
                	break;
                }
                
                case ADVANCESETTING: {
                	onClickAdvanceSettings();
                    break;
                }
                
                case RESUME_CAMERA:{
                	if (mActivity != null) {
						 mActivity.resumeCamera(false);
				     } 
				     break;  
                }
				case RESUME_CAMERAACT:{
                	if (mActivity != null) {
						 mActivity.resumeCamera(true);
				     } 
				     break;  
                }
                case TEXT_ACT_IS_NOT_FOUND:{
        	          Toast.makeText(mActivity,R.string.text_activity_is_not_found,Toast.LENGTH_LONG).show();
				      break;
 
                }
            }
        }
    }
    
    /**
     * Hook for modules that show the remaining picture count.
     */
    protected void updateRemainingPicNum(boolean calculate) {
	}
       
    public void setPowerStatus(boolean isLowPower) {
		if (isLowPower) {
			if (mShutterButton != null) {
				mShutterButton.setEnabled(false);
			}
		}else {
			if (mShutterButton != null) {
				mShutterButton.setEnabled(true);
			}
		}
	}

    /**
     * Hook run by preTakePicture when full-size capture is on.
     */
    protected void setFullSizeParam() {}
    
    /**
     * Storage at or below the 50000000 threshold is reported as not enough.
     */
    protected boolean checkStorage() {
        boolean enough = false;
        if (mActivity.getStorageSpace() <= 50000000L) {
            LogUtils.debug(TAG, "Not enough space or storage not ready. remaining= %d", 
                mActivity.getStorageSpace());
        } else {
            enough = true;
        }
        return enough;
    }

    /**
     * The base records the bottom bar's hit rectangle used by dispatchTouchEvent.
     */
    protected void enableAllButton() {
        View view = mRootView.findViewById(R.id.bottom_bar);
        if (view != null) {
            view.getHitRect(mBottomBarRect);
        }
    }

    protected void disableAllButton() {
    }

    /**
     * Opens the back camera to set the PIP key, then releases it kept open, so the module opening
     * it next takes over the device with the key set. An open failure is ignored.
     */
    protected void setQCamPipParameters() {
		CameraManager.CameraProxy cameraProxy;
		try {
			cameraProxy = CameraHolder.instance().tryOpen(Const.CAMERA_BACK);
		} catch (CameraHardwareException e) {
			return;
		}
    	Camera.Parameters param = cameraProxy.getParameters();
    	if (param != null && cameraProxy != null) {
    		param.set("qc-pip-mode", "On");    	
       		cameraProxy.setParameters(param);
       		CameraHolder.instance().keep(3000);
       		CameraHolder.instance().release();
    	}
    }
    
    /**
     * Turns the PIP key back off on the open device and pushes the change.
     */
    protected void restoreQCamPipParameters() {
    	if (mParameters != null && mCameraDevice != null) {
        	mParameters.set("qc-pip-mode", "Off");    	
        	mCameraDevice.setParameters(mParameters);
    	}
    }
    
    /**
     * Subclasses return true during burst capture so the bottom bar stops filtering extra
     * pointers.
     */
    protected boolean isBurstCapturing() {
        return false;
    }    
    
    /**
     * Called by loadCameraPreferences with the settings and group just built, so the module can
     * filter or adjust entries.
     */
    protected abstract void initPreference(CameraSettings settings, PreferenceGroup group);

    @Override
    public void onChangeModule() {
    }
}
