/*
 * Runs a camera mode that builds a collage: each shot, or each image picked from the gallery,
 * becomes a thumbnail in a CollageMenuAdapter shown as a horizontal strip. Capture follows the
 * shared BaseModule path (handlePictureData, then setLastPictureThumb), and a one-shot flag makes
 * only the next thumbnail after a capture join the collage. Button clicks hide the top bar and
 * post delayed messages to mCollageHandler, which then cancels, finishes, opens the gallery, the
 * mode menu or the settings. changeUI swaps between the collage buttons and the normal review
 * thumbnail and rebuilds the strip each time, and an empty adapter sends the UI back to the camera
 * layout.
 */
package com.ixvovo.ucam.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.Const;
import com.ixvovo.ucam.FocusOverlayManager;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.params.FocusMode;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.modules.collage.CollageMenuAdapter;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewGestures;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.puzzle.PuzzleActivity;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.ugallery.ImageGallery;
import com.ixvovo.uphoto.ImageEditControlActivity;

public class CollageModule extends BaseModule implements CollageMenuAdapter.ThumbnailListener {
    //Constant Value
    public static final int REFLUSH_CANCEL_VIEW = 8;
    /**
     * Message codes handled by mCollageHandler; each is posted SEND_TIME_DELAY milliseconds (400)
     * after hideTopBarView so the action runs once that call has been made.
     */
    public static final int REFLUSH_GALLERY_VIEW = 10;
    public static final int REFLUSH_MODE_VIEW = 11;
    public static final int REFLUSH_SETTING_VIEW = 12;
    public static final int REFLUSH_SURE_VIEW = 9;
    public static final int SEND_TIME_DELAY = 400;
    //Request Code
    private final static int REQUEST_CODE_PICK_IMAGE = 99999;
    /**
     * Holds the collage thumbnails and builds the strip's item views; created in init, so the code
     * that reads it runs only after that.
     */
    private CollageMenuAdapter mAdapter = null;
    private RotateImageView mCollageCancelBtn = null;
    public RotateImageView mCollageOkBtn = null;
    private LinearLayout mHorizontalLayout;
    private HorizontalScrollView mHorizontalScrollView;
    private RelativeLayout mThumbViewLayout = null;
    private ImageView mThumbShadowView = null;
    /**
     * One-shot flag set by handlePictureData and cleared in setLastPictureThumb, so only the
     * thumbnail of a freshly captured picture is added to the collage.
     */
    private boolean mNeedUpdateMenu = false;
    /**
     * Set when exactly nine images are picked and PuzzleActivity starts at once; passed to the
     * first setThumbnail of that pick and then cleared, so later thumbnails of the same pick get
     * false.
     */
    private boolean mIsPuzzleStarted = false;

    private Animation mFadeInFromBottom = null;
    private Animation mFadeOutFromBottom = null;

    protected CollageModule() {
        super(MODULE_COLLAGE);
    }

    @Override
    public String getName() {
        return "Collage";
    }

    @Override
    public void thumbnailChanged() {
        // Once the last thumbnail is gone, the collage buttons are hidden and the review thumbnail
        // comes back.
        if (mAdapter.getItemCount() == 0) {
            changeUI(false);
        }
    }

    @Override
    public void onShutterButtonFocus(boolean pressed) {
        // Ignored while paused, while collapseCameraControls returns true, or while capture or a
        // camera switch is under way.
        if (mPaused || collapseCameraControls() || !canUIPressed()) {
            return;
        }
        if (pressed) {
            // Don't show the focus indicator and lock the focus because the
            // button is clicked.
            LogUtils.debug("BaseModule", "onShutterButtonFocus Down");
            // A half-press starts an auto focus without the focus indicator, so a following full
            // press can snap on a locked focus.
            mFocusManager.handleAutoFocus(FocusOverlayManager.FOCUS_TYPE_AUTO, true);
        }
    }

    @Override
    public void onShutterButtonClick() {
        if (mPaused || collapseCameraControls() || !canUIPressed()) {
            return;
        } else if (mAdapter != null && mAdapter.getCount() > 9) {
            Toast.makeText(mActivity, mActivity.getString(R.string.collage_text_at_most_nine_pictures), Toast.LENGTH_SHORT).show();
            return;
        } else if (System.currentTimeMillis() - mLastClickTime < 500) {
            return;
        } else {
            mLastClickTime = System.currentTimeMillis();
        }
        // Do not take the picture if there is not enough storage.
        if (!checkStorage()) {
            return;
        }

        // If focus is still running with snap-on-finish or a snapshot is in progress, the shot is
        // deferred by setting mSnapshotOnIdle instead of being taken now.
        if (!mIsImageCaptureIntent && (mFocusManager.isFocusingSnapOnFinish() || mCameraState == SNAPSHOT_IN_PROGRESS)) {
            mSnapshotOnIdle = true;
        } else {
            mSnapshotOnIdle = false;
            updateFlashBeforeCapture();
            mFocusManager.doSnap();
        }
    }

    @Override
	public void onClick(View v) {
		if (!canUIPressed()) {
            return;
        }
        // Every branch hides the top bar first and then acts through a delayed message, so the
        // action runs after the bar has started closing.
        switch (v.getId()) {
            case R.id.collage_cancel :
            	isArcSetting = false;
            	hideTopBarView();
                mCollageHandler.sendEmptyMessageDelayed(REFLUSH_CANCEL_VIEW, SEND_TIME_DELAY);
                break;
            case R.id.collage_finish:
            	StatApi.CY_onEvent(mActivity, "Btn_addfinish");
            	isArcSetting = false;
            	hideTopBarView();
                mCollageHandler.sendEmptyMessageDelayed(REFLUSH_SURE_VIEW, SEND_TIME_DELAY);
                break;
            case R.id.review_thumbnail_layout:
            case R.id.collage_review_thumbnail_substitute:
            	isArcSetting = false;
            	hideTopBarView();
                mCollageHandler.sendEmptyMessageDelayed(REFLUSH_GALLERY_VIEW, SEND_TIME_DELAY);
                break;
            case R.id.top_switcher_mode:
            	isArcSetting = false;
            	hideTopBarView();
            	mCollageHandler.sendEmptyMessageDelayed(REFLUSH_MODE_VIEW, SEND_TIME_DELAY);
                break;
            case R.id.top_setting_button:
            	hideTopBarView();
            	// The settings button works as a toggle: if the settings panel is marked or
            	// already shown, this click only clears the mark; otherwise it posts the open
            	// message and sets the mark.
            	if((isArcSetting)||(mActivity.mArcTopSettings.isShown())){
            		isArcSetting = false;
            		break;
            	}else{
            		mCollageHandler.sendEmptyMessageDelayed(REFLUSH_SETTING_VIEW, SEND_TIME_DELAY);
            		isArcSetting = true;
            	}
            	break;
            
        }
    }

    /**
     * Steps through mode icons as a short animation: message 1 shows mRes[0..5] one frame every 50
     * ms, then resets to frame 0 and sends message 2, which opens the module menu.
     */
    private Handler mAnimHandle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mIndexAnim < 6) {
                    mSwitcherModeView.setImageResource(mRes[mIndexAnim]);
                    mIndexAnim++;
                    mAnimHandle.sendEmptyMessageDelayed(1, 50);
                }
                else {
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
     * Icon frames for mAnimHandle; the index check in that handler reads only the first six
     * entries.
     */
    private int mRes[] = {R.drawable.module_mode_icon1, R.drawable.ic_btn_mode_normal, R.drawable.module_mode_icon2,
                          R.drawable.module_mode_icon3, R.drawable.module_mode_icon4, R.drawable.module_mode_icon5,
                          R.drawable.module_mode_icon6, R.drawable.module_mode_icon7, R.drawable.module_mode_icon8,
                          R.drawable.module_mode_icon9, R.drawable.module_mode_icon10, R.drawable.module_mode_icon11,
                          R.drawable.module_mode_icon12};
    private int mIndexAnim = 0;

    /**
     * Runs the actions posted by onClick after the delay; each message code maps to exactly one
     * action.
     */
    private Handler mCollageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case REFLUSH_MODE_VIEW:
            		mActivity.OnClickShowModuleMenu();
            		break;
                case REFLUSH_CANCEL_VIEW:
                    cancelUiView();
                    break;
                case REFLUSH_SURE_VIEW:
                    // Opens the puzzle screen only when the adapter's count is above two;
                    // otherwise it shows the "at least two pictures" toast.
                    if (mAdapter.getCount() > 2) {
                        mAdapter.gotoPuzzleActivity();
                    } else {
                        Toast.makeText(mActivity, mActivity.getString(R.string.collage_text_at_least_two_pictures), Toast.LENGTH_LONG).show();
                    }
                    break;
                case REFLUSH_GALLERY_VIEW:
                	viewLastPicture();
                    break;
                case REFLUSH_SETTING_VIEW:
                	mActivity.showArcTopSettings();
                	break;
                default:
                    break;
            }
        }
    };

    /**
     * Grid variant of the add-item click: only the cell whose position equals the thumbnail count
     * opens the picker, asking for the remaining free slots (max count minus current count).
     */
    private AdapterView.OnItemClickListener mGridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (canUIPressed() && position == mAdapter.getItemCount()) {
                int picked = mAdapter.getMaxItemCount() - mAdapter.getItemCount();
                ImageGallery.showImagePicker(mActivity, REQUEST_CODE_PICK_IMAGE, picked, "puzzle");
            }
        }
    };

    /**
     * Drops all thumbnail bitmaps in the adapter and returns to the plain camera layout.
     */
    public void cancelUiView() {
        mAdapter.recycleBitmaps();
        changeUI(false);
    }

    /**
     * Shared guard for every click and shutter handler: UI input is rejected while a snapshot is
     * in progress, the preview is stopped or the camera is switching.
     */
    private boolean canUIPressed() {
        if (mCameraState == SNAPSHOT_IN_PROGRESS || mCameraState == PREVIEW_STOPPED || mCameraState == SWITCHING_CAMERA) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void init(CameraActivity activity, ViewGroup parent) {
        super.init(activity, parent);
        // The listener is set right after creation so thumbnailChanged calls from the adapter
        // reach this module.
        mAdapter = new CollageMenuAdapter(activity);
        mAdapter.setThumbnailListener(this);
        // Needs mHorizontalLayout and mHorizontalScrollView, which initializeModuleControls sets;
        // without them this call would hit null views.
        setHorizontalLayoutView();
    }

    /**
     * description :set horizontalLayoutView
     */
    private void setHorizontalLayoutView() {
        mHorizontalLayout.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View view = mAdapter.getView(i, null, mHorizontalLayout);
            // Ids start at 1 and each handler subtracts 1; because the strip is rebuilt after
            // every change, ids always match current positions.
            view.setId(i+1);
            if (i == mAdapter.getCount() - 1) {
                // The last item is the "add" button
                view.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                    	StatApi.CY_onEvent(mActivity, "Btn_add");
                    	int position = v.getId()-1;
                        // Opens the picker only when this last view's position equals the
                        // thumbnail count, requesting as many images as there are free slots, e.g.
                        // max 9 with 4 items asks for 5.
                        if (canUIPressed() && position == mAdapter.getItemCount()) {
                            int total = mAdapter.getMaxItemCount();
                            int picked = total - mAdapter.getItemCount();
                            ImageGallery.showImagePicker(CollageModule.this.mActivity, REQUEST_CODE_PICK_IMAGE, picked, "puzzle");
                        }
                    }
                });
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                    	int index = v.getId()-1;
                        // Deleting shifts later items down, so the strip is rebuilt at once to
                        // renumber the view ids.
                        mAdapter.deleteItem(index);
                        CollageModule.this.setHorizontalLayoutView();
                    }
                });
            }
            mHorizontalLayout.addView(view);
        }
        // Delayed by 200 ms so the new children are laid out before scrolling; the offset is 56 dp
        // times (count - 2), e.g. count 5 scrolls three 56 dp steps right.
        mHorizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.scrollTo(DensityUtil.dip2px(mActivity, 56) * (mAdapter.getCount() - 1 - 1), 0);
            }
        }, 200);
    }

    @Override
    protected void readAdvancedSettings() {
        super.readAdvancedSettings();
        // Runs after the base class has read its settings so the split line matches them.
        updateSplitline();
    }
    @Override
    protected void getQuickCaptureSettings() {
        // Quick capture is forced on in this mode; initPreference also removes its setting, so the
        // user can't change it here.
        mQuickCapture = true;                
    }
    
    /**
     * Rounds itemCount up to a multiple of colCount and sizes the grid to that many
     * screen-width/colCount columns, e.g. 7 items with 3 columns gives 9 columns, three screen
     * widths wide.
     */
    private void setDisplayItemCountsInWindow(GridView gridview,
            int itemCount, int colCount) {
        int itemWidth = UiUtils.screenWidth() / colCount;
        int colNums = itemCount;
        int res = colNums % colCount;
        if (res > 0) {
            colNums += (colCount - res);
        }
        gridview.setNumColumns(colNums);
        int width = itemWidth * colNums;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridview.setLayoutParams(layoutParams);
    }
    @Override
    @SuppressLint("NewApi")
    protected void initializeModuleControls() {
        mActivity.getLayoutInflater().inflate(R.layout.collage_module, mRootView);

        // Both slide animations last 400 ms; the first moves in from below and the second moves
        // out downward, and setCollageView picks between them.
        mFadeInFromBottom = ImageEditControlActivity.createTranslateAnimation(mActivity,
                0, 0, 1, 0, 400);
        mFadeOutFromBottom = ImageEditControlActivity.createTranslateAnimation(mActivity,
                0, 0, 0, 1, 400);

        // Surface view needs a layout matched with preview frame.
        mPreviewFrameLayout = (PreviewFrameLayout) mRootView.findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);

        mPreviewSurfaceView = (PreviewSurfaceView) mRootView.findViewById(R.id.preview_surface_view);
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        mPreviewSurfaceView.getHolder().addCallback(this);

        // collage buttons
        mHorizontalScrollView = (HorizontalScrollView) mRootView.findViewById(R.id.collage_scroller_nav_bottom);
        mHorizontalLayout = (LinearLayout) mRootView.findViewById(R.id.collage_gv_nav_ll);
        mShutterButton = (ShutterButton) mRootView.findViewById(R.id.collage_shutter_button);
        mShutterButton.setOnShutterButtonListener(this);
        mSwitcherModeView = ((RotateImageView) mRootView.findViewById(R.id.top_switcher_mode));
        mSwitcherModeView.setOnClickListener(this);
        mBtnSettingView = (RotateImageView) mRootView.findViewById(R.id.top_setting_button);
        mBtnSettingView.setOnClickListener(this);
        mThumbnailView = (RotateImageView) mRootView.findViewById(R.id.collage_review_thumbnail);
        mThumbnailViewSub = (RotateImageView) mRootView.findViewById(R.id.collage_review_thumbnail_substitute);
        mThumbnailViewSub.setOnClickListener(this);
        // The review thumbnail and its substitute start disabled and, from Honeycomb on, at 30%
        // alpha.
        mThumbnailView.setEnabled(false);
        mThumbnailViewSub.setEnabled(false);
        mRootView.findViewById(R.id.review_thumbnail_layout).setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	mThumbnailView.setAlpha(0.3f);
        	mThumbnailViewSub.setAlpha(0.3f);
        	mRootView.findViewById(R.id.review_thumbnail_layout).setAlpha(0.3f);
        }
        mRootView.findViewById(R.id.review_thumbnail_layout).setOnClickListener(this);
        mCollageCancelBtn = (RotateImageView) mRootView.findViewById(R.id.collage_cancel);
        mCollageCancelBtn.setOnClickListener(this);
        mCollageOkBtn = (RotateImageView) mRootView.findViewById(R.id.collage_finish);
        mCollageOkBtn.setOnClickListener(this);
        mThumbViewLayout = (RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout);
        mThumbShadowView = (ImageView) mRootView.findViewById(R.id.review_thumbnail_shadow);

        // The thumbnail controller drives the review image, the last-image button and their
        // layout.
        mThumbController = new ThumbnailController(mActivity.getResources(), mThumbnailView, mContentResolver);
        mThumbController.setLastImageButton(mThumbnailViewSub);
        mThumbController.setLayout((RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout));

        mActivity.mSwitcherButton.setVisibility(View.VISIBLE);
    }

    /**
     * isShow true shows cancel and finish and hides the review thumbnail; false does the reverse,
     * and the strip is rebuilt either way.
     */
    private void changeUI(boolean isShow) {
        int visible = isShow ? View.VISIBLE : View.GONE;
        mCollageCancelBtn.setVisibility(visible);
        mCollageOkBtn.setVisibility(visible);
        // The thumbnail is shown exactly when the collage buttons are hidden
        mThumbShadowView.setVisibility(View.GONE-visible);
        mThumbViewLayout.setVisibility(View.GONE-visible);
        setHorizontalLayoutView();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results or results without data are ignored entirely, including the super call.
        if (data != null && resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case (REQUEST_CODE_PICK_IMAGE):
                    Parcelable[] obj = data.getParcelableArrayExtra("Extra.Image.Uris");
                    if (obj != null) {
                        Uri[] images = new Uri[obj.length];
                        // The picker returns a Parcelable array; it is copied element by element
                        // into a Uri array for the intent extra and the decode task.
                        System.arraycopy(obj, 0, images, 0, obj.length);

                        // Exactly nine picked images start PuzzleActivity right away, and the
                        // thumbnails are still decoded into the strip below.
                        if (images.length == 9) {
                            Intent puzzle = new Intent(mActivity, PuzzleActivity.class);
                            puzzle.putExtra("ucam.puzzle.IMAGES", images);
                            mActivity.startActivity(puzzle);
                            mIsPuzzleStarted = true;
                        }

                        // Decodes each URI off the UI thread at up to 480x320, crops it to the
                        // adapter's thumbnail size (recycling the decoded input), and publishes
                        // each result so the strip grows one image at a time.
                        new AsyncTask<Uri, Pair<Uri, Bitmap>, Void>() {

                            @Override
                            protected Void doInBackground(Uri... params) {
                                for (Uri u : params) {
                                    if (u != null) {
                                        Bitmap bitmap = BitmapUtils.createBitmap(mActivity, u, 480, 320);
                                        if (bitmap != null) {
                                            int w = mAdapter.getThumbnailWidth();
                                            int h = mAdapter.getThumbnailHeight();
                                            // If the crop returns null the image is skipped; null
                                            // URIs and failed decodes are skipped the same way.
                                            bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                            if (bitmap != null) {
                                                this.publishProgress(Pair.create(u, bitmap));
                                            }
                                        }
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onProgressUpdate(Pair<Uri, Bitmap>... values) {
                                if (values.length > 0) {
                                    // Each published thumbnail is added, the grid is scrolled, and
                                    // the collage buttons are shown; mIsPuzzleStarted is cleared
                                    // after the first, so only that one carries true.
                                    mAdapter.setThumbnail(values[0].second, values[0].first, null, mIsPuzzleStarted);
                                    movePuzzleGrid();
                                    changeUI(true);
                                    mIsPuzzleStarted = false;
                                }
                            }
                        }.execute(images);
                    }
                    break;
                default:
                    // Any other request code with a result finishes the activity.
                    mActivity.finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void addTouchReceivers(PreviewGestures gestures) {
        super.addTouchReceivers(gestures);
        // The strip and the menu item layout receive touches directly, so gestures on them are not
        // treated as preview taps.
        gestures.addTouchReceiver(mRootView.findViewById(R.id.collage_framelayout_scroller_nav_bottom));
        gestures.addTouchReceiver(mRootView
                .findViewById(R.id.collage_menu_item_layout_id));

    }

    @Override
    protected void setLastPictureThumb(Uri uri, Bitmap thumb) {
        // Only acts after handlePictureData has set the flag and when the adapter and namer exist;
        // the thumbnail is stored with the namer's title, and the flag is cleared so later
        // thumbnail updates are not added.
        if (mNeedUpdateMenu && mAdapter != null && mImageNamer != null) {
            mAdapter.setThumbnail(thumb, uri, mImageNamer.getTitle(),false);
            movePuzzleGrid();
            mNeedUpdateMenu = false;
            changeUI(true);
        }
        // The base class still gets every thumbnail so the normal review image stays current.
        super.setLastPictureThumb(uri, thumb);
    }

    @Override
    protected void handlePictureData(byte[] data) {
        super.handlePictureData(data);
        // Runs after the base class has handled the bytes; the resulting thumbnail arrives later
        // through setLastPictureThumb.
        mNeedUpdateMenu = true;
    }

    @Override
    protected void updateRotationUI(int degree) {
        mShutterButton.setOrientation(degree, true);
        // The collage buttons rotate along with the shutter so all controls keep the device
        // orientation.
        mCollageOkBtn.setOrientation(degree, true);
        mCollageCancelBtn.setOrientation(degree, true);
        super.updateRotationUI(degree);
    }

    @Override
    protected boolean needDynamicFocus() {
        return true;
    }

    @Override
    public boolean onSingleTapUp(View view, int x, int y) {
        // Taps on the preview are always consumed here and passed to the shared tap-to-focus
        // handling.
        touchOperationTapUp(view, x, y);
        return true;
    }

    @Override
    protected void initPreference(CameraSettings settings, PreferenceGroup group) {
        // QuickCapture
        CameraSettings.removePreference(group, "sf_pref_camera_quickcapture_key");
        // Anti Vibrate
        CameraSettings.removePreference(group, "sf_pref_camera_antivibrate_key");
        // DelayedCapture
        CameraSettings.removePreference(group, "sf_pref_camera_delaycapture_key");
        // SplitLine
        CameraSettings.removePreference(group, "sf_pref_camera_splitline_key");
        // Burst Count
        CameraSettings.removePreference(group, "sf_pref_burst_framecount_key");
        // Burst Speed
        CameraSettings.removePreference(
                group, "sf_pref_burst_framerate_key");
        // Face Detect
        CameraSettings.removePreference(
                group, "sf_pref_camera_face_detect_key");
        // Face Detect Smile
        CameraSettings.removePreference( group, "sf_pref_face_detect_smile");
        // Face Detect Blink
        CameraSettings.removePreference( group, "sf_pref_face_detect_blink");
        // FocusMode on ISW12HT
        if ("ISW12HT".equals(Models.getModel())
                && (mCameraId == Const.CAMERA_FRONT)) {
            CameraSettings.removePreference( group, "pref_camera_focusmode_key");
        }
        // Touch AE&AF & Analyze Scene (Dynamic Focus) off on a front camera that can't focus
        if (!FocusMode.canFocusFrontCamera() && (mCameraId == Const.CAMERA_FRONT)) {
            CameraSettings.
            removePreference( group, "pref_camera_touchafaec_key");
            CameraSettings.
           removePreference(
                    group, "sf_pref_camera_dynamicfocus_key");
        }
        // HDR
        CameraSettings.
        removePreference(
                group, "pref_qcamera_hdr_key");
    }
    /**
     * Scrolls the strip so the newest thumbnails show: with more than three items it scrolls to
     * itemWidth * (count - 3.5), e.g. width 100 and count 5 scrolls to 150; three or fewer leave
     * it in place.
     */
    private void movePuzzleGrid() {
        int itemWidth = mAdapter.getGridItemWidth();
        int count = mAdapter.getCount();
        HorizontalScrollView scrollView = (HorizontalScrollView) mRootView.findViewById(R.id.collage_scroller_nav_bottom);
        if (count > 3) {
            scrollView.scrollTo((int) (itemWidth*(count-3.5)), 0);
        }
    }
    
    @Override
    public long getToken() {
        return getPreferenceGroupToken();
    }

    /**
     * Plays the slide-in animation when showing and the slide-out when hiding, then applies the
     * visibility.
     */
    private void setCollageView(int visible) {
    	if(visible == View.VISIBLE){
    		mRootView.findViewById(R.id.collage_framelayout_scroller_nav_bottom).startAnimation(mFadeInFromBottom);
    	}else{
    		mRootView.findViewById(R.id.collage_framelayout_scroller_nav_bottom).startAnimation(mFadeOutFromBottom);
    	}
        mRootView.findViewById(R.id.collage_framelayout_scroller_nav_bottom).setVisibility(visible);
    }
    

    @Override
    public void onVisible(int visibility) {
        super.onVisible(visibility);
        // Inverts the base visibility as in changeUI: visible elsewhere hides the switcher and
        // collage bar here, and gone shows them.
        int visible = View.GONE-visibility;
        mRootView.findViewById(R.id.camera_switcher_controller).setVisibility(visible);
        setCollageView(visible);
    }

    @Override
    public void onViewClick(int viewid) {
        switch (viewid) {
            case R.id.btn_advance_settings:
            case R.id.btn_advance_settings_layout:
               isArcSetting = false;
                // Before showing the advanced menu, the top settings panel and the flash list are
                // closed so only one panel is open.
                if(mActivity.mArcTopSettings.isShown()){
            	    mActivity.hideArcTopSettings(true);
                }
                if(mFlashListView.getVisibility() == View.VISIBLE){
            	    mFlashListView.setVisibility(View.GONE);
                }
                // The menu opens only if it is not already showing; the title array has one more
                // entry than the keys, ending with the settings title.
                if(mSettingListView.getVisibility() == View.GONE){
            	    mActivity.mTopSettingIcon.setImageResource(R.drawable.btn_function_setting_pressed);
                    // Picture size is offered only when the 16:9 option is visible; otherwise only
                    // the shutter mute setting is shown.
                    if(!AppConfig.getInstance().getmIs16x9Visiable()){
                        showSettingMenu(new String[]{ "sf_pref_camera_shuttersoundmute_key"},
                                new int[]{R.string.pref_camera_shuttersoundmute_entry_title, R.string.text_settings_title});
                    }else{
            	    showSettingMenu(new String[]{ "sf_pref_camera_shuttersoundmute_key", "pref_camera_picsize_key"},
                            new int[]{R.string.pref_camera_shuttersoundmute_entry_title, R.string.pref_camera_picsize_title, R.string.text_settings_title});
            	    }
                }
                break;
            default:
                super.onViewClick(viewid);
                break;
        }
    }
}
