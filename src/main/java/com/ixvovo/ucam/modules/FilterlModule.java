/*
 * Camera mode that adds a live filter ("magiclens") panel on top of the normal camera module. init
 * creates the Magiclens with this module as its callback. initializeModuleControls inflates the
 * filter layout and wires listeners. initializeAfterCameraOpen then sets up the effect button and
 * camera parameters, so it relies on the views bound earlier. mBooleanShowEffect records whether
 * the filter panel is shown: the effect button flips it, and opening settings clears it. Preview
 * frames are beautified in place before the base class sees them, and captured JPEG data is
 * decoded and passed through Magiclens.
 */
package com.ixvovo.ucam.modules;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixtanex.selfportrait.util.BitmapUtil;
import com.ixtanex.selfportrait.util.LogUtil;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.modules.magiclens.Magiclens;
import com.ixvovo.ucam.thumbnail.ThumbnailController;
import com.ixvovo.ucam.ui.FaceView;
import com.ixvovo.ucam.ui.MyRotateTextView;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.ui.PreviewSurfaceView;
import com.ixvovo.ucam.ui.RotateImageView;
import com.ixvovo.ucam.ui.ShutterButton;
import com.ixvovo.ucam.utils.BitmapUtils;
import com.ixvovo.ucam.utils.LogUtils;

/**
 * This module is funciton of filter.
 */
public class FilterlModule extends NormalModule {
	
	private static final String TAG="FilterModule";
	
	/**
	 * Whether the Magiclens filter panel is shown; kept in step with the selected state of
	 * mEffectButton.
	 */
	private boolean mBooleanShowEffect=true;
		
	protected FilterlModule(int id) {
		super(id);
	}
	
	FilterlModule() {
		super(MODULE_FILTER);
	}
	
	@Override
    public String getName(){
    	return TAG;
    }
	
	@Override
    public void init(CameraActivity activity, ViewGroup parent) {
	    super.init(activity, parent);	    
		// Created here, before any controls exist, so onClick, onPauseBeforeSuper and the other
		// handlers can reach it once views are bound.
		mMagiclens =new Magiclens(activity, parent,getId());
		mMagiclens.setCallback(this);
    }
	
	@Override
	public void onResumeAfterSuper() {
		super.onResumeAfterSuper();
	}

	@Override
	public void onPauseAfterSuper() {
	   super.onPauseAfterSuper();

	}
	
	@Override
	protected void initializeModuleControls() {
		mActivity.setmNeedGestureDetector(true);
		LogUtils.debug(TAG,"initializeModuleControls");
		// Read later by initializeAfterCameraOpen to decide whether the effect button starts
		// selected.
		mBooleanFirstLaunchInFilterModule=true;
		mActivity.getLayoutInflater().inflate(R.layout.filter_module, mRootView);
		mBottomBarView=mRootView.findViewById(R.id.bottom_bar);
		mFaceView = (FaceView) mRootView.findViewById(R.id.face_view);
		
		mPreviewFrameLayout = (PreviewFrameLayout) mRootView.findViewById(R.id.frame);
        mPreviewFrameLayout.setOnSizeChangedListener(this);
        
        mPreviewSurfaceView = (PreviewSurfaceView) mRootView.findViewById(R.id.preview_surface_view);
        
        mPreviewSurfaceView.setVisibility(View.VISIBLE);
        // The preview surface is shrunk only on the first launch on a device whose model string is
        // "K3".
        if(isKonKaFirstLaunch&&"K3".equals(Models.getModel())){
			mPreviewSurfaceView.shrink();
		}
        mPreviewSurfaceView.getHolder().addCallback(this);
		
		mFlashView = (FlashView) mRootView.findViewById(R.id.flash_view);
		
		mShutterButton=(ShutterButton)mRootView.findViewById(R.id.shutter_button);
		mShutterButton.setOnShutterButtonListener(this);
		mShutterButton.setOnTouchListener(this);
		
		mSwitcherModeView=(RotateImageView)mRootView.findViewById(R.id.top_switcher_mode);
		mSwitcherModeView.setImageResource(mRes[0]);
		mSwitcherModeView.setOnClickListener(this);
		
		mBtnSettingView=(RotateImageView)mRootView.findViewById(R.id.top_setting_button);
		mBtnSettingView.setOnClickListener(this);
		
		mEffectButton=(ImageButton)mRootView.findViewById(R.id.effect_button);
		mEffectButton.setOnClickListener(this);

		mThumbnailView=(RotateImageView)mRootView.findViewById(R.id.review_thumbnail);
		
		mThumbnailViewSub=(RotateImageView)mRootView.findViewById(R.id.review_thumbnail_substitute);
		mThumbnailViewSub.setOnClickListener(this);
		
		mRootView.findViewById(R.id.review_thumbnail_layout)
			.setOnClickListener(this);
		
		mThumbController=new ThumbnailController(mActivity.getResources(),
				mThumbnailView, mContentResolver);
		mThumbController.setLastImageButton(mThumbnailViewSub);
		mThumbController.setLayout((RelativeLayout) mRootView.findViewById(R.id.review_thumbnail_layout));
		mDelayTimerView=(MyRotateTextView) mActivity.findViewById(R.id.delay_time);
		mRemainingPicNumTextView=(MyRotateTextView)mRootView.findViewById(R.id.remain_picture_number);
		mActivity.mSwitcherButton.setVisibility(View.VISIBLE);	
		
		// Each rebuild of the controls starts with the filter panel shown.
		mBooleanShowEffect=true;
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_setting_button:
			// Opening settings first closes the filter panel so the two do not overlap.
			if(mBooleanShowEffect){
				mBooleanShowEffect=false;
				if(mMagiclens!=null){
					mMagiclens.ShowOrHideLayout(mBooleanShowEffect);
					mEffectButton.setSelected(mBooleanShowEffect);
				}
			}
			hideTopBarView();
			// Toggles the settings view: if neither the arc settings nor the activity's top
			// settings are showing, a delayed refresh is posted and the flag is set; a second
			// click clears the flag instead.
			if(!isArcSetting&&!mActivity.mArcTopSettings.isShown()){
				mNormalHandler.sendEmptyMessageDelayed(REFLUSH_SETTING_VIEW, SEND_TIME_DELAY);
				isArcSetting=true;
			}else{
				isArcSetting=false;
			}
			break;
		case R.id.effect_button:
				isArcSetting=false;
				// Flips the panel state, e.g. true becomes false, then pushes it to both Magiclens
				// and the button's selected state.
				mBooleanShowEffect=!mBooleanShowEffect?true:false;
				if(mMagiclens!=null){
					mMagiclens.ShowOrHideLayout(mBooleanShowEffect);
					mEffectButton.setSelected(mBooleanShowEffect);
				}
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
    public void onViewClick(int viewid) {
		switch (viewid) {
			case R.id.btn_advance_settings:
			case R.id.btn_advance_settings_layout:
				// Same closing of the filter panel as for the top setting button; there is no
				// break, so control falls through to super.onViewClick for these ids too.
				if(mBooleanShowEffect){
					mBooleanShowEffect=false;
					if(mMagiclens!=null){
						mMagiclens.ShowOrHideLayout(mBooleanShowEffect);
						mEffectButton.setSelected(mBooleanShowEffect);
					}
				}
			default:
				super.onViewClick(viewid);
		}
   }
	
	@Override
	protected void initializeAfterCameraOpen(){
	    super.initializeAfterCameraOpen();
	    
	    // Always reverts to the beauty icon and marks the panel as shown after the camera opens.
	    mEffectButton.setImageResource(R.drawable.ic_control_meiyan_select);
	    if(mBooleanFirstLaunchInFilterModule){
	    	mEffectButton.setSelected(true);
	    }
	    mBooleanShowEffect=true;
		if(mMagiclens!=null&&!mMagiclens.isMagiclenEnable()){
			mMagiclens.toggleEnable(false);
		}
		// A preview restart is needed only while the filter is enabled.
		if(mMagiclens.isMagiclenEnable()){
			restartPreview();
		}
		
		mActivity.enabledTopIcon(false);		
		loadCameraPreferences();
		setCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
		updateTopSettingsIcon();
	    // Records screen rectangles for the filter views once they are laid out.
	    initMagiclensRect();
	}
	
	
	@Override
	public void onPauseBeforeSuper() {
		// Turns the filter off before the base class pauses.
		if(mMagiclens!=null && mMagiclens.isMagiclenEnable()){
			hideEffectFilterView();
		}
		
		super.onPauseBeforeSuper();		
	}
	
	@Override
	public void hideEffectFilterView(){
		if(mBottomBarView!=null){
			// Saves the bottom bar height while the view still exists; it is skipped if the bar
			// was never inflated.
			BOTTOMHEIGHT=mBottomBarView.getHeight();
		}
		// After the filter is turned off, the same preference reload and icon refresh as in
		// initializeAfterCameraOpen follow.
		mMagiclens.toggleEnable(false);
		hideEffectIconView();
		
		mActivity.enabledTopIcon(false);		
		loadCameraPreferences();
		setCameraParametersWhenIdle(UPDATE_PARAM_PREFERENCE);
		updateTopSettingsIcon();
	    initMagiclensRect();
	}

	@Override
	protected void hideEffectIconView() {
		updateRemainingPicNum(true);
		mGestures.setForceFocusView(null);
		isArcSetting=false;
	}
	
	@Override
	protected void onPreviewCallback(byte[] data) {
		// Beautifying needs the frame size. Frames arriving before the preview size is known, or
		// with null data, pass through unchanged but are still handed to super.
		if (data != null && mPreviewWidth != 0 && mPreviewHeight != 0) {
			BitmapUtils.ucamebeautify(data, mPreviewWidth, mPreviewHeight);
		}
		super.onPreviewCallback(data);
	}
	
	@Override
	protected void initMagiclensRect() {
		// Each rect is created only once. It stays 0,0,0,0 until the view's first layout pass
		// fills it.
		if(mMagicOriginalPreviewRect==null){
			mMagicOriginalPreviewRect=new Rect();
			final View originalPreview=mMagiclens.getOriginalPreviewView();
			originalPreview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@Override
						public void onGlobalLayout() {
							// The listener removes itself so it runs only for the first layout.
							// The rect is in window coordinates, e.g. a 720x960 view at (0,120)
							// gives (0,120,720,1080).
							originalPreview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							int [] loc=new int[2];
							originalPreview.getLocationInWindow(loc);
							mMagicOriginalPreviewRect.set(loc[0],loc[1]
									,loc[0]+originalPreview.getWidth(),loc[1]+originalPreview.getHeight());
						}
					});
		}
		
		if(mMagicMenuViewRect==null){
			mMagicMenuViewRect=new Rect();
			final View menuView= mMagiclens.getMenuView();
			menuView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
								
					@Override
					public void onGlobalLayout() {
						// Same one-shot measurement as for the original preview, here for the menu
						// view.
						menuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int [] loc=new int[2];
						menuView.getLocationInWindow(loc);
						mMagicMenuViewRect.set(loc[0],loc[1],loc[0]+menuView.getWidth(),loc[1]+menuView.getHeight());
					}
				});
		}
	}
	
	@Override
	public void onVisible(int visibility) {
		super.onVisible(visibility);
		// The magiclens menu takes the opposite visibility: VISIBLE <-> GONE
		int visible=View.GONE-visibility;
		
		// The magiclens menu layout is touched only while the filter is enabled. Hiding the rest
		// of the UI (GONE) shows the menu and marks the effect as shown.
		if(mMagiclens!=null&&mMagiclens.isMagiclenEnable()){
			mRootView.findViewById(R.id.magiclens_menu_layout).setVisibility(visible);
			if(null!=mEffectButton&&visibility==View.GONE){
				mBooleanShowEffect=true;
				mEffectButton.setSelected(true);
			}
		}
	}

	@Override
	protected Bitmap applyMagiclens(byte[] data) {
		LogUtil.startLogTime("zhl Decode");
		// The capture is decoded with bounds of 2048 by 2048 to limit memory.
		Bitmap bmp=BitmapUtil.getBitmap(data, 2048, 2048);
		LogUtil.stopLogTime("zhl Decode");
		LogUtil.startLogTime("zhl Apply");
		// The filter is applied to bmp using the JPEG rotation, and the same bitmap is returned.
		mMagiclens.applyBitmap(bmp,mJpegRotation,true);
		LogUtil.stopLogTime("zhl Apply");
		return bmp;
	}
}
