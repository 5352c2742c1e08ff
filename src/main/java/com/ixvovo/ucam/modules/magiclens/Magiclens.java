/*
 * Wires the camera filter feature together. It inflates the filter layout, joins the GL filter
 * view to its touch and single-colour views, and passes camera input, capture requests and effect
 * choices into the shared render-data singleton, which pushes each change to the registered view.
 * It also serves as the menu's callback, turning menu events into effect-type changes and preview
 * gating, and forwards capture results and menu visibility to an optional outer callback. The
 * constructor must run before any other call because it stores the module id and registers the
 * view, and unInit clears the observers and destroys the menu.
 */
package com.ixvovo.ucam.modules.magiclens;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.modules.magiclens.filtershade.FilterResInfo;
import com.ixvovo.ucam.modules.magiclens.glprocess.GlFilterView;
import com.ixvovo.ucam.modules.magiclens.glprocess.SingleColorView;
import com.ixvovo.ucam.modules.magiclens.glprocess.TouchView;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensMenu;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;

public class Magiclens implements MagiclensMenu.MenuChangeCallBack {

	private static final String TAG = "Magiclens";

	/**
	 * Outer listener set through setCallback; every call into it is skipped while none is set.
	 */
	public interface MagiclensCallback {
		public void addBuffer(boolean enable);
		public void effectMenuVisibleChanged(boolean isVisibled);
		public void captureComplete(Bitmap bmp,int picW,int picH);
	}

	public enum CaptureMode {
		OFF,
		SNAP,
		BURST
	}

	private View mRootView;
	private Context mContext;
	private MagiclensMenu mMagiclensMenu = null;
	private GlFilterView mGlFilterView = null;
	private MagiclensCallback mCallback = null;

	/**
	 * True only after the menu was shown while a callback was set; toggleEnable reads it to choose
	 * between showing and hiding.
	 */
	private boolean mIsEnable = false;
	/**
	 * Effect type saved while the original preview is shown so it can be restored afterwards; null
	 * the rest of the time.
	 */
	private String mLastEffectType;
    /**
     * Set by the menu through isUploadPreview; while false, camera frames passed to setPreviewData
     * are dropped and never reach the render data.
     */
    private boolean mIsPreview = true;
    
	public Magiclens(Context context, ViewGroup root, int moduleId) {
		mContext = context;
		// The module id goes on the singleton before the menu and views are built; the
		// clearObserver call in init resets the other render state but leaves the module id alone.
		MagiclensGlRenderData.getInstance().setModuleId(moduleId);
		mMagiclensMenu = new MagiclensMenu(context, root, null, moduleId);
		mMagiclensMenu.setCallback(this);
		LogUtils.debug(TAG, "module is:", moduleId);
		init(root);
	}

	public void setCallback(MagiclensCallback callback) {
		mCallback = callback;
	}
	
	public void updateMangaMagiclensMenu() {
		// Loads asynchronously; a null or empty result leaves both the filter map and the grid
		// untouched, and the map is filled before the grid is refreshed with the same names.
		DownloadCenter.loadMangaFrame(mContext,new DownloadCenter.OnLoadCallback() {
			
			@Override
			public void onLoadComplete(String[] result) {
				if(result != null && result.length > 0) {
					LogUtils.debug(TAG, "result"+result+"..."+result.length);
					FilterResInfo.initMangaFilterMap(result);
					mMagiclensMenu.updateMagiclensGridview(result);
				} 
			}
		});
	}

	private void init(ViewGroup root) {

		ViewStub stub = (ViewStub) root.findViewById(R.id.magiclens_view_stub);
		mRootView = stub.inflate();
		mRootView.setVisibility(View.VISIBLE);
		
		mGlFilterView = (GlFilterView) mRootView.findViewById(R.id.camera_filter_view);
		
		TouchView touchView = (TouchView) mRootView.findViewById(R.id.camera_filter_touch_view);
		mGlFilterView.setTouchView(touchView);
		mGlFilterView.setMagiclens(this);
		SingleColorView colorView = (SingleColorView) mRootView.findViewById(R.id.camera_filter_single_color);
		mGlFilterView.setTouchImageview(colorView);
		// Clearing first leaves this view as the only observer and resets size, camera id, filter
		// and frame data to defaults, so a view from an earlier instance stops getting updates.
		MagiclensGlRenderData.getInstance().clearObserver();
		MagiclensGlRenderData.getInstance().addObserver(mGlFilterView);
	}

	public void unInit() {
		MagiclensGlRenderData.getInstance().clearObserver();
		if (mMagiclensMenu != null) {
			mMagiclensMenu.onDestroy();
		}
	}

	public void ShowOrHideLayout(boolean isShow) {
		if (mMagiclensMenu != null) {
			mMagiclensMenu.ShowOrHideLinearLayout(isShow);
		}
	}

	private void setMagicMenuVisibility(int visibility, boolean isAnimation) {
		// The flag is reset first so it ends true only for VISIBLE with a callback set; e.g.
		// toggleEnable with no callback shows the menu but keeps the flag false, so the next
		// toggle shows again instead of hiding.
		mIsEnable = false;
		mMagiclensMenu.setVisibility(visibility, isAnimation);
		if (visibility == View.VISIBLE && mCallback != null) {
			mCallback.addBuffer(true);
			mIsEnable = true;
		}
		// Hiding also clears the globally stored selected effect name.
		if (visibility == View.GONE){
			AppConfig.getInstance().mMagicSelectName = null;
		}
		mGlFilterView.setVisibility(visibility);
	}

	/**
	 * Shows the menu and GL view without touching mIsEnable or asking the callback for a buffer.
	 */
	public void setMangaView() {
		mMagiclensMenu.setVisibility(View.VISIBLE,true);
		mGlFilterView.setVisibility(View.VISIBLE);
	}
	
	
	public void toggleEnable(boolean isAnimation) {
		int visibility = mIsEnable ? View.GONE : View.VISIBLE;
		setMagicMenuVisibility(visibility, isAnimation);
	}

	public void toggleMangaEnable() {
		// Only ever enables; when already enabled it does nothing rather than hiding.
		if (!mIsEnable) {
			setMagicMenuVisibility(View.VISIBLE, true);
		}
	}

	public View getOriginalPreviewView() {
		return mMagiclensMenu.getOriginalPreviewView();
	}

	public View getMenuView() {
		return mMagiclensMenu.getMenuView();
	}

	public View getCateView() {
		return mMagiclensMenu.getCateView();
	}

	public void showFilterView(boolean isShow) {
		if (isShow) {
			// The GL view resumes before its touch view appears, and the touch view is hidden
			// before the GL view pauses.
			mGlFilterView.onResume();
			mGlFilterView.setTouchViewVisibility(View.VISIBLE);
		} else {
			mGlFilterView.setTouchViewVisibility(View.INVISIBLE);
			mGlFilterView.onPause();
		}
	}

	public void setPreviewSize(Camera.Size previewSize) {
		MagiclensGlRenderData.getInstance().setPreviewSize(previewSize);
	}

	public void setPreviewData(byte[] data, int bitPerPixels) {
		if(mIsPreview){
		    MagiclensGlRenderData.getInstance().setPreviewData(data, bitPerPixels);
		}
	}

	public boolean isMagiclenEnable() {
		return mIsEnable;
	}

	public void capture(CaptureMode captureMode) {
		MagiclensGlRenderData.getInstance().capture(captureMode);
	}

	public void captureComplete(Bitmap bmp, int pictureWidth, int pictureHeight) {
		if (null != mCallback) {
			mCallback.captureComplete(bmp,pictureWidth,pictureHeight);
		}
	}

	@Override
	public void categoryChange(int position, int categoryIndex) {

	}

	@Override
	public void typeChange(int curTypeIndex, int lastTypeIndex, String typeName) {
		MagiclensGlRenderData.getInstance().setEffectType(typeName);
	}
	
	@Override
	public void isUploadPreview(boolean isPreview) {
		mIsPreview = isPreview;
	}
	
	public void setCameraId(int cameraId) {
		MagiclensGlRenderData.getInstance().setCameraId(cameraId);
    }
	
	public void afterCameraOpen() {
		if (mMagiclensMenu != null) {
			mMagiclensMenu.afterCameraOpen();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mMagiclensMenu != null ? mMagiclensMenu.onKeyDown(keyCode, event) : false;
	}
	
	public void delayCaptureStart() {
		if (mMagiclensMenu != null) {
			mMagiclensMenu.delayCaptureStart();
		}
	}
	
	public void delayCaptureStop() {
	    if (mMagiclensMenu != null) {
	        mMagiclensMenu.delayCaptureStop();
	    }
	}

	@Override
	public void showOriginalPreivew(boolean isShowOriginal) {
	    // Example: with effect A active, showing the original stores A and switches to
	    // filter_001.fs; on release, if the view still reports filter_001.fs then A is restored,
	    // otherwise the type the view now reports is kept.
	    if (isShowOriginal) {
	        mLastEffectType = mGlFilterView.getCurrentEffectType();
	        MagiclensGlRenderData.getInstance().setEffectType("filter_001.fs");
	    } else {
	        String curEffectType = mGlFilterView.getCurrentEffectType();
	        if (curEffectType.equals("filter_001.fs")) {
	            MagiclensGlRenderData.getInstance().setEffectType(mLastEffectType);
	        } else {
	            MagiclensGlRenderData.getInstance().setEffectType(curEffectType);
	        }
	        mLastEffectType = null;
	    }
	}

	@Override
	public void effectMenuVisibleChanged(boolean isVisibled) {
	    if (mCallback != null) {
	        mCallback.effectMenuVisibleChanged(isVisibled);
	    }
	}

	public void onSwitchCamera(int cameraId) {
	    if (mMagiclensMenu != null) {
	        mMagiclensMenu.onSwitchCamera(cameraId);
	    }
	}
	
	/**
	 * Same as the three-argument overload with hasFace false.
	 */
	public void applyBitmap(Bitmap bitmap, int rotation) {
	    mGlFilterView.applyBitmap(bitmap, rotation, false);
	}
	
	public void applyBitmap(Bitmap bitmap, int rotation, boolean hasFace) {
	    mGlFilterView.applyBitmap(bitmap, rotation, hasFace);
	}
}
