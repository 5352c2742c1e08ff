/*
 * Runs the camera screen. It builds the top bar, the arc settings and the module menu once, then
 * hosts one CameraModule at a time in mFrame and forwards lifecycle, key, touch, click and
 * activity-result calls to it. Switching modules, from the menu or from resumeCamera, takes the
 * old module through pause, stop and destroy, clears the frame and starts the new one. mHandler
 * carries two jobs: closing the module menu, and dropping the keep-screen-on flag after a timeout.
 * Modules can query storage and battery state here before they capture.
 */
package com.ixvovo.ucam;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.launcher.Item;
import com.ixvovo.ucam.launcher.settings.CheckVersion;
import com.ixvovo.ucam.launcher.settings.UpdatePrompt;
import com.ixvovo.ucam.license.LicenseCheck;
import com.ixvovo.ucam.modules.ModuleCreator;
import com.ixvovo.ucam.modules.menu.ModuleMenu;
import com.ixvovo.ucam.modules.menu.OnModuleMenuVisibleListener;
import com.ixvovo.ucam.settings.ui.ArcWrapper;
import com.ixvovo.ucam.settings.ui.XArcSeekBar;
import com.ixvovo.ucam.ui.OnScreenHint;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ugallery.ImageGallery;
import com.ixvovo.uphoto.ImageEditControlActivity;

/**
 * The launcher activity: hosts one CameraModule at a time in its frame, owns the top bar, the arc
 * settings and the module menu, and hands the module every lifecycle, key, touch and click.
 */
public class CameraActivity extends ActivityBase implements ModuleMenu.OnChangeModuleListener,
        View.OnClickListener {
    private static final String TAG = "CameraActivity";
    /** Intent extra naming the module to start, for the modes the menu does not offer. */
    public static final String EXTRA_MODULE = "category";

    private static final int MSG_CLOSE_MODULE_MENU = 12;
    private static final int MSG_CLEAR_SCREEN_ON = 13;
    /**
     * Two minutes in ms. When this passes with no new resume or sendTimeoutMessage, the screen may
     * turn off again.
     */
    private static final int SCREEN_ON_TIMEOUT = 2 * 60 * 1000;
    /**
     * Compared against size[1] from Utils.calculateSDSize. Below it the storage hint shows.
     */
    private static final long LOW_STORAGE_THRESHOLD = 50000000;
    /**
     * Battery level at or below which getPowerStatus reports low, unless the device is charging.
     */
    private static final int LOW_BATTERY_LEVEL = 5;
    /**
     * Ring width in pixels. The dial's reset zone is the circle of four widths inside its rings;
     * at 24 the innermost ring (picture size) fell inside it on a density 1.0 screen.
     */
    private static final int ARC_ITEM_WIDTH = 16;

    /**
     * Assigned by startModule from onCreate onward. The forwarding methods below use it without a
     * null check.
     */
    public CameraModule mCurrentModule;
    public XArcSeekBar mXArcSeekBar;
    public View mArcTopSettings;
    public ImageView mFlashButton;
    public ImageView mTopSettingIcon;
    public View mSwitcherButton;

    private ViewGroup mRootView;
    private ViewGroup mFrame;
    private View mTopBar;
    private View mTopBarRight;
    private ModuleMenu mModuleMenu;
    /** The rings of the arc settings, outermost first; each module hands them its preferences. */
    private final ArcWrapper[] mArcWrappers = new ArcWrapper[] {
            new ArcWrapper("pref_camera_scenemode_key", ARC_ITEM_WIDTH),
            new ArcWrapper("pref_camera_exposure_key", ARC_ITEM_WIDTH),
            new ArcWrapper("pref_camera_whitebalance_key", ARC_ITEM_WIDTH),
            new ArcWrapper("pref_camera_picturesize_key", ARC_ITEM_WIDTH)};
    private final LicenseCheck mLicenseCheck = new LicenseCheck();
    private OrientationEventListener mOrientationListener;
    /**
     * The last orientation as rounded by Utils.roundOrientation. It is passed to the module menu
     * whenever the menu opens or closes.
     */
    private int mOrientation = 0;
    /**
     * When false, touches skip the module and take only the normal view dispatch. It is set
     * through setmNeedGestureDetector.
     */
    private boolean mNeedGestureDetector = true;
    /**
     * The last free size read by updateStorageSpaceAndHint. It is 0 when the size could not be
     * read.
     */
    private long mStorageSpace;
    /**
     * Non-null exactly while the low-storage hint is shown, which isHintShowed relies on.
     */
    private OnScreenHint mStorageHint;

    /**
     * Built with the default constructor during activity construction, so messages run on the main
     * thread, where the window and views may be changed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLOSE_MODULE_MENU) {
                // arg1 is the menu position, arg2 whether the chosen module must be started
                hideModuleMenu();
                if (msg.arg2 == 1) {
                    mModuleMenu.switchModeChange(msg.arg1);
                }
            } else if (msg.what == MSG_CLEAR_SCREEN_ON) {
                // Lets the screen time out again. removeTimeoutMessage sets this flag and
                // sendTimeoutMessage schedules its removal.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.camera_main);
        // The layout's root is the first child of the content view, and its first child is the
        // frame that modules draw into, so the layout must keep that order.
        mRootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mFrame = (ViewGroup) mRootView.getChildAt(0);
        mTopBar = findViewById(R.id.top_bar);
        mTopBarRight = findViewById(R.id.top_bar_right_layout);
        mFlashButton = (ImageView) findViewById(R.id.top_flash_button);
        mSwitcherButton = findViewById(R.id.top_switcher_button);
        mTopSettingIcon = (ImageView) findViewById(R.id.btn_advance_settings);
        mArcTopSettings = findViewById(R.id.top_settings);
        // The arc seek bar must be the first child of the top settings view.
        mXArcSeekBar = (XArcSeekBar) ((ViewGroup) mArcTopSettings).getChildAt(0);
        for (ArcWrapper wrapper : mArcWrappers) {
            mXArcSeekBar.addItem(wrapper);
        }
        // All four views report to onClick, which passes only the view id on to the current
        // module.
        mFlashButton.setOnClickListener(this);
        mSwitcherButton.setOnClickListener(this);
        mTopSettingIcon.setOnClickListener(this);
        findViewById(R.id.btn_advance_settings_layout).setOnClickListener(this);

        // The menu is set up before startModule, because startModule may hand it the module as a
        // visibility listener.
        mModuleMenu = new ModuleMenu(this, mRootView, mHandler);
        mModuleMenu.setOnChangeModuleListener(this);
        mModuleMenu.initModuleMenu(mTopBar);
        new CheckVersion().toUpdate(this, new UpdatePrompt(this));

        // The sensor angle is rounded for the activity's own use, but the module gets the raw
        // angle, including ORIENTATION_UNKNOWN.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    mOrientation = Utils.roundOrientation(orientation, mOrientation);
                }
                if (mCurrentModule != null) {
                    mCurrentModule.onOrientationChanged(orientation);
                }
            }
        };
        // This is the last step, because the views, the menu and the listener must exist before
        // the module's init runs.
        startModule(getModuleId(getIntent()));
    }

    /**
     * Capture intents from other apps select the interface modules. Otherwise the EXTRA_MODULE
     * extra decides, and MODULE_NORMAL is used when the extra is absent.
     */
    private int getModuleId(Intent intent) {
        String action = intent.getAction();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            return CameraModule.MODULE_CAMERA_INTERFACE;
        } else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
            return CameraModule.MODULE_VIDEO_INTERFACE;
        }
        return intent.getIntExtra(EXTRA_MODULE, CameraModule.MODULE_NORMAL);
    }

    /**
     * mCurrentModule is set before init, because BaseModule.init reads it to choose the camera.
     */
    private void startModule(int moduleId) {
        mCurrentModule = ModuleCreator.createModule(this, moduleId);
        if (mCurrentModule instanceof OnModuleMenuVisibleListener) {
            mModuleMenu.setOnModuleMenuVisible((OnModuleMenuVisibleListener) mCurrentModule);
        }
        mCurrentModule.init(this, mFrame);
    }

    @Override
    public void onChangedModule(Item item) {
        restartModule(item.getModuleId());
        mModuleMenu.updateModuleAfter(mRootView, item.getModuleId());
    }

    /**
     * Ends the current module and starts the given one in the same frame; the camera is released
     * by the old module's pause and opened again by the new one.
     */
    private void restartModule(int moduleId) {
        // The old module goes through the same order the activity lifecycle gives it: pause before
        // and after super, then stop, then destroy.
        LogUtils.debug(TAG, "change module %d to %d", mCurrentModule.getId(), moduleId);
        mCurrentModule.onPauseBeforeSuper();
        mCurrentModule.onPauseAfterSuper();
        mCurrentModule.onStop();
        mCurrentModule.onDestroy();
        // Removes the old module's views so the new init starts on an empty frame.
        mFrame.removeAllViews();
        // Closed without animation so the arc settings are not left open over the new module.
        hideArcTopSettings(false);
        startModule(moduleId);
        // The new module is resumed right here, because no activity onResume follows a switch.
        mCurrentModule.onResumeBeforeSuper();
        mCurrentModule.onResumeAfterSuper();
    }

    @Override
    public void onChangedNetworkModule(Item item) {
        // Network items open their own activity and leave the current module in place.
        startActivity(item.getAction());
    }

    @Override
    protected void onResume() {
        // The module is called on both sides of super, so it can act before and after the
        // framework's own resume.
        mCurrentModule.onResumeBeforeSuper();
        super.onResume();
        mCurrentModule.onResumeAfterSuper();
        // Orientation updates flow only between onResume and onPause.
        mOrientationListener.enable();
        updateStorageSpaceAndHint();
        // Each resume restarts the two-minute screen-on countdown.
        sendTimeoutMessage();
    }

    @Override
    protected void onPause() {
        mCurrentModule.onPauseBeforeSuper();
        super.onPause();
        mCurrentModule.onPauseAfterSuper();
        mOrientationListener.disable();
        // The hint is dropped on pause and built again by updateStorageSpaceAndHint on the next
        // resume.
        if (mStorageHint != null) {
            mStorageHint.cancel();
            mStorageHint = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCurrentModule.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCurrentModule.onDestroy();
        // Drops pending menu and screen-on messages so none of them runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        mCurrentModule.onViewClick(v.getId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The module sees the key first, and the default handling runs only when the module
        // returns false.
        return mCurrentModule.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mCurrentModule.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the module menu is open, or gestures are off, touches bypass the module and take
        // the normal view dispatch.
        if (mNeedGestureDetector && !isShowModuleMenu() && mCurrentModule.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: the module menu, then the arc settings, then whatever the
        // module handles. Only when none of these applies does the activity's default back run.
        if (isShowModuleMenu()) {
            hideModuleMenu();
        } else if (!hideArcTopSettings(true) && !mCurrentModule.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picture picked for the editor (the menu's Edit) opens in the editor.
        if (requestCode == ModuleMenu.REQUEST_CODE_PICK) {
            if (resultCode == RESULT_OK) {
                // Only the first picked URI opens in the editor.
                Parcelable[] picked = data.getParcelableArrayExtra(ImageGallery.EXTRA_IMAGE_URIS);
                startActivity(new Intent(this, ImageEditControlActivity.class).setData((Uri) picked[0]));
            }
            return;
        }
        mCurrentModule.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        mCurrentModule.onUserInteraction();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        mCurrentModule.onConfigurationChanged(config);
    }

    public CameraModule getCurrentMoudle() {
        return mCurrentModule;
    }

    public LicenseCheck getLicenseCheck() {
        return mLicenseCheck;
    }

    public void setmNeedGestureDetector(boolean need) {
        mNeedGestureDetector = need;
    }

    /**
     * Restarts the camera so a changed quick setting takes effect: the module is paused and
     * resumed, or with restartActivity built again from its layout up.
     */
    public void resumeCamera(boolean restartActivity) {
        if (restartActivity) {
            // Rebuilds a module with the same id, so its views come back from the layout up.
            restartModule(mCurrentModule.getId());
            return;
        }
        // The pause releases the camera and the resume opens it again, while the module's views
        // stay as they are.
        mCurrentModule.onPauseBeforeSuper();
        mCurrentModule.onPauseAfterSuper();
        mCurrentModule.onResumeBeforeSuper();
        mCurrentModule.onResumeAfterSuper();
    }

    public long getStorageSpace() {
        return mStorageSpace;
    }

    public void updateStorageSpaceAndHint() {
        long[] size = Utils.calculateSDSize(this);
        // size[1] is taken as the free space. A null or shorter array counts as 0, which shows the
        // no-storage text.
        mStorageSpace = (size == null || size.length < 2) ? 0 : size[1];
        // Example: 30000000 is below the threshold and shows the low-space text, 0 shows the
        // no-storage text, and 60000000 hides any hint.
        if (mStorageSpace < LOW_STORAGE_THRESHOLD) {
            String text = getString(mStorageSpace <= 0 ? R.string.no_storage : R.string.spaceIsLow_content);
            // One hint is reused and only its text is updated, so repeated calls do not stack
            // hints.
            if (mStorageHint == null) {
                mStorageHint = OnScreenHint.makeText(this, text);
            } else {
                mStorageHint.setText(text);
            }
            mStorageHint.show();
        } else if (mStorageHint != null) {
            mStorageHint.cancel();
            mStorageHint = null;
        }
    }

    public boolean isHintShowed() {
        return mStorageHint != null;
    }

    /**
     * True when the battery is too low to take pictures.
     */
    public boolean getPowerStatus() {
        // Passing a null receiver returns the sticky battery broadcast without registering
        // anything.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        // The defaults of 100 and 0 mean a missing extra never reports low battery.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        // Example: level 4 while discharging gives true; level 4 while charging, or level 6, gives
        // false.
        return level <= LOW_BATTERY_LEVEL && status != BatteryManager.BATTERY_STATUS_CHARGING;
    }

    /** Keeps the screen on while recording. */
    public void removeTimeoutMessage() {
        // Removing the pending clear keeps the flag from being dropped in the middle of a
        // recording.
        mHandler.removeMessages(MSG_CLEAR_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Lets the screen turn off again after a while. */
    public void sendTimeoutMessage() {
        mHandler.removeMessages(MSG_CLEAR_SCREEN_ON);
        // Any earlier countdown is removed first, so only one clear is pending and it counts from
        // the latest call.
        mHandler.sendEmptyMessageDelayed(MSG_CLEAR_SCREEN_ON, SCREEN_ON_TIMEOUT);
    }

    public void OnClickShowModuleMenu() {
        // The arc settings are closed before the menu opens.
        hideArcTopSettings(false);
        mModuleMenu.showModuleMenu(mOrientation);
    }

    public boolean isShowModuleMenu() {
        return mModuleMenu.isShowModuleMenu();
    }

    public void hideModuleMenu() {
        mModuleMenu.setModuleMenuVisibility(View.GONE, mOrientation);
    }

    /** The camera screen shows no module name, so there is none to hide. */
    public void hideModuleName() {
    }

    public Iterable<ArcWrapper> getArcWrappers() {
        // A fixed-size list over the array, so callers cannot add or remove rings.
        return java.util.Arrays.asList(mArcWrappers);
    }

    public void initArcTopSettings() {
        mXArcSeekBar.invalidate();
    }

    public void showArcTopSettings() {
        mArcTopSettings.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when the arc settings were shown and are now hidden.
     */
    public boolean hideArcTopSettings(boolean animate) {
        // isShown also needs every ancestor to be visible, so under a hidden parent this returns
        // false and changes nothing.
        if (!mArcTopSettings.isShown()) {
            return false;
        }
        mArcTopSettings.setVisibility(View.GONE);
        return true;
    }

    public void showTopSettingsIcon() {
        mTopBarRight.setVisibility(View.VISIBLE);
    }

    public void hideTopSettingsIcon() {
        // INVISIBLE keeps the icons' space, so the bar's layout does not shift.
        mTopBarRight.setVisibility(View.INVISIBLE);
    }

    public void updateTopSettingsIcon(boolean showFlash, boolean showSwitchCamera) {
        mFlashButton.setVisibility(showFlash ? View.VISIBLE : View.INVISIBLE);
        mSwitcherButton.setVisibility(showSwitchCamera ? View.VISIBLE : View.INVISIBLE);
        // Icons shown here come back enabled as well.
        enabledTopIcon(true);
    }

    public void updateFlashIcon(int drawableId) {
        mFlashButton.setImageResource(drawableId);
    }

    public void enabledTopIcon(boolean enabled) {
        mFlashButton.setEnabled(enabled);
        mSwitcherButton.setEnabled(enabled);
        mTopSettingIcon.setEnabled(enabled);
    }

    public void setTopBarHalfAlpha(boolean half) {
        // 128 of 255 is about half opacity. Only the background drawable fades, not the icons.
        mTopBar.getBackground().setAlpha(half ? 128 : 255);
    }

    /** The top settings stay out of reach while the lens menu is open. */
    public void setMagiclensSettingMenuState(boolean menuVisible) {
        mTopSettingIcon.setEnabled(!menuVisible);
    }

    /** While a captured picture is reviewed the top bar is hidden. */
    public void setReviewState(boolean reviewing) {
        mTopBar.setVisibility(reviewing ? View.GONE : View.VISIBLE);
    }
}
