/*
 * Runs the standard photo capture screen: a tap on the shutter takes one picture through the focus
 * manager, and holding the shutter for two seconds starts a burst that feeds preview frames to the
 * Burst helper until the finger lifts. When the Magiclens filter is enabled, preview frames go to
 * the Magiclens object, a tap sends MAGICLENS_START_CAPTURE to captureMagic, and the filtered
 * bitmap comes back through captureComplete to be saved or fed to the burst. Delay capture and
 * anti-vibrate both wait first and then finish in focusAndCapture. All of these paths share
 * mBurstMode, mBurstFinished, mBurst.mStatus and whether Magiclens is enabled, and they pass work
 * to each other as messages on mNormalHandler so that UI changes run in order on one looper.
 */
package com.ixvovo.ucam.modules;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtanex.selfportrait.util.ExifUtil;
import com.ixtanex.selfportrait.util.LogUtil;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensUIResource;
import com.ixvovo.ucam.sensormanager.CameraSensorManager;
import com.ixvovo.ucam.sensormanager.SensorConst;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.MyRotateTextView;
import com.ixvovo.ucam.ui.OnScreenHint;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.ApiHelper;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.StorageUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.QCamera;
import com.ixvovo.ucomm.stat.StatApi;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Besides being a camera module, it handles the shutter's click and focus events, Magiclens
 * callbacks (captureComplete, effectMenuVisibleChanged), sensor events for anti-vibrate
 * (onSensorChanged), and raw shutter touches (onTouch), which it needs in order to tell a hold
 * from a tap.
 */
public class NormalModule extends BaseModule implements CameraModule, ShutterButton.OnShutterButtonListener, Magiclens.MagiclensCallback, CameraSensorManager.CameraSensorListener, View.OnTouchListener{
    private static final String TAG = "NormalModule";
    
    /**
     * Static, so one value is shared by every instance. It stays 0 until the filter is first
     * toggled, and after that it holds the bottom bar's height as it was at the last toggle.
     */
    public static int BOTTOMHEIGHT;
    /**
     * Codes for mNormalHandler. The chained values give BURST_CHANGE_STATUS 3,
     * BURST_UPDATE_SEEKBAR 4, BURST_UPDATE_THUMBNAIL 5, BURST_START_CAPTURE 6,
     * MAGICLENS_START_CAPTURE 7, BURST_SAVE_FINISH 8, REMOVE_FLASH_VIEW 9, REFLUSH_GALLERY_VIEW
     * 10, REFLUSH_MODE_VIEW 11 and REFLUSH_SETTING_VIEW 12, none of which equals
     * START_RECEIVE_PREVIEWDATA 2.
     */
    public static final int BURST_CHANGE_STATUS = 3;
    public static final int BURST_UPDATE_SEEKBAR = 4;
    public static final int BURST_UPDATE_THUMBNAIL = BURST_UPDATE_SEEKBAR + 1;
    public static final int BURST_START_CAPTURE = BURST_UPDATE_THUMBNAIL + 1;
    public static final int MAGICLENS_START_CAPTURE = BURST_START_CAPTURE + 1;
    public static final int BURST_SAVE_FINISH = MAGICLENS_START_CAPTURE + 1;
    public static final int REMOVE_FLASH_VIEW = BURST_SAVE_FINISH + 1;
    public static final int REFLUSH_GALLERY_VIEW = REMOVE_FLASH_VIEW + 1;
    public static final int REFLUSH_MODE_VIEW = REFLUSH_GALLERY_VIEW + 1;
    public static final int REFLUSH_SETTING_VIEW = REFLUSH_MODE_VIEW + 1;
    public static final int START_RECEIVE_PREVIEWDATA = 2;
    /**
     * Delay in milliseconds between hiding the top bar and opening the gallery, the module menu or
     * the arc settings in onClick.
     */
    public static final int SEND_TIME_DELAY = 400;
    
    /**
     * Static values copied into camera parameters by setFullSizeParam while the filter is on. A
     * null shader is left unset, and null mMagiclensParams is sent as "none".
     */
    public static String mMagiclensVertexShader = null;
    public static String mMagiclensFragmentShader = null;
    public static String mMagiclensParams = null;
    
    protected ImageView mExposureIndicator;
    protected ImageView mSceneIndicator;
    protected ImageView mHdrIndicator;
    protected ImageView mFlashIndicator;
    protected MyRotateTextView mRemainingPicNumTextView;
    protected View mBottomBarView;
    /**
     * mBurstMode is true from the moment a burst starts until BURST_SAVE_FINISH or a pause.
     * mBurstFinished is false only while the shutter is still held during a burst, so
     * isBurstCapturing needs both flags.
     */
    protected boolean mBurstMode = false;
    protected boolean mBurstFinished = true;
    private Burst mBurst;
    /**
     * Cached count shown on the remaining-pictures label. updateRemainingPicNum decrements it per
     * shot and recomputes it from storage on reset.
     */
    private int mRemainingPictureNum = 0;
    
    /**
     * On the K3 model the preview surface is shrunk in initializeModuleControls while this is
     * true. postStartPreview expands it after the first preview and clears the flag, so this
     * happens once per module instance.
     */
    protected boolean isKonKaFirstLaunch = true;
    /**
     * The help overlay stub and its inflated view are looked up lazily on the first capture that
     * shows the overlay, then reused.
     */
    private ViewStub mHelpGalleryTakeStub = null;
    private View mHelpGalleryTake = null;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the module. Every message below therefore runs one at a time on that thread,
     * in the order it was sent.
     */
    protected Handler mNormalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Pair<Uri, Bitmap> args = null;
            switch (msg.what) {
                case BURST_CHANGE_STATUS:
                    if (mBurst != null) {
                        mBurst.changeStatusTo(msg.arg1);
                    }
                    break;
                case BURST_UPDATE_SEEKBAR:
                    if (mBurst != null) {
                        mBurst.updateProgressViews(msg.arg1);
                    }
                    break;
                // msg.obj must be a Pair of the saved image's Uri and its thumbnail bitmap. The
                // torch is switched off first because a burst frame has been saved by then.
                case BURST_UPDATE_THUMBNAIL:
                    setFlashTorch(false);
                    args = (Pair<Uri, Bitmap>) msg.obj;
                    mNeedThumbnailAnim = true;
                    setLastPictureThumb(args.first, args.second);
                    mThumbController.updateDisplayIfNeeded();
                    break;
                // The message is sent 2000 ms after ACTION_DOWN. It only starts a burst if the
                // Burst helper is still in its preview state, because a release before then
                // removes the message in onTouch and the press is handled as a normal click.
                case BURST_START_CAPTURE:
                    if (mBurst != null && mBurst.mStatus == Burst.STATE_PREVIEW) {
                        if (mFocusManager != null) {
                            mFocusManager.clearFocusUI();
                        }
                        mBurstMode = true;
                        mBurstFinished = false;
                        mBurst.changeStatusTo(Burst.STATE_CAPTURE);
                        setFlashTorch(true);
                        // With the filter off, frames only keep coming while a buffer is queued.
                        // This call restarts the flow so onPreviewCallback can pass each frame to
                        // burstModeProcess.
                        addPreviewBuffer();
                        disableAllButtonWhenBurst();
                        StatApi.onEvent(getContext(), "SNAP_MODE", "Burst");
                    }
                    break;
                case MAGICLENS_START_CAPTURE:
                    captureMagic();
                    break;
                // Sent when the burst's saving ends. It re-enables the controls that
                // disableAllButtonWhenBurst turned off and recounts free space with reset true,
                // because many frames were written.
                case BURST_SAVE_FINISH:
                    mShutterButton.setPressed(false);
                    enableAllButtonWhenBurst();
                    updateRemainingPicNum(true);
                    if (mBurstMode) {
                        mBurstMode = false;
                    }
                    break;
                // These three cases run SEND_TIME_DELAY after onClick has hidden the top bar, so
                // each panel opens once the bar is out of the way.
                case REFLUSH_GALLERY_VIEW:
                    viewLastPicture();
                    break;
                case REFLUSH_MODE_VIEW:
                    mActivity.OnClickShowModuleMenu();
                    break;
                case REFLUSH_SETTING_VIEW:
                    mActivity.showArcTopSettings();
                    break;
                default:
                    break;
            }
        }
    };
    private OnScreenHint mBurstHint = null;
    /**
     * Frame index for the switcher animation. It counts 0 to 5 and goes back to 0 when the
     * animation ends.
     */
    private int mIndexAnim = 0;
    /**
     * Icon frames for the mode switcher. Index 0 is the resting icon set in
     * initializeModuleControls, and the animation in mAnimHandle steps through indices 0 to 5.
     */
    protected int[] mRes = {R.drawable.module_mode_icon1, R.drawable.ic_btn_mode_normal, R.drawable.module_mode_icon2,
            R.drawable.module_mode_icon3, R.drawable.module_mode_icon4, R.drawable.module_mode_icon5,
            R.drawable.module_mode_icon6, R.drawable.module_mode_icon7, R.drawable.module_mode_icon8,
            R.drawable.module_mode_icon9, R.drawable.module_mode_icon10, R.drawable.module_mode_icon11,
            R.drawable.module_mode_icon12};
    // Steps the mode switcher icon through its frames, then opens the module menu
    private Handler mAnimHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Six frames 50 ms apart, roughly 300 ms, then the icon resets to mRes[0] and
                // message 2 decides what to open.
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
                // If the filter is on, message 2 only turns it off (and only in the normal
                // module), and the module menu is not opened.
                if (mMagiclens.isMagiclenEnable()) {
                    if (getId() == MODULE_NORMAL) {
                        hideEffectFilterView();
                    }
                } else {
                    mActivity.OnClickShowModuleMenu();
                }
            }
        }
    };

    /**
     * Package-private, so this fixes the id to MODULE_NORMAL.
     */
    NormalModule() {
        super(MODULE_NORMAL);
    }
    
    /**
     * Lets a subclass pass its own id. The id changes the getId() checks in init,
     * addTouchReceivers, onClick and the mode animation.
     */
    protected NormalModule(int id) {
        super(id);
    }
    
    @Override
    public String getName() {
        return "Normal";
    }
    
    /**
     * For the camera-interface, video-interface, ID-photo and filter ids no Magiclens is created
     * here, so mMagiclens stays null for those modules and the null checks across this class keep
     * the filter paths off.
     */
    @Override
    public void init(CameraActivity activity, ViewGroup parent) {
        super.init(activity, parent);
        if (getId() != MODULE_CAMERA_INTERFACE && getId() != MODULE_VIDEO_INTERFACE && 
        		getId() != MODULE_IDPHOTO && getId()!= MODULE_FILTER) {
        	 mMagiclens = new Magiclens(activity, parent, getId());
             mMagiclens.setCallback(this);
		}
        
        // Registers this module for sensor events, which onSensorChanged uses to fire anti-vibrate
        // captures.
        mSensorManager.setListener(this);
        
        mBurst = new Burst(activity, this);
    }
    
    /**
     * Redraws the split line after the base class has reread the advanced settings that include
     * it.
     */
    protected void readAdvancedSettings() {
        super.readAdvancedSettings();
        updateSplitline();
    }
    
    @Override
    public void onResumeAfterSuper() {
        super.onResumeAfterSuper();
        
        // Brings the filter view back if the filter was on when the module paused, because
        // onPauseAfterSuper hides it.
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            mMagiclens.showFilterView(true);
        }
        
        // Re-enables the shutter, which the end of a burst release in onTouch can leave disabled.
        mShutterButton.setEnabled(true);
    }
    
    /**
     * Shows the burst hint once per install, and only when getStorageSpace() returns more than
     * 50000000. For example, a reading of 40000000 returns before the flag is read, so the hint
     * can still appear on a later call. Otherwise the flag is stored false before the hint is
     * posted, 1000 ms later. If the user interacts within that second, onUserInteraction nulls
     * mBurstHint, the runnable sees null, and the hint is never shown even though the flag is
     * spent.
     */
    public void showBurstHintIfNeeded() {
        long storage = mActivity.getStorageSpace();
        if (storage < 0 || storage <= 50000000) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (pref.getBoolean("show_burst_operation_hint", true)) {
            pref.edit().putBoolean("show_burst_operation_hint", false).commit();
            String msg = getContext().getString(R.string.burst_operation_hint_message);
            if (mBurstHint == null) {
                mBurstHint = OnScreenHint.makeText(mActivity, msg);
            } else {
                mBurstHint.setText(msg);
            }
            mNormalHandler.postDelayed(new Runnable() {
                
                public void run() {
                    if (mBurstHint != null) {
                        mBurstHint.show();
                    }
                }
            }, 1000);
        }
    }
    
    /**
     * Any interaction dismisses the burst hint and drops it, so showBurstHintIfNeeded builds a new
     * one next time.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mBurstHint != null) {
            mBurstHint.cancel();
            mBurstHint = null;
        }
    }
    
    protected boolean needDynamicFocus() {
        return true;
    }
    
    /**
     * GPS data is only requested when the filter is on. captureMagic records mLocation for that
     * path.
     */
    protected boolean needAddGpsInfo() {
        return mMagiclens == null ? false : mMagiclens.isMagiclenEnable();
    }
    
    /**
     * The preference holds a delay in seconds, which is turned into milliseconds. For example
     * "1.5" gives 1500, and an unparsable value gives 0. "off" stores -1 and puts back the normal
     * shutter icon. Any running shutter animation is cleared first so the new icon shows at once.
     */
    protected void setAntiVibrate() {
        String val = mPreferences.getString("sf_pref_camera_antivibrate_key", mActivity
                .getString(R.string.pref_camera_antivibrate_default));
        mShutterButton.clearAnimation();
        if (!"off".equals(val)) {
            mAntiVibrateTime = (int)(Utils.parseFloatSafely(val, 0) * 1000);
            mShutterButton.setImageResource(R.drawable.btn_vibrate);
        } else {
            mAntiVibrateTime = -1;
            mShutterButton.setImageResource(R.drawable.ic_camera_mode_select);
        }
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed;
        switch (keyCode) {
            // DPAD_CENTER and FOCUS are consumed here without any action, so the base class never
            // handles them. Other keys go to Magiclens first and reach the base class only if
            // Magiclens returns false.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_FOCUS:
                processed = true;
                break;
            default:
                // add for magiclens feature
                if (mMagiclens != null && mMagiclens.onKeyDown(keyCode, event)) {
                    processed = true;
                } else {
                    processed = super.onKeyDown(keyCode, event);
                }
                break;
        }
        return processed;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed;
        switch (keyCode) {
            // On key-up only FOCUS is swallowed. A DPAD_CENTER release still reaches the base
            // class.
            case KeyEvent.KEYCODE_FOCUS:
                processed = true;
                break;
            default:
                processed = super.onKeyUp(keyCode, event);
                break;
        }
        return processed;
    }
    
    /**
     * A half-press starts autofocus only on press, only while preview runs and no snapshot is in
     * progress, and only when capture is allowed. Delay capture and anti-vibrate are excluded
     * because they focus later in focusAndCapture, and ZSL mode is excluded as well.
     */
    @Override
    public void onShutterButtonFocus(boolean pressed) {
        if (!mPaused && !collapseCameraControls() 
                && mCameraState != SNAPSHOT_IN_PROGRESS
                && mCameraState != PREVIEW_STOPPED
                && !mDelayCapture.isEnableDelayCapture() 
                && !QCamera.instance().isZSLMode() 
                && !isAntiVibrateOn() 
                && pressed && canTakePicture()) {
            LogUtils.debug(TAG, "onShutterButtonFocus " + (pressed?"Down":"Up"));
            mFocusManager.handleAutoFocus(FocusOverlayManager.FOCUS_TYPE_AUTO, true);
        }
    }
    
    /**
     * Returns true only when the smile and blink checks let the shot go. Traced: with blink on, a
     * face and eyes blinking, it returns false at once. With smile on, a face and status WAITING,
     * it moves to PROCESSING and returns false. With status already PROCESSING, it shows a toast
     * and returns false. In every other case it resets the status to WAITING and returns true. For
     * example, with both features off the last branch runs and the shot proceeds.
     */
    private boolean faceDetectionAllowsShot() {
        boolean ret = false;
        if (!mBlinkDetectionEnabled || !mHasFaceDetected
                || !mEyeBlinking) {
            if (mSmileDetectionEnabled && mHasFaceDetected &&
                    mSmileCaptureStatus == SmileCaptureStatus.WAITING) {
                mSmileCaptureStatus = SmileCaptureStatus.PROCESSING;
            } else if (mSmileCaptureStatus == SmileCaptureStatus.PROCESSING) {
                String msg = mActivity
                        .getString(R.string.text_smile_snap_notice);
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            } else {
                // Eye blinking (if enabled) & smile capturing (if enabled)
                // are done
                mSmileCaptureStatus = SmileCaptureStatus.WAITING;
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * The checks run in a fixed order: pause and camera switch, busy state, double-click guard,
     * storage, face rules, burst, and only then the capture route (delay countdown, anti-vibrate
     * wait, immediate snap, or deferral).
     */
    public void onShutterButtonClick() {
        LogUtils.debug(TAG, "onShutterButtonClick:state:" + mCameraState + ":capture:" + mIsCapturing + ":preview:"
        		+ mIsStartPreviewDone);
        if (!mPaused && !collapseCameraControls()
                && mCameraState != SWITCHING_CAMERA) {
            
            // A click while a capture is running or preview is stopped is not dropped. It sets
            // mSnapshotOnIdle so the shot can be taken later.
            if (mIsCapturing || mCameraState == PREVIEW_STOPPED) {
                mSnapshotOnIdle = true;
                return;
            }
            // The 500 ms double-click guard applies only before ICS. onClick keeps its own guard
            // on the same mLastClickTime.
            if (!ApiHelper.AFTER_ICS
                    && (System.currentTimeMillis() - mLastClickTime < 500)) {
                return;
            }
            mLastClickTime = System.currentTimeMillis();
            
            // check SD card
            if (!checkStorage()) {
                return;
            }
            
            if (!faceDetectionAllowsShot()) {
                // Clearing the timestamp means the next click after a blocked face check is not
                // caught by the double-click guard.
                mLastClickTime = 0;
                return;
            }
            
            // While a burst runs, the hold gesture is already capturing frames, so a click adds
            // nothing.
            if (mBurstMode) {
                return;
            }
            
            if (mDelayCapture.isEnableDelayCapture()) {
                // The countdown starts only from an idle camera and only once. Buttons and
                // gestures stay off until focusAndCapture calls enableAllButton.
                if (isCameraIdle() && !mDelayCapture.isDelayCapturing()) {
                    disableAllButton();
                    
                    if (mGestures != null) {
                        mGestures.setEnabled(false);
                    }
                    
                    if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
                        mMagiclens.delayCaptureStart();
                    }
                    mDelayCapture.delayCaptureThread();
                }
            } else if (isAntiVibrateOn()) {
                startVibrating();
            } else if (mIsImageCaptureIntent
                    || !(mFocusManager.isFocusingSnapOnFinish()
                            || mCameraState == SNAPSHOT_IN_PROGRESS)) {
                
                // With the filter on, mIsCapturing stays false, so a second click is not turned
                // into a deferred snapshot by the check at the top of this method.
                if (mMagiclens == null || !mMagiclens.isMagiclenEnable()) {
                    mIsCapturing = true;
                }
                
                mSnapshotOnIdle = false;
                updateFlashBeforeCapture();
                mFocusManager.doSnap();
                LogUtils.debug(TAG, "onShutterButtonClick done");
            } else {
                mSnapshotOnIdle = true;
            }
        }
    }
    
    protected boolean isSnapFromCameraInterface() {
        return false;
    }
    
    /**
     * Sees raw shutter touches alongside the click listener. It returns false so ShutterButton
     * still gets its own click and focus events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        switch (v.getId()) {
            case R.id.shutter_button:
            	isArcSetting = false;
                if (action == MotionEvent.ACTION_DOWN) {
                    // close DynamicFocus when begin capture
                    setDynamicFocusOff();
                    
                    // A press schedules BURST_START_CAPTURE two seconds later, but only when no
                    // burst is running, Magiclens exists and is off, storage passes, and this is
                    // not the camera-interface variant. A null mMagiclens therefore disables
                    // bursts.
                    if (!mBurstMode
                            && mMagiclens != null
                            && !mMagiclens.isMagiclenEnable()
                            && checkStorage() 
                            && !isSnapFromCameraInterface()) {
                        mNormalHandler.sendEmptyMessageDelayed(BURST_START_CAPTURE, 2000);
                    }
                } else if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_POINTER_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    // stop burst capture
                    if (mBurstMode && !mBurstFinished && mBurst != null && mBurst.mStatus == Burst.STATE_CAPTURE) {
                        mBurst.changeStatusTo(Burst.STATE_SAVE);
                        if (mShutterButton != null) {
                            mShutterButton.setEnabled(false);
                        }
                        mBurstFinished = true;
                    } else if (!mBurstMode) {
                        mNormalHandler.removeMessages(BURST_START_CAPTURE);
                    }
                    // recover DynamicFocus when finish capture
                    setDynamicFocus();
                }
                break;
        }
        
        return false;
    }

    /**
     * The help overlay counter is stored in preferences. Traced: the first capture sees 0, shows
     * the overlay and stores 1. Captures two to four only count up. The fifth sees 4, shows it
     * again and stores 5. After that the block is skipped. Opening the gallery stores 50, which
     * stops it for good. A touch on the overlay hides it.
     */
    public boolean capture() {
        int count = AppConfig.getInstance().getPreferencesKey(
                "need_show_help_gallery_take");
        if (count < 5) {
            if (count == 0 || count == 4) {
                if (mHelpGalleryTakeStub == null)
                    mHelpGalleryTakeStub = (ViewStub) mActivity
                            .findViewById(R.id.help_gallery_main_take_stub);

                if (mHelpGalleryTakeStub != null) {
                    mHelpGalleryTakeStub.setVisibility(View.VISIBLE);
                    if (mHelpGalleryTake == null)
                        mHelpGalleryTake = mActivity
                                .findViewById(R.id.help_gallery_main_take);
                    if (mHelpGalleryTake != null) {
                        mHelpGalleryTake.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent evt) {
                                view.setVisibility(View.GONE);
                                return true;
                            }
                        });
                    }
                }
            }
            count++;
            AppConfig.getInstance().setPreferencesKey(
                    "need_show_help_gallery_take", count);
        }
        // In filter mode without full-size capture, the base capture is skipped. The torch is
        // turned on, and captureMagic runs 200 ms later (1000 ms on Galaxy_Nexus), so the torch
        // has time to light before the frame is taken.
        if (mMagiclens != null && mMagiclens.isMagiclenEnable() 
                && !Build.UCAM_FULL_SIZE.isOn()) {
            setFlashTorch(true);
            int delayTime = 200;
            if ("Galaxy_Nexus".equals(Models.getModel())) {
                delayTime += 800;
            }
            mNormalHandler.sendEmptyMessageDelayed(MAGICLENS_START_CAPTURE, delayTime);
            return true;
        } else {
            // On the timed delay and anti-vibrate paths, the flash mode is written to the device
            // again before the base capture.
            if (mDelayCapture.isEnableDelayCapture() || isAntiVibrateOn()) {
                updateParametersFlashMode();
                mCameraDevice.setParameters(mParameters);
            }
            
            return super.capture();
        }
    }
    
    /**
     * The filter uses the scenery picture size instead of the normal preference size, and that
     * size must be in mParameters before the base class takes the picture.
     */
    protected void preTakePicture() {
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            CameraSettings.initialSceneryPictureSize(mActivity, mParameters);
        } else {
            super.setPictureSize();
        }
        
        super.preTakePicture();
    }
    
    protected void postCapture(Uri uri, String path, int orientation, int picWidth, int picHeight) {
        super.postCapture(uri, path, orientation, picWidth, picHeight);
    }
    
    /**
     * Returns false without capturing when there is no image namer or the filter is off. Otherwise
     * it asks Magiclens for a snap and prepares the output Uri at the preview size, because the
     * filtered result is built from preview frames. The bitmap comes back later in
     * captureComplete.
     */
    private boolean captureMagic() {
        if (mImageNamer == null || mMagiclens == null
                || !mMagiclens.isMagiclenEnable()) {
            return false;
        }
        
        mMagiclens.capture(Magiclens.CaptureMode.SNAP);
        
        Camera.Size size = mParameters.getPreviewSize();
        readStorageDirectory();
        mImageNamer.prepareUri(mContentResolver, System.currentTimeMillis(),
                size.width, size.height, mJpegRotation);
        
        addCaptureFlashView();
        mShutterSound.playMagiclens();
        
        mLocation = mLocationManager.getCurrentLocation();
        
        StatApi.onEvent(getContext(), "SNAP_MODE", "MagicLens");
        
        return true;
    }
    
    /**
     * Inflates the module layout into mRootView and wires every control. The shutter gets both the
     * shutter listener and this touch listener, because onTouch needs the raw down and up events
     * to detect a hold.
     */
    protected void initializeModuleControls() {
    	mActivity.setmNeedGestureDetector(true);
        LogUtils.debug(TAG, "initializeModuleControls");
        mActivity.getLayoutInflater().inflate(R.layout.normal_module, mRootView);
        mBottomBarView = (mRootView.findViewById(R.id.bottom_bar));

        mFaceView = (FaceView) mRootView.findViewById(R.id.face_view);
        
        mPreviewFrameLayout = (PreviewFrameLayout) mRootView.findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);
        
        mPreviewSurfaceView = (PreviewSurfaceView) mRootView.findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        // Shrinks the surface on the first launch on K3. postStartPreview expands it again.
        if (isKonKaFirstLaunch && "K3".equals(Models.getModel())) {
            mPreviewSurfaceView.shrink();
        }
        mPreviewSurfaceView.getHolder().addCallback(this);
        
        mFlashView = (FlashView) mRootView.findViewById(R.id.flash_view);

        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.shutter_button);
        mShutterButton.setOnShutterButtonListener(this);
        mShutterButton.setOnTouchListener(this);
        mSwitcherModeView = (RotateImageView)mRootView.findViewById(R.id.top_switcher_mode);
        
		mSwitcherModeView.setImageResource(mRes[0]);
		mSwitcherModeView.setOnClickListener(this);
        
        mBtnSettingView=(RotateImageView)mRootView.findViewById(R.id.top_setting_button);
        mBtnSettingView.setOnClickListener(this);
        mEffectButton = (ImageButton)mRootView.findViewById(R.id.effect_button);
        mEffectButton.setOnClickListener(this);
        mThumbnailView=(RotateImageView) mRootView.findViewById(R.id.review_thumbnail);
        
        mThumbnailViewSub=(RotateImageView) mRootView.findViewById(R.id.review_thumbnail_substitute);
        mThumbnailViewSub.setOnClickListener(this);
        mRootView.findViewById(R.id.review_thumbnail_layout).setOnClickListener(this);
        
        // The thumbnail controller draws into mThumbnailView and also manages the substitute
        // button and its layout. Its data is saved on pause in onPauseAfterSuper.
        mThumbController = new ThumbnailController(mActivity.getResources(), mThumbnailView, mContentResolver);
        mThumbController.setLastImageButton(mThumbnailViewSub);
        mThumbController.setLayout((RelativeLayout)mRootView.findViewById(R.id.review_thumbnail_layout));
       
        mDelayTimerView = (MyRotateTextView)mActivity.findViewById(R.id.delay_time);
        
        mRemainingPicNumTextView = (MyRotateTextView)mRootView.findViewById(R.id.remain_picture_number);
        
        mActivity.mSwitcherButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Also rotates the delay timer and the remaining-pictures label, which the base class does not
     * touch.
     */
    @Override
    protected void updateRotationUI(int orientation) {
        super.updateRotationUI(orientation);
        
        if (mDelayTimerView != null) {
            mDelayTimerView.setOrientation(orientation);
        }
        
        if (mRemainingPicNumTextView != null) {
            mRemainingPicNumTextView.setOrientation(orientation);
        }
    }
    
    protected void updateTopSettingsIcon() {
        super.updateTopSettingsIcon();
    }
    
    /**
     * Runs only on Qrd builds with the filter off. Without reset and with a positive count it just
     * decrements, so no storage query is made. For example, 3 becomes 2. A reset, or a count of 0,
     * recomputes from the second value returned by calculateSDSize. If that array is missing or
     * shorter than two, it returns and the label is left as it was.
     */
    protected void updateRemainingPicNum(boolean reset) {
        if (!Build.isQrd() || (mMagiclens != null && mMagiclens.isMagiclenEnable())) {
            return;
        }
        
        if (!reset && mRemainingPictureNum > 0) {
            --mRemainingPictureNum;
        } else {
            long[] sdcardSize = Utils.calculateSDSize(mActivity);
            if (sdcardSize == null || sdcardSize.length < 2) {
                return;
            }
            long storage = sdcardSize[1];
            mRemainingPictureNum = StorageUtils.calculatePicturesRemaining(mActivity, storage, mPreferences);
        }
        
        if (mRemainingPicNumTextView != null) {
            mRemainingPicNumTextView.setVisibility(View.VISIBLE);
            mRemainingPicNumTextView.setText(String.valueOf(mRemainingPictureNum));
        }
    }
    
    /**
     * Prunes settings that don't apply to the current camera and mode before the menu is built, so
     * it depends on the filter state at the time it is called.
     */
    public void initPreference(CameraSettings cameraSettings,
            PreferenceGroup group) {
        // Disable picture size option when enable magic lens
        
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            // With the filter on, a full-size build drops ZSL and HDR. Otherwise picture size is
            // dropped and "auto" flash is removed: a stored "auto" becomes "off" and the list is
            // filtered. This matches getDefaultFlashMode returning "off" in the same case.
            if (Build.UCAM_FULL_SIZE.isOn()) {
                CameraSettings.removePreference(group,
                        "pref_qcamera_zsl_key");
                CameraSettings.removePreference(group,
                        "pref_qcamera_hdr_key");
            } else {
                CameraSettings.removePreference(group,
                        "pref_camera_picturesize_key");
                
                List<String> supported = FlashMode.instance(mCameraId).getSupported(mParameters);
                if (supported != null) {
                    supported.remove("auto");
                }
                ListPreference flashPref = group.findPreference("pref_camera_flashmode_key");
                if (flashPref != null) {
                    if ("auto".equals(flashPref.getValue())) {
                        flashPref.setValue("off");
                    }
                    flashPref.filterUnsupported(supported);
                }
            }
        }
        
        if ("ISW12HT".equals(Models.getModel()) && mCameraId == Const.CAMERA_FRONT) {
            CameraSettings.removePreference(group,
                "pref_camera_focusmode_key");
        }
        
        // The front camera loses touch AF/AE and dynamic focus when it can't focus, and loses
        // face, smile and blink settings when face detection is missing or the front camera is
        // active.
        if (!FocusMode.canFocusFrontCamera() 
                && mCameraId == Const.CAMERA_FRONT) {
            CameraSettings.removePreference(group,
                    "pref_camera_touchafaec_key");
            CameraSettings.removePreference(group,
                    "sf_pref_camera_dynamicfocus_key");
        }
        
        // Remove face detection preference if not support
        if (!ApiHelper.HAS_FACE_DETECTION || mCameraId == Const.CAMERA_FRONT) {
            CameraSettings.removePreference(group,
                    "sf_pref_camera_face_detect_key");
        }
        
        if (!QCamera.instance().isSupportFaceDetect() 
                || mCameraId == Const.CAMERA_FRONT) {
            CameraSettings.removePreference(group,
                    "sf_pref_face_detect_smile");
            CameraSettings.removePreference(group,
                    "sf_pref_face_detect_blink");
        }
    }
    
    /**
     * Registers the filter's views as touch receivers so gestures reach them. The menu category is
     * added only in the normal module.
     */
    protected void addTouchReceivers(PreviewGestures previewGestures) {
        super.addTouchReceivers(previewGestures);
        previewGestures.addTouchReceiver(mRootView
                .findViewById(R.id.magiclens_show_original_preview));

        previewGestures.addTouchReceiver(mRootView
                .findViewById(R.id.hs_magiclens_cate));
        if (getId() == MODULE_NORMAL)
            previewGestures.addTouchReceiver(mRootView
                    .findViewById(R.id.hs_magiclens_menu_cate));

        previewGestures.addTouchReceiver(mRootView.findViewById(R.id.camera_filter_single_color));
        
        previewGestures.addTouchReceiver(mRootView.findViewById(R.id.scenery_review));
        previewGestures.addTouchReceiver(mRootView.findViewById(R.id.camera_filter_touch_view));
        previewGestures.addTouchReceiver(mRootView.findViewById(R.id.show_magiclens_layout));
    }
    
    /**
     * Taps are always processed, but the return is true only when the filter is off or absent.
     */
    @Override
    public boolean onSingleTapUp(View view, int x, int y) {
    	touchOperationTapUp(view,x,y);
        return mMagiclens == null || !mMagiclens.isMagiclenEnable();
    }
    
    /**
     * The filter view is hidden before the switch and comes back through
     * initializeAfterCameraOpen.
     */
    @Override
    protected void onBeforeSwitchCamera() {
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            mMagiclens.showFilterView(false);
        }
    }
    
    /**
     * The shared UI resource and Magiclens both learn the new camera, so front and back resources
     * are kept apart.
     */
    @Override
    protected void onSwitchCameraDone(int cameraId) {
        MagiclensUIResource.getInstance().onSwitchCamera(isFrontCamera());
        
        if (mMagiclens != null) {
            mMagiclens.onSwitchCamera(cameraId);
        }
    }
    
    /**
     * Magiclens needs the camera id and preview size before afterCameraOpen runs. The bars use
     * opaque colours only when the picture-ratio entry is "4:3". Any other ratio gives a
     * half-transparent top bar and the edit-style bottom colour.
     */
    @Override
    protected void initializeAfterCameraOpen() {
        super.initializeAfterCameraOpen();
        if (mMagiclens != null) {
            mMagiclens.setCameraId(mCameraId);
            setMagiclensPreviewSize();
            if (mMagiclens.isMagiclenEnable()) {
                mMagiclens.showFilterView(true);
            }
            mMagiclens.afterCameraOpen();
        }
        if(!mPreferenceGroup.findPreference("pref_camera_picsize_key").getEntry().equals("4:3")){
        	mActivity.setTopBarHalfAlpha(true);
        	mRootView.findViewById(R.id.bottom_bar).setBackgroundColor(mActivity.getResources().getColor(R.color.color_edit_bottom_color_bg));
        }else{
        	mActivity.setTopBarHalfAlpha(false);
        	mRootView.findViewById(R.id.bottom_bar).setBackgroundColor(mActivity.getResources().getColor(R.color.color_top_bottom_bg));
        }
		mActivity.initArcTopSettings();
    }
    
    /**
     * The model-specific preview sizes override the base choice, and Magiclens is updated last so
     * it sees the final size.
     */
    @Override
    protected void setPreviewSize() {
        super.setPreviewSize();
        
        if ("msm8x30".equals(Models.getModel()) && mParameters != null) {
            mParameters.setPreviewSize(576, 432);
        }

        if ("F_05D".equals(Models.getModel()) && mParameters != null
                && mCameraId == Const.CAMERA_FRONT) {
            mParameters.setPreviewSize(640, 480);
        }

        setMagiclensPreviewSize();
    }
    
    /**
     * Falls back to the device's size for mPreviewWidth and mPreviewHeight when mParameters or its
     * preview size is missing.
     */
    protected void setMagiclensPreviewSize() {
        if (mMagiclens != null) {
            Camera.Size s = mParameters == null ? null : mParameters.getPreviewSize();
            if (s == null) {
                s = mCameraDevice.getSize(mPreviewWidth, mPreviewHeight);
            }
            mMagiclens.setPreviewSize(s);
        }
    }
    
    /**
     * Runs only on Inhon models: new buffers, a full stop and start, the callback registered
     * again, and the next buffer queued. mBufIndex cycles through the pool. For example, with 3
     * buffers, index 2 becomes 0.
     */
    protected void restartPreview() {
        if (Models.isInhon()) {
            newDataBuffer();
            if (mCameraDevice != null) {
                mCameraDevice.stopPreview();
            }
            if (mCameraDevice != null) {
                mCameraDevice.startPreviewAsync();
            }
            if (mCameraDevice != null) {
                mCameraDevice.setPreviewCallbackWithBuffer(mBufferedPreviewCallback);
            }
            if (mCameraDevice != null && mPreviewCallBackBuffer != null) {
                mBufIndex = (mBufIndex + 1) % mPreviewCallBackBuffer.length;
                mCameraDevice.addCallbackBuffer(mPreviewCallBackBuffer[mBufIndex]);
            }
        }
    }
    
    /**
     * One 500 ms debounce covers every view here and shares mLastClickTime with the shutter click.
     * Each action hides the top bar and the filter first, then opens its panel SEND_TIME_DELAY
     * later through mNormalHandler.
     */
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = now;
        switch (v.getId()) {
        case R.id.review_thumbnail_layout:
        case R.id.review_thumbnail_substitute:
            StatApi.CY_onEvent(mActivity, "Btn_album");
            // Visiting the gallery sets the help counter to 50, above the limit of 5 in capture,
            // so the overlay stops appearing.
            AppConfig.getInstance().setPreferencesKey("need_show_help_gallery_take", 50);
            isArcSetting = false;
            if(mMagiclens != null && mMagiclens.isMagiclenEnable() && getId() == MODULE_NORMAL){
            	hideEffectFilterView();
            }
            hideTopBarView();
            mNormalHandler.sendEmptyMessageDelayed(REFLUSH_GALLERY_VIEW, SEND_TIME_DELAY);
            break;
        case R.id.top_switcher_mode:
        	isArcSetting = false;
        	// The mode menu opens only when Magiclens exists, so the module variants without it
        	// ignore this button.
        	if(mMagiclens != null){
        		if(mMagiclens.isMagiclenEnable() && getId() == MODULE_NORMAL){
                	hideEffectFilterView();
                }
                hideTopBarView();
            	mNormalHandler.sendEmptyMessageDelayed(REFLUSH_MODE_VIEW, SEND_TIME_DELAY);
        	}
            break;
        case R.id.top_setting_button:
            if (mMagiclens != null && mMagiclens.isMagiclenEnable() && getId() == MODULE_NORMAL) {
            	hideEffectFilterView();
            }
            hideTopBarView();
        	// isArcSetting turns repeated presses into a toggle. The first press, with the panel
        	// not shown, schedules it and sets the flag. A press while the panel is already shown,
        	// or a second press, clears the flag and schedules nothing. Other controls reset the
        	// flag to false.
        	if(!isArcSetting){ // settings one time
        		if(!mActivity.mArcTopSettings.isShown()){
					mNormalHandler.sendEmptyMessageDelayed(REFLUSH_SETTING_VIEW,SEND_TIME_DELAY);
				    isArcSetting = true;
				}else{
					isArcSetting = false;
				}
        	}else{ // settings twice
        		isArcSetting = false;
        	}
            break;
        case R.id.effect_button:
        	isArcSetting = false;
            if (mBottomBarView != null) {
                BOTTOMHEIGHT = mBottomBarView.getHeight();
            }
            // Toggling the filter changes which preferences initPreference keeps and the default
            // flash mode, so after the icon update the preferences and camera parameters are
            // reloaded.
            mMagiclens.toggleEnable(true);
            if(mMagiclens.isMagiclenEnable()){
            	mEffectButton.setImageResource(R.drawable.ic_control_lvjing_pressed);
            	restartPreview();
            	if (mRemainingPicNumTextView != null) {
                    mRemainingPicNumTextView.setVisibility(View.GONE);
                }
            	mGestures.setForceFocusView(mRootView.findViewById(R.id.camera_filter_touch_view));
            	StatApi.CY_onEvent(mActivity, "Btn_lvjing_on");
            	StatApi.CY_onEvent(mActivity, "Btn_lvjing");
            }else{
            	hideEffectIconView();
            }
            mActivity.enabledTopIcon(false);
            loadCameraPreferences();
    		setCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
			updateTopSettingsIcon();
			initMagiclensRect();
			hideTopBarView();
            break;
          default:
			break;
        }
    }
    
    /**
     * True while the filter is on, telling the back-press handler there is a filter to close.
     */
    public boolean hideBackPressEffectFilter(){
    	return mMagiclens == null ? false : mMagiclens.isMagiclenEnable();
    }
    
    /**
     * Does the same work as the effect button's off path. toggleEnable runs without a check, so
     * every caller here first checks that the filter is on, and mMagiclens must not be null.
     */
    public void hideEffectFilterView(){
    	if (mBottomBarView != null) {
    	     BOTTOMHEIGHT = mBottomBarView.getHeight();
         }
    	mMagiclens.toggleEnable(true);
    	hideEffectIconView();
    	mActivity.enabledTopIcon(false);
		loadCameraPreferences();
		setCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
		updateTopSettingsIcon();
		initMagiclensRect();
		hideTopBarView();
    }
    
    /**
     * Restores the idle effect icon and the remaining-pictures label, with a fresh count, and
     * stops forcing gesture focus onto the filter touch view.
     */
    protected void hideEffectIconView(){
    	mEffectButton.setImageResource(R.drawable.ic_control_lvjing_select);
    	mRemainingPicNumTextView.setVisibility(View.VISIBLE);
    	updateRemainingPicNum(true);
    	mGestures.setForceFocusView(null);
    	isArcSetting = false;
    }
    
    /**
     * Each rectangle is created once and filled on the next layout pass by one-shot listeners that
     * remove themselves. Until then they read all zeros. The menu rectangle takes its top-left
     * from the menu view and its bottom-right from the category view's far corner. For example, a
     * menu at (0,800) and a 720x120 category at (0,900) give (0,800,720,1020).
     */
    protected void initMagiclensRect(){
    	if(mMagicOriginalPreviewRect == null){
        	mMagicOriginalPreviewRect = new Rect();
        	final View originalPreview = mMagiclens.getOriginalPreviewView();
        	originalPreview.getViewTreeObserver().addOnGlobalLayoutListener(
        			new ViewTreeObserver.OnGlobalLayoutListener() {
    					@Override
        				public void onGlobalLayout() {
        					originalPreview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        					
        	        		int loc[] = new int[2];
        	        		originalPreview.getLocationInWindow(loc);
        	        		mMagicOriginalPreviewRect.set(
        	        				loc[0], 
        	        				loc[1], 
        	        				loc[0] + originalPreview.getWidth(), 
        	        				loc[1] + originalPreview.getHeight());
        	        	}
    	        	});
    	}
    	
    	if(mMagicMenuViewRect == null){
    		mMagicMenuViewRect = new Rect();

        	final View menuView = mMagiclens.getMenuView();
        	final View cateView = mMagiclens.getCateView();
        	
        	menuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					menuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					int[] loc = new int[2];
	        		menuView.getLocationInWindow(loc);
	        		mMagicMenuViewRect.left = loc[0];
	        		mMagicMenuViewRect.top = loc[1];
					
					Log.d("alex", "menuView=" + menuView.getWidth() + "," + menuView.getHeight());
				}
			});
        	
        	cateView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					cateView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					int[] loc = new int[2];
					cateView.getLocationInWindow(loc);
					mMagicMenuViewRect.right = loc[0] + cateView.getWidth();
	        		mMagicMenuViewRect.bottom = loc[1] + cateView.getHeight();
	        		
	        		Log.d("alex", "cateView=" + cateView.getWidth() + "," +
							cateView.getHeight() + ", " + mMagicMenuViewRect);
				}
			});
    	}
    }
    
    /**
     * Buffers and the frame callback must be set up after the base class starts preview.
     */
    protected void startPreview() {
        super.startPreview();
        preparePreviewCallback();
    }
    
    /**
     * Ends the one-time K3 shrink from initializeModuleControls. The filter view is shown again
     * once frames are flowing.
     */
    protected void postStartPreview() {
        super.postStartPreview();
        if (isKonKaFirstLaunch && "K3".equals(Models.getModel())) {
            mPreviewSurfaceView.expand();
            isKonKaFirstLaunch = false;
        }
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            mMagiclens.showFilterView(true);
        }
    }
    
    /**
     * Allocates a new buffer pool, queues the next one, and registers the buffered callback so
     * onPreviewCallback receives frames. Two status changes, 0 then 1, go through the same handler
     * and run in that order, resetting the burst for the new preview. mIsStartPreviewDone is set
     * last.
     */
    protected void preparePreviewCallback() {
        newDataBuffer();
        
        if (mCameraDevice != null && mPreviewCallBackBuffer != null) {
            mBufIndex = (mBufIndex + 1) % mPreviewCallBackBuffer.length;
            mCameraDevice.addCallbackBuffer(mPreviewCallBackBuffer[mBufIndex]);
        }
        
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewCallbackWithBuffer(mBufferedPreviewCallback);
        }
        
        if (mBurst != null) {
            mNormalHandler.obtainMessage(BURST_CHANGE_STATUS, 0, 0, null)
                    .sendToTarget();
            mNormalHandler.obtainMessage(BURST_CHANGE_STATUS, 1, 0, null).sendToTarget();
        }
        
        mIsStartPreviewDone = true;
    }
    
    /**
     * Only in full-size builds, tells the device through "qc-ext-mode" whether the filter
     * ("magic-lens") is active.
     */
    @Override
    protected void updateCameraParametersPreference() {
        super.updateCameraParametersPreference();
        if (Build.UCAM_FULL_SIZE.isOn()) {
            if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
                mParameters.set("qc-ext-mode", "magic-lens");
            } else {
                mParameters.set("qc-ext-mode", "none");
            }
        }
    }
    
    /**
     * The shader strings are set only while the filter is on. When it is off, both are explicitly
     * set to "none" so values from earlier frames don't stay.
     */
    protected void setFullSizeParam() {
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            if (mMagiclensVertexShader != null) {
                mParameters.set("vertex-shader", mMagiclensVertexShader);
            }
            if (mMagiclensFragmentShader != null) {
                mParameters.set("fragment-shader", mMagiclensFragmentShader);
            }
            if (mMagiclensParams != null) {
                mParameters.set("ext-mode-param", mMagiclensParams);
            } else {
                mParameters.set("ext-mode-param", "none");
            }
        } else {
            mParameters.set("vertex-shader", "none");
            mParameters.set("fragment-shader", "none");
        }
    }
    
    /**
     * With magiclens on, every frame goes to the lens and the buffer is queued again at once. With
     * magiclens off and no burst running, the buffer is not queued again here, so frames stop
     * arriving until addPreviewBuffer is called again, as BURST_START_CAPTURE does.
     */
    protected void onPreviewCallback(byte[] data) {
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            mMagiclens.setPreviewData(data, mBitPerPixels);
            addPreviewBuffer();
        }
        
        Log.d("alex", mPreviewWidth + "," + mPreviewHeight);
        // While a burst captures with the filter on, each frame asks Magiclens for a burst capture
        // and the result returns through captureComplete. Without the filter, the raw frame goes
        // straight to the burst and the buffer is queued again. In the save state the filter's
        // capture is switched off.
        if (mBurst != null && mBurst.mStatus == Burst.STATE_CAPTURE) {
            if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
                mMagiclens.capture(Magiclens.CaptureMode.BURST);
            } else  {
                mBurst.burstModeProcess(data);
                addPreviewBuffer();
            }
        } else if (mBurst != null && mBurst.mStatus == Burst.STATE_SAVE) {
            if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
                mMagiclens.capture(Magiclens.CaptureMode.OFF);
            }
        }
    }
    
    /**
     * The flag is ignored, and a buffer is always queued.
     */
    public void addBuffer(boolean isUseBufferCb) {
        addPreviewBuffer();
    }
    
    /**
     * The anti-vibrate wait ends once a picture is saved, so the waiting icon goes back to the
     * ready icon.
     */
    protected void savePicture(Bitmap bitmap, byte[] jpegData) {
        super.savePicture(bitmap, jpegData);
        
        if (mShutterButton != null && isAntiVibrateOn()) {
            mAntiVibrating = false;
            mShutterButton.setImageResource(R.drawable.btn_vibrate);
        }
    }
    
    /**
     * Returns null when the filter is off. Otherwise it decodes the JPEG and reads its EXIF
     * orientation. For the back camera the bitmap is rotated by mJpegRotation minus that value,
     * and for the front camera by their sum. For example, a back-camera mJpegRotation of 90 with
     * EXIF 90 gives 0.
     */
    protected Bitmap applyMagiclens(byte[] data) {
        Bitmap bmp = null;
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            LogUtil.startLogTime("bo Decode");
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            int orientation = ExifUtil.getOrientation(data);
            LogUtil.stopLogTime("bo Decode");
            
            LogUtil.startLogTime("bo Apply");
            if (mCameraId == Const.CAMERA_BACK) {
                mMagiclens.applyBitmap(bmp, mJpegRotation - orientation);
            }else{
            	mMagiclens.applyBitmap(bmp, mJpegRotation + orientation);
            }
            LogUtil.stopLogTime("bo Apply");
        }
        
        return bmp;
    }
    
    /**
     * Receives the filtered bitmap from Magiclens. During burst capture the bytes go to the burst.
     * In preview state, or with no burst, they are saved as one picture. In the save state neither
     * branch runs and the frame is dropped. In every non-null case the bitmap is recycled here, so
     * the caller must not use it afterwards.
     */
    public void captureComplete(Bitmap resultBitmap, int picW, int picH) {
        if (mFlashView != null) {
            mFlashView.setVisibility(View.GONE);
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            byte[] bytes = Utils.transformBitmapToBuffer(resultBitmap);
            
            if (mBurst != null && mBurst.mStatus == Burst.STATE_CAPTURE) {
                mBurst.burstModeProcess(bytes);
            } else if (mBurst == null || mBurst != null && mBurst.mStatus == Burst.STATE_PREVIEW) {
                int orientation = mOrientation;
                // On OPSSON_IVO6600 the orientation is turned 180 degrees. For example, 270
                // becomes 90. A result of 0 leaves the JPEG untouched.
                if ("OPSSON_IVO6600".equals(Models.getModel())) {
                    orientation = (orientation + 180) % 360;
                }
                if (orientation > 0) {
                    bytes = ImageProcessJni.SetJpegOrientation(bytes, orientation);
                }
                savePicture(null, bytes);
                // A delay-capture shot ends here, where the filtered picture is saved, and the
                // camera goes back to IDLE.
                if (mDelayCapture.isDelayCapturing()) {
                    mDelayCapture.stopDelayCapture();
                    if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
                        mMagiclens.delayCaptureStop();
                    }
                    setCameraState(IDLE);
                }
            }
            resultBitmap.recycle();
            setFlashTorch(false);
        }
    }
    
    /**
     * Dynamic focus is off while the filter menu is open and comes back when the menu closes.
     */
    public void effectMenuVisibleChanged(boolean isVisible) {
        mActivity.setMagiclensSettingMenuState(isVisible);
        if (isVisible) {
            setDynamicFocusOff();
        } else {
            setDynamicFocus();
        }
    }
    
    /**
     * Returns true, consuming back, while the burst is not in preview. It returns to preview only
     * when the progress view is hidden, so back is swallowed while progress shows.
     */
    protected boolean burstOnBackPressed() {
        boolean ret = true;
        if (mBurst.mStatus != Burst.STATE_PREVIEW) {
            if (!mBurst.isProgressVisible()) {
                mBurst.changeStatusTo(Burst.STATE_PREVIEW);
            }
        } else {
            ret = false;
        }
        return ret;
    }
    
    public boolean onBackPressed() {
        if (burstOnBackPressed()) {
            return true;
        }
        
        return super.onBackPressed();
    }
    
    public void onPauseAfterSuper() {
        if (mDelayCapture.isDelayCapturing()) {
            mDelayCapture.stopDelayCapture();
        }
        
        // Pausing ends any burst and delay countdown so the module resumes in preview state.
        if (mBurst.mStatus != Burst.STATE_PREVIEW) {
            mBurst.changeStatusTo(Burst.STATE_PREVIEW);
        }
        
        // 如果在录制过程中，直接置状态为非录制状态，不接收以后的数据
        if (mBurstMode) {
            mBurstMode = false;
        }
        // Stops every sensor and drops any pending START_RECEIVE_PREVIEWDATA message so nothing
        // fires after the pause.
        mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_ALL);
        mNormalHandler.removeMessages(START_RECEIVE_PREVIEWDATA);
        
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            mMagiclens.showFilterView(false);
        }
        
        // Resets the shared filter resources to the back-camera set when pausing on the front
        // camera.
        if (isFrontCamera()) {
            MagiclensUIResource.getInstance().onSwitchCamera(false);
        }
        
        // The last thumbnail is written to the app's files dir as "last_image_thumb", except for
        // image-capture intents.
        if (!mIsImageCaptureIntent && mThumbController != null) {
            mThumbController.storeData(new File(mActivity.getFilesDir(), "last_image_thumb"));
        }
        
        super.onPauseAfterSuper();
    }
    
    public void onDestroy() {
        if (mBurst != null) {
            mBurst = null;
        }
        // Clears the native burst listener and releases Magiclens before the base class tears
        // down.
        ImageProcessJni.setBurstListener(null);
        
        if (mMagiclens != null) {
            mMagiclens.unInit();
        }
        mMagiclens = null;
        
        super.onDestroy();
    }
    
    /**
     * The shutter comes back only when mActivity.getPowerStatus() is false. The substitute
     * thumbnail and effect buttons are always re-enabled.
     */
    protected void enableAllButton() {
        super.enableAllButton();
        
    	if(!mActivity.getPowerStatus()){
    		mShutterButton.setEnabled(true);
    	}
        if (mThumbnailViewSub != null) {
            mThumbnailViewSub.setEnabled(true);
        }
        if (mEffectButton != null) {
            mEffectButton.setEnabled(true);
        }
    }
    
    protected boolean isBurstCapturing() {
        return mBurstMode && !mBurstFinished;
    }
    
    /**
     * Reverses disableAllButtonWhenBurst. It runs from BURST_SAVE_FINISH, with the same
     * power-status rule for the shutter.
     */
    private void enableAllButtonWhenBurst() {
        mThumbnailViewSub.setEnabled(true);
        mEffectButton.setEnabled(true);
        
        mActivity.showTopSettingsIcon();
        
        mRemainingPicNumTextView.setVisibility(View.VISIBLE);
        if(!mActivity.getPowerStatus()){
    		mShutterButton.setEnabled(true);
    	}
    }
    
    private void disableAllButtonWhenBurst() {
        mThumbnailViewSub.setEnabled(false);
        mEffectButton.setEnabled(false);
        mActivity.hideTopSettingsIcon();
        
        mRemainingPicNumTextView.setVisibility(View.GONE);
    }
    
    /**
     * Turns off the shutter, gallery and effect buttons, for example before a delay countdown.
     * focusAndCapture turns them back on with enableAllButton.
     */
    protected void disableAllButton() {
        if (mShutterButton != null) {
            mShutterButton.setEnabled(false);
        }
        if (mThumbnailViewSub != null) {
            mThumbnailViewSub.setEnabled(false);
        }
        if (mEffectButton != null) {
            mEffectButton.setEnabled(false);
        }
    }
    
    @Override
    protected void getQuickCaptureSettings() {
        super.getQuickCaptureSettings();
    }
    
    /**
     * The shared end of the delay and anti-vibrate paths. It starts autofocus, then either sends
     * MAGICLENS_START_CAPTURE 200 ms later with the torch on and stops the filter's delay view, or
     * calls doSnap. Controls are re-enabled at once, not after saving.
     */
    private void focusAndCapture() {
        mFocusManager.handleAutoFocus(FocusOverlayManager.FOCUS_TYPE_AUTO, true);
        if (mMagiclens != null && mMagiclens.isMagiclenEnable()) {
            setFlashTorch(true);
            mNormalHandler.sendEmptyMessageDelayed(MAGICLENS_START_CAPTURE, 200);
            mMagiclens.delayCaptureStop();
        } else {
            mFocusManager.doSnap();
        }
        enableAllButton();
        mActivity.showTopSettingsIcon();
    }
    
    protected void delayCaptureDoSnapImpl() {
        focusAndCapture();
    }
    
    /**
     * Fires the anti-vibrate capture when sensorType reaches mAntiVibrateTime with data 0. For
     * example, with mAntiVibrateTime 1500, a call with (1600, 0) captures, while (1600, 1) or (0,
     * 0) is ignored. The vibrate sensor is unregistered first, so this fires once per wait.
     */
    public void onSensorChanged(long sensorType, long data) {
        if (sensorType == 0 || data != 0) {
            return;
        }
        
        if (sensorType >= mAntiVibrateTime) {
            mShutterButton.setImageResource(R.drawable.btn_vibrate_take);
            mShutterButton.clearAnimation();
            mSensorManager.unRegisterSensor(SensorConst.SENSOR_REF_VIBRATE);
            focusAndCapture();
        }
    }
    
    public Handler getHandler() {
        return mNormalHandler;
    }
    
    /**
     * Does nothing on the listed models or without parameters. If there is no camera device, the
     * change stays in mParameters and is only logged.
     */
    protected void setHighFrameRate(boolean isHighFrameRate) {
        if ("GT_P1000".equals(Models.getModel()) 
                || "HTC_One_X".equals(Models.getModel())
                || "XT928".equals(Models.getModel())
                || "MI_ONE_Plus".equals(Models.getModel())
                || "ISW11M".equals(Models.getModel())
                || "MI_ONE_C1".equals(Models.getModel())
                || mParameters == null) {
            return;
        }
        
        if (isHighFrameRate) {
            setCameraMaxFrameRate();
        } else {
            setCameraMinFrameRate();
        }
        
        if (mCameraDevice != null) {
            mCameraDevice.setParameters(mParameters);
        } else {
            LogUtils.debug(TAG, "set Hight FrameRate fail");
        }
    }
    
    /**
     * Sets the highest supported rate when it differs from the current one. For example, rates
     * [15,24,30] at 24 give 30 and return true. Returns false when the rate is already the
     * maximum, the list is null, or any exception is thrown.
     */
    protected boolean setCameraMaxFrameRate() {
        boolean isSuccess = false;
        try {
            int max = 30;
            List<Integer> frames = mParameters.getSupportedPreviewFrameRates();
            if (frames != null) {
                max = Collections.max(frames);
            }
            if (frames != null && mParameters.getPreviewFrameRate() != max) {
                mParameters.setPreviewFrameRate(max);
                isSuccess = true;
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "setCameraMaxFrameRate failed");
        }
        
        return isSuccess;
    }
    
    /**
     * Targets 7 fps, and binarySearch needs the list in ascending order. Traced: [7,15] finds 7.
     * [5,10,15] gives -2, so index 0, which is 5, the largest rate below 7. [10,15,30] gives -1,
     * so the smallest rate, 10. A null list sets 7 directly.
     */
    protected void setCameraMinFrameRate() {
        int min = 7;
        List<Integer> frames = mParameters.getSupportedPreviewFrameRates();
        if (frames == null) {
            mParameters.setPreviewFrameRate(min);
            return;
        }
        
        int search = Collections.binarySearch(frames, 7);
        if (search == -1) {
            min = frames.get(0);
        } else if (search < -1) {
            min = frames.get(-search - 1 - 1);
        }
        
        mParameters.setPreviewFrameRate(min);
    }
    
    /**
     * Skipped on ISW16SH, without a device, and for the front camera. The torch turns on only when
     * the flash preference is "on", while turning it off always cancels. The parameters are pushed
     * even when neither branch changed them.
     */
    private void setFlashTorch(boolean isOn) {
        if ("ISW16SH".equals(Models.getModel()) || mCameraDevice == null) {
            return;
        }
        
        if (isFrontCamera()) {
            return;
        }
        
        FlashMode fm = FlashMode.instance(mCameraId);
        String flashMode = mPreferences.getString("pref_camera_flashmode_key", getDefaultFlashMode());
        if (isOn && "on".equals(flashMode)) {
            fm.setFlashTorch(mParameters);
        } else if (!isOn) {
            fm.cancelFlashTorch(mParameters);
        }
        mCameraDevice.setParameters(mParameters);
    }
    
    /**
     * Defaults flash to "off" in filter mode without full-size capture, matching the removal of
     * "auto" in initPreference.
     */
    protected String getDefaultFlashMode() {
        return mMagiclens != null && mMagiclens.isMagiclenEnable() && !Build.UCAM_FULL_SIZE.isOn() ?
                "off" : super.getDefaultFlashMode();
    }
    
    /**
     * On ZTE_T_U880 the EXIF data is not read, and the module's JPEG rotation is used instead.
     */
    protected int getExifOrientation(byte[] jpeg) {
        return "ZTE_T_U880".equals(Models.getModel()) 
                ? mJpegRotation : super.getExifOrientation(jpeg);
    }
    
    @Override
    public void onVisible(int vis) {
        super.onVisible(vis);
        
        // View.GONE is 8, so this reverses the visibility: VISIBLE (0) hides the bar as GONE, GONE
        // shows it as VISIBLE, and INVISIBLE (4) stays INVISIBLE.
        int visibility = View.GONE - vis;
        mRootView.findViewById(R.id.bottom_bar).setVisibility(visibility);
    }
    
	@Override
	public long getToken() {
		return getPreferenceGroupToken();
	}
	// for settings in arc
	public void onViewClick(int viewId) {
		switch (viewId) {
			// Closes the arc panel, the filter and the flash list before opening the settings
			// list. The list is opened only if it is not already showing.
			case R.id.btn_advance_settings_layout:
			case R.id.btn_advance_settings:
				isArcSetting = false;
				if(mActivity.mArcTopSettings.isShown()){
					mActivity.hideArcTopSettings(true);
				} 
				if(mMagiclens != null && mMagiclens.isMagiclenEnable() && getId() == MODULE_NORMAL){
		        	hideEffectFilterView();
		        }
				if (mFlashListView.getVisibility() == View.VISIBLE) {
					mFlashListView.setVisibility(View.GONE);
				}
				if (!mSettingListView.isShown()) {
					mActivity.mTopSettingIcon
							.setImageResource(R.drawable.btn_function_setting_pressed);
					// Without 16:9 the picture-ratio item is left out. In both branches titleList
					// has one more entry than items, the general settings title.
					if (!AppConfig.getInstance().getmIs16x9Visiable()) {
						String[] items = {
								"sf_pref_camera_shuttersoundmute_key",
								"sf_pref_camera_delaycapture_key",
								"sf_pref_camera_splitline_key" };
						int titleList[] = {
								R.string.pref_camera_shuttersoundmute_entry_title,
								R.string.pref_camera_delaycapture_title,
								R.string.pref_camera_splitline_title,
								R.string.text_settings_title};
						showSettingMenu(items, titleList);
					} else {
						String[] items = {
								"sf_pref_camera_shuttersoundmute_key",
								"pref_camera_picsize_key",
								"sf_pref_camera_delaycapture_key",
								"sf_pref_camera_splitline_key" };

						int titleList[] = {
								R.string.pref_camera_shuttersoundmute_entry_title,
								R.string.pref_camera_picsize_title,
								R.string.pref_camera_delaycapture_title,
								R.string.pref_camera_splitline_title,
								R.string.text_settings_title};
						showSettingMenu(items, titleList);
					}
				}
				break;
			case R.id.top_flash_button:
				super.onViewClick(viewId);
				break;
			default:
				super.onViewClick(viewId);
				break;
		}
	}
	
}
