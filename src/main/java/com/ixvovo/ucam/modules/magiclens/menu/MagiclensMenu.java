/*
 * Drives a single-row, horizontally scrolling grid of effect thumbnails on the camera screen and
 * reports selections to a MenuChangeCallBack. Items come from the shared MagiclensUIResource liked
 * lists, which are loaded from a private preferences file. In the normal module, eight tab views
 * switch between lists by index; the filter module loads one list with index -1. Every selection
 * goes through changeMenuSelectedItem, which highlights the cell and posts a short-delayed
 * CHANGE_TYPE message; the handler then runs typeChanged, which calls back, records the display
 * name and logs usage. The same handler also serves messages that bring the camera bars back from
 * the MagiclensShowed view and reload or reset the list; setCallback should precede user input,
 * because the compare button calls the callback without a null check.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovo.ucam.AppConfig;
import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.uphoto.ImageEditControlActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements MagiclensShowedCallBack only to forward effectMenuVisibleChanged, and OnClickListener
 * only for the eight category tabs.
 */
public class MagiclensMenu implements MagiclensShowed.MagiclensShowedCallBack ,View.OnClickListener {
	private static final String TAG = "MagiclensMenu";
	/**
	 * typeChange receives the new grid position, the previously reported position (-1 before any
	 * choice) and the item's mStringValue. categoryChange receives the tapped grid position and
	 * the current tab index.
	 */
	public static interface MenuChangeCallBack {
		public void typeChange(int position, int currentMagicType,String name);
		public void categoryChange(int position, int categoryIndex);
		public void showOriginalPreivew(boolean show);
		public void isUploadPreview(boolean upload);
		public void effectMenuVisibleChanged(boolean isVisible);		
	}
	
	/**
	 * Message codes for MyHandler. CHANGE_TYPE is posted only by changeMenuSelectedItem, while the
	 * public codes can be posted by anything holding mHandler, which is passed to MagiclensShowed.
	 */
	public static final int CHANGE_CATEGORY = 0;
	private static final int CHANGE_TYPE = 1;
	public static final int EXCHANGE_CATEGORY = 2;
	public static final int BACK_CAMERA_PREVIEW = 3;
	
	
	private static int INIT_FILTER_TYPE=2;

	protected Context mContext;
	/**
	 * Grid position of the last type reported through typeChanged. It is -1 until the first one,
	 * so the first typeChange call receives -1 as the previous value.
	 */
	protected int mCurrentMagicType = -1;
	/**
	 * Going by the code, this is the selected cell position inside the current grid; it is reset
	 * to 0 whenever a list is loaded or exchanged.
	 */
	protected int mCurrentMagicCategory = 0;
	/**
	 * Which liked list is shown: 0 to 7 for the tabs in the normal module, or -1 in the filter
	 * module.
	 */
	protected int mCurrentMagicCategoryIndex = 0;
	protected MenuChangeCallBack mCallBack = null;
	
	protected GridView mCateGridView;
	protected LinearLayout mLinearLayout = null;
	protected LinearLayout mLlCategory = null;
	protected TextView mTvCate0 = null;
	protected TextView mTvCate1 = null;
	protected TextView mTvCate2 = null;
	protected TextView mTvCate3 = null;
	protected TextView mTvCate4 = null;
	protected TextView mTvCate5 = null;
	protected TextView mTvCate6 = null;
	protected TextView mTvCate7 = null;
	protected MagiclensUIResource mUIResource = MagiclensUIResource.getInstance();
	protected MagiclensMenuCategoryAdapter mCategoryAdapter;
	protected String[] mFrames;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this menu, and all handler work, including typeChanged, runs there.
	 */
	private Handler mHandler = new MyHandler();

	View mShowOriginalPreview = null;
	private int mModuleId = -1;
	private Animation mFadeInFromBottom = null;
	private Animation mFadeOutFromBottom = null;
	private ViewGroup mRootView;
	private View topBarView;
	private View bottomBarView;
	private MagiclensShowed magiclensShowed;
	protected HorizontalScrollView gridScrllV;
	private SharedPreferences msharedPrf;
	private Dialog magiclensTipDlg;
	/**
	 * Number of screen-wide pages the current list needs, rounded up by cumputeScrnNumber.
	 */
	private int scrnNumber;
	/**
	 * How many items fit across the screen: set to 5 in init, then replaced by the screen width
	 * divided by the item width.
	 */
	protected int perScrnNumber;
	/**
	 * While true, openMagiclensShowed still creates the MagiclensShowed view but does not show it
	 * or hide the bars.
	 */
	private boolean isDelayCapture;
	
	/**
	 * The context must be an Activity, because the top bar is looked up on it, while every other
	 * view comes from root.
	 */
	public MagiclensMenu(Context context, ViewGroup root, String[] frames,
			int moduleId) {
		mFadeInFromBottom = ImageEditControlActivity.createTranslateAnimation(
				context, 0, 0, 1, 0, 400L);
		mFadeOutFromBottom = ImageEditControlActivity.createTranslateAnimation(
				context, 0, 0, 0, 1, 400L);
		mRootView = root;
		mContext = context;
		mFrames = frames;
		mModuleId = moduleId;
		topBarView = ((Activity)context).findViewById(R.id.top_bar);
		bottomBarView = root.findViewById(R.id.bottom_bar);
		gridScrllV = (HorizontalScrollView) root.findViewById(R.id.hs_magiclens_cate);
		msharedPrf = mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
		// Runs before any liked list is loaded from this same file, so list loading always follows
		// the upgrade step.
		CameraSettings.upgradeEffectPreferences(msharedPrf);
		mCateGridView = (GridView) mRootView.findViewById(R.id.gv_magiclens_category);
		mCateGridView.setSelector(android.R.color.transparent);
		mLinearLayout = (LinearLayout) mRootView.findViewById(R.id.magiclens_menu_layout);
		// Only the normal module has the eight tabs. In the filter module, mLlCategory and the tab
		// views stay null, which is why later code checks the module id before touching them.
		if(mModuleId == CameraModule.MODULE_NORMAL) {
			
			mLlCategory =(LinearLayout) root.findViewById(R.id.magiclens_menu_layout_cate);
			mTvCate0 = (TextView) root.findViewById(R.id.magiclens_menu_layout_cate0);
			mTvCate1 = (TextView) root.findViewById(R.id.magiclens_menu_layout_cate1);
			mTvCate2 = (TextView) root.findViewById(R.id.magiclens_menu_layout_cate2);
			mTvCate3 = (TextView) root.findViewById(R.id.magiclens_menu_layout_cate3);
			mTvCate4 = (TextView) root.findViewById(R.id.magiclens_menu_layout_cate4);
			mTvCate5 = (TextView) root.findViewById(R.id.magiclens_menu_layout_cate5);
			mTvCate6 = (TextView) root.findViewById(R.id.magiclens_menu_layout_cate6);
			mTvCate7 = (TextView) root.findViewById(R.id.magiclens_menu_layout_cate7);
			
			mTvCate0.setOnClickListener(this);
			mTvCate1.setOnClickListener(this);
			mTvCate2.setOnClickListener(this);
			mTvCate3.setOnClickListener(this);
			mTvCate4.setOnClickListener(this);
			mTvCate5.setOnClickListener(this);
			mTvCate6.setOnClickListener(this);
			mTvCate7.setOnClickListener(this);
			mUIResource.initLikedList(msharedPrf);
			init(0);
			
			// Tab 0 is loaded and marked as selected at start-up with a colour resource; onClick
			// later uses a literal colour for the same marking.
			mTvCate0.setBackgroundResource(R.color.color_magiclen_cate_select);
			
		}else if(mModuleId==CameraModule.MODULE_FILTER){
			
			mUIResource.initFilterLikedList(msharedPrf);
			
			// Index -1 selects the filter liked list, which has no tabs.
			init(-1);
		}
		
		mShowOriginalPreview = mRootView.findViewById(R.id.magiclens_show_original_preview);
		// Press-and-hold comparison: ACTION_DOWN asks the callback for the unprocessed preview and
		// logs the effect name that typeChanged stored, and ACTION_UP turns it off. Returning true
		// keeps the gesture coming, so ACTION_UP is delivered here.
		mShowOriginalPreview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mCallBack.showOriginalPreivew(true);
					mShowOriginalPreview.setPressed(true);
					
					Map<String, String> tempMap = new HashMap<String, String>();
					tempMap.put("klvjing", AppConfig.getInstance().mMagicSelectName);
					StatApi.CY_onEvent(StatApi.CY_activity, "Btn_duibi", tempMap);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mCallBack.showOriginalPreivew(false);
					mShowOriginalPreview.setPressed(false);
				}
				return true;
			}
		});
		isDelayCapture=false;
	}
	
	public void setCallback(MenuChangeCallBack callBack) {
		mCallBack = callBack;
	}

	public void updateMagiclensGridview(String[] frames) {
	}

	/**
	 * Loads liked list categoty as one row: the column count equals the item count and the width
	 * is count times item width, so the enclosing HorizontalScrollView does the paging. For
	 * example, 12 items of 180 px give 12 columns and a 2160 px wide grid. Selection returns to
	 * the first cell; if the list is empty, the old adapter stays and no type change is posted.
	 */
	protected void init(int categoty) {
		mCurrentMagicCategoryIndex = categoty;
		ArrayList<MagiclensUIResource.ShaderItem> st =mUIResource.getLikedList(categoty);
		perScrnNumber =5;
		// Runs while perScrnNumber is still the fixed 5, before it is replaced from the screen
		// width two lines below.
		cumputeScrnNumber(st.size());
		int screenPic = st.size() / perScrnNumber;
		float effectItemWidth = UiUtils.effectItemWidth();
		perScrnNumber = (int) (UiUtils.screenWidth() / effectItemWidth);
		mCateGridView.setNumColumns(st.size());
		int layout_width=(int) (st.size() * effectItemWidth);
		mCateGridView.setLayoutParams(new LinearLayout.LayoutParams(layout_width,LinearLayout.LayoutParams.WRAP_CONTENT));
		setOnItemClick();
		mCurrentMagicCategory = 0;
		if(mUIResource.getLikedList(categoty).size()>0){
			mCategoryAdapter = new MagiclensMenuCategoryAdapter(mContext,mUIResource.getLikedList(categoty));
			mCateGridView.setAdapter(mCategoryAdapter);
			changeMenuSelectedItem();
		}
	}
	
	protected void setOnItemClick(){
		mCateGridView.setOnItemClickListener(new MagicLensCategoryOnItemClickListener());
	}
	
	public View getOriginalPreviewView() {
		return mShowOriginalPreview;
	}

	public View getMenuView(){
		return gridScrllV;
	}
	
	public View getCateView(){
		return mLlCategory;
	}

	/**
	 * Rounds up: 12 items at 5 per screen give 12 / 5 = 2 with remainder 2, so 3 pages.
	 * perScrnNumber must be non-zero here.
	 */
	protected void cumputeScrnNumber(int length) {
		scrnNumber = length / perScrnNumber;
		if ((length) % perScrnNumber > 0) {
			scrnNumber++;
		}
	}
	
	/**
	 * Creates the MagiclensShowed view once, loading its list and showing its tip dialog on first
	 * use; later calls reuse it. Unless a delayed capture is running, the view is shown and the
	 * top and bottom bars are hidden through backFromMagiclensShowed(false).
	 */
	private void openMagiclensShowed(){
	    if(magiclensShowed ==null){
	    	 mUIResource.initMagiclensShowedList(msharedPrf);
	    	 magiclensShowed = new MagiclensShowed(mContext, mRootView, mHandler);
	    	 magiclensShowed.setListener(this);
	    	 magiclensShowed.showTipDlg(msharedPrf);
	    }
	    if(!isDelayCapture){
	    	magiclensShowed.showMagiclens();
	    	backFromMagiclensShowed(false);
	    }
	}
	public void onDestroy() {
		if(magiclensShowed !=null){
			magiclensShowed.onDestroy();
		}
	}
	/**
	 * Reloads list categoty without resetting the item listener, the tab index or the selected
	 * position. cumputeScrnNumber uses whatever perScrnNumber was last computed, since it runs
	 * before setDisplayItemCountsInWindow refreshes it.
	 */
	protected void updateCategorys(int categoty){
		ArrayList<MagiclensUIResource.ShaderItem> st =mUIResource.getLikedList(categoty);
		cumputeScrnNumber(st.size());
		setDisplayItemCountsInWindow(mCateGridView,st.size(),perScrnNumber);
		if(mUIResource.getLikedList(categoty).size()>0){
			mCategoryAdapter = new MagiclensMenuCategoryAdapter(mContext,mUIResource.getLikedList(categoty));
			mCateGridView.setAdapter(mCategoryAdapter);
			changeMenuSelectedItem();
		}
	}
	/**
	 * Refreshes the existing adapter in place and moves the selection to the first cell. It needs
	 * mCategoryAdapter, which is only created once a non-empty list has been loaded.
	 */
	private void exchangeCategorys(){
		mCurrentMagicCategory = 0;
		mCategoryAdapter.notifyDataSetChanged();
		changeMenuSelectedItem();
	}
	
	/**
	 * back true restores the camera bars and scrolls to the selection; false hides both bars. In
	 * either case the callback learns the state through isUploadPreview.
	 */
	private void backFromMagiclensShowed(boolean back){
		
		if(back){
			// Falls back to the first cell when the selection is the last cell or beyond: with 4
			// items, position 3 gives 4 <= 4 and resets to 0, while position 2 is kept.
			if( mCategoryAdapter.getCount() <= mCurrentMagicCategory+1 ){
				mCurrentMagicCategory = 0;
				changeMenuSelectedItem();
			}
			com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, UiUtils.effectItemWidth(), mCurrentMagicCategory);
			topBarView.setVisibility(View.VISIBLE);
			bottomBarView.setVisibility(View.VISIBLE);
		}else{
			topBarView.setVisibility(View.GONE);
			bottomBarView.setVisibility(View.GONE);
		}
		
		if(mCallBack != null){
			mCallBack.isUploadPreview(back);
		}
	}
	
	/**
	 * Sizes the grid as one row of nums cells and refreshes perScrnNumber from the screen; a 1080
	 * px screen with 216 px items gives 5.
	 */
	protected void setDisplayItemCountsInWindow(GridView gridView,int nums,int countPerScreen) {
		int screenPic = nums / countPerScreen;
		float effectItemWidth = UiUtils.effectItemWidth();
		perScrnNumber = (int) (UiUtils.screenWidth() / effectItemWidth);
		gridView.setNumColumns(nums);
		int layout_width=(int) (nums * effectItemWidth);
		gridView.setLayoutParams(new LinearLayout.LayoutParams(layout_width,LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	/**
	 * Shows a full-screen tip dialog once per preferences file. The flag is written after the
	 * first show, so later calls return false without a dialog, and the first call returns the
	 * result of commit.
	 */
	private boolean magiclensMenuTipDlg(SharedPreferences sp){
		String keyStr = "Magiclens_Menu_Tip";
		boolean b = sp.getBoolean(keyStr, false);
		if(!b){
			int width = UiUtils.screenWidth();
			int height = UiUtils.screenHeight();
			magiclensTipDlg = MagiclensShowedTipDlg.createMagiclensShowedDlg(mContext,0, 0, width, height);
			magiclensTipDlg.show();
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(keyStr, true);
			return editor.commit();
		}else{
			return false;
		}
	}
	
	/**
	 * In both directions the visibility is changed before the animation starts.
	 */
	public void ShowOrHideLinearLayout(boolean isShow) {
        if (isShow) {
        	mLinearLayout.setVisibility(View.VISIBLE);
        	mLinearLayout.startAnimation(mFadeInFromBottom);
        } else {
        	mLinearLayout.setVisibility(View.GONE);
        	mLinearLayout.startAnimation(mFadeOutFromBottom);
        }
    }
	
	/**
	 * Shows or hides the list and, in the normal module only, the tab row. Showing also re-posts
	 * the current selection, so typeChange fires again, and scrolls the grid back to the selected
	 * cell.
	 */
	public void setVisibility(final int visiblity, boolean animation) {
		if(visiblity == View.VISIBLE ){
			mLinearLayout.setVisibility(visiblity);
			if(mModuleId == CameraModule.MODULE_NORMAL){
				mLlCategory.setVisibility(visiblity);
				mLlCategory.startAnimation(mFadeInFromBottom);
			}
			mLinearLayout.startAnimation(mFadeInFromBottom);
			changeMenuSelectedItem();
			com.ixvovo.ucomm.downloadcenter.UiUtils.scrollToCurrentPosition(gridScrllV, UiUtils.effectItemWidth(), mCurrentMagicCategory);

		}else if(magiclensTipDlg != null ){
			magiclensTipDlg.dismiss();
			magiclensTipDlg = null;
			// hide the menu shortly after the tip dialog is gone
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mLinearLayout.startAnimation(mFadeOutFromBottom);
					if(mModuleId == CameraModule.MODULE_NORMAL){
						mLlCategory.startAnimation(mFadeOutFromBottom);
						mLlCategory.setVisibility(View.GONE);
					}
					mLinearLayout.setVisibility(View.GONE);
				}
			}, 100);
		} else{
			// Direct hide that applies the requested visiblity, so INVISIBLE is honoured here as
			// well as GONE.
			mLinearLayout.startAnimation(mFadeOutFromBottom);
			if(mModuleId == CameraModule.MODULE_NORMAL){
				mLlCategory.startAnimation(mFadeOutFromBottom);
				mLlCategory.setVisibility(visiblity);
			}
			mLinearLayout.setVisibility(visiblity);

		}
	}

	public void onSwitchCamera(int facing) {
	}

	public void afterCameraOpen() {
		// Keeps the top bar hidden when the camera reopens while the MagiclensShowed view is on
		// screen.
		if(magiclensShowed != null && magiclensShowed.isShowed()){
			topBarView.setVisibility(View.GONE);
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returns false until MagiclensShowed exists, leaving the key to the caller.
		return magiclensShowed != null ? magiclensShowed.onKeyEvent(keyCode,event):false;
	}
	public void delayCaptureStart(){
	  isDelayCapture=true;
	}
	
	public void delayCaptureStop(){
		isDelayCapture=false;   
	}
	
	/**
	 * Highlights the selected cell and reports it through the handler rather than directly. A
	 * pending CHANGE_TYPE is dropped first, so several selections within 10 ms produce one
	 * typeChanged, for the last of them. The position and tab index are captured in the message
	 * when it is posted.
	 */
	protected void changeMenuSelectedItem() {
		mCategoryAdapter.setHighlight(mCurrentMagicCategory);
		if (mHandler.hasMessages(CHANGE_TYPE)) {
			mHandler.removeMessages(CHANGE_TYPE);
		}
		Message msg = Message.obtain();
		msg.what = CHANGE_TYPE;
		msg.arg1 = mCurrentMagicCategory;
		msg.arg2 = mCurrentMagicCategoryIndex;
		mHandler.sendMessageDelayed(msg, 10);
	}

	/**
	 * Ignores positions outside the list. The callback runs before mCurrentMagicType is updated,
	 * so it receives both the new and the previous position. The localized name is kept in
	 * AppConfig for the comparison button's statistics event.
	 */
	protected void typeChanged(int currentType,int category) {
		Log.d(TAG, "select magic lens " + currentType);
		if(currentType < 0 || currentType >= mUIResource.getLikedList(category).size()){
			return;
		}
		MagiclensUIResource.ShaderItem item = mUIResource.getLikedList(category).get(currentType);
		if (mCallBack != null && item!= null) {
			mCallBack.typeChange(currentType, mCurrentMagicType,item.mStringValue);
		}
		mCurrentMagicType = currentType;
		
		String selectName = mContext.getString(RLoader.getStringId(item.rStringName));
		AppConfig.getInstance().mMagicSelectName = selectName;
		
		StatApi.onEvent(mContext, "MAGIC_USAGE",
				item== null?String.valueOf(mCurrentMagicType):item.rStringName);
	}
	
	/**
	 * Each code that returns from MagiclensShowed first restores the bars through
	 * backFromMagiclensShowed(true). CHANGE_CATEGORY then reloads list 0 and leaves
	 * mCurrentMagicCategoryIndex as it is; EXCHANGE_CATEGORY refreshes the current adapter
	 * instead.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_CATEGORY:
				backFromMagiclensShowed(true);
				updateCategorys(0);
				break;
			case EXCHANGE_CATEGORY:
				backFromMagiclensShowed(true);
				exchangeCategorys();
				break;
			case CHANGE_TYPE:
				typeChanged(msg.arg1,msg.arg2);
				break;
			case BACK_CAMERA_PREVIEW:
				backFromMagiclensShowed(true);
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void effectMenuVisibleChanged(boolean isVisible) {
		if(mCallBack != null){
			mCallBack.effectMenuVisibleChanged(isVisible);
		}
	}
	
	/**
	 * Tapping the cell that is already selected does nothing. Otherwise categoryChange is called
	 * at once, and the matching typeChange follows about 10 ms later through the handler.
	 */
	class MagicLensCategoryOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "select magic lens category is " + position+", mCurrentMagicCategory = "+mCurrentMagicCategory);
			if(mCurrentMagicCategory != position){
				mCurrentMagicCategory = position;
				changeMenuSelectedItem();
				if (mCallBack != null) {
					mCallBack.categoryChange(position, mCurrentMagicCategoryIndex);
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magiclens_menu_layout_cate0:
			init(0);
			mTvCate0.setBackgroundColor(Color.parseColor("#ff91d100"));
			mTvCate1.setBackgroundColor(0);
			mTvCate2.setBackgroundColor(0);
			mTvCate3.setBackgroundColor(0);
			mTvCate4.setBackgroundColor(0);
			mTvCate5.setBackgroundColor(0);
			mTvCate6.setBackgroundColor(0);
			mTvCate7.setBackgroundColor(0);
			break;
		case R.id.magiclens_menu_layout_cate1:
			init(1);
			mTvCate1.setBackgroundColor(Color.parseColor("#ff91d100"));
			mTvCate0.setBackgroundColor(0);
			mTvCate2.setBackgroundColor(0);
			mTvCate3.setBackgroundColor(0);
			mTvCate4.setBackgroundColor(0);
			mTvCate5.setBackgroundColor(0);
			mTvCate6.setBackgroundColor(0);
			mTvCate7.setBackgroundColor(0);
			break;
		case R.id.magiclens_menu_layout_cate2:
			init(2);
			mTvCate2.setBackgroundColor(Color.parseColor("#ff91d100"));
			mTvCate0.setBackgroundColor(0);
			mTvCate1.setBackgroundColor(0);
			mTvCate3.setBackgroundColor(0);
			mTvCate4.setBackgroundColor(0);
			mTvCate5.setBackgroundColor(0);
			mTvCate6.setBackgroundColor(0);
			mTvCate7.setBackgroundColor(0);
			break;
		case R.id.magiclens_menu_layout_cate3:
			init(3);
			mTvCate3.setBackgroundColor(Color.parseColor("#ff91d100"));
			mTvCate0.setBackgroundColor(0);
			mTvCate1.setBackgroundColor(0);
			mTvCate2.setBackgroundColor(0);
			mTvCate4.setBackgroundColor(0);
			mTvCate5.setBackgroundColor(0);
			mTvCate6.setBackgroundColor(0);
			mTvCate7.setBackgroundColor(0);
			break;
		case R.id.magiclens_menu_layout_cate4:
			init(4);
			mTvCate4.setBackgroundColor(Color.parseColor("#ff91d100"));
			mTvCate0.setBackgroundColor(0);
			mTvCate1.setBackgroundColor(0);
			mTvCate2.setBackgroundColor(0);
			mTvCate3.setBackgroundColor(0);
			mTvCate5.setBackgroundColor(0);
			mTvCate6.setBackgroundColor(0);
			mTvCate7.setBackgroundColor(0);
			break;
		case R.id.magiclens_menu_layout_cate5:
			init(5);
			mTvCate5.setBackgroundColor(Color.parseColor("#ff91d100"));
			mTvCate0.setBackgroundColor(0);
			mTvCate1.setBackgroundColor(0);
			mTvCate2.setBackgroundColor(0);
			mTvCate3.setBackgroundColor(0);
			mTvCate4.setBackgroundColor(0);
			mTvCate6.setBackgroundColor(0);
			mTvCate7.setBackgroundColor(0);
			break;
		case R.id.magiclens_menu_layout_cate6:
			init(6);
			mTvCate6.setBackgroundColor(Color.parseColor("#ff91d100"));
			mTvCate0.setBackgroundColor(0);
			mTvCate1.setBackgroundColor(0);
			mTvCate2.setBackgroundColor(0);
			mTvCate3.setBackgroundColor(0);
			mTvCate4.setBackgroundColor(0);
			mTvCate5.setBackgroundColor(0);
			mTvCate7.setBackgroundColor(0);
			break;
		case R.id.magiclens_menu_layout_cate7:
			init(7);
			mTvCate7.setBackgroundColor(Color.parseColor("#ff91d100"));
			mTvCate0.setBackgroundColor(0);
			mTvCate1.setBackgroundColor(0);
			mTvCate2.setBackgroundColor(0);
			mTvCate3.setBackgroundColor(0);
			mTvCate4.setBackgroundColor(0);
			mTvCate5.setBackgroundColor(0);
			mTvCate6.setBackgroundColor(0);
			break;
		default:
			break;
		
		}
	}


}
