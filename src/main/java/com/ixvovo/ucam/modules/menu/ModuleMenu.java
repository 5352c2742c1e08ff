/*
 * Builds and runs the camera's module picker. It inflates one of three layouts chosen by build
 * switches (a grid with a banner pager, a looping gallery, or a plain list) and fills them from a
 * filtered list of Item entries. A tap either switches module through OnChangeModuleListener,
 * sends a close message to the caller's handler, or opens a separate activity or dialog. A Handler
 * on the constructing thread carries banner auto-scroll ticks, network-failure toasts and the two
 * CheckVersion results, and those results can rebuild the list after it exists. Helper-app
 * downloads run DownApkRunnable on a shared executor, which writes the body to external storage,
 * renames it and starts installation. initModuleMenu must run before the visibility, click and
 * update methods, because they use the views and adapter it creates.
 */
package com.ixvovo.ucam.modules.menu;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.CrazyFaceActivity;
import com.ixvovo.ucam.HerCameraActivity;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.params.StorageDirectory;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.hot.application.HotAppActivity;
import com.ixvovo.ucam.launcher.Item;
import com.ixvovo.ucam.launcher.OCRInstallDialog;
import com.ixvovo.ucam.launcher.ShowFilterDialog;
import com.ixvovo.ucam.launcher.event.EventActivity;
import com.ixvovo.ucam.launcher.settings.CheckVersion;
import com.ixvovo.ucam.mail.ErrNet404MailSender;
import com.ixvovo.ucam.modules.category.GalleryFlow;
import com.ixvovo.ucam.modules.category.RecommendAdapter;
import com.ixvovo.ucam.modules.manual.ManualDialog;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.ModulesFilter;
import com.ixvovo.ucomm.sns.NetLayoutDialog;
import com.ixvovo.ucomm.stat.StatApi;
import com.ixvovo.ugallery.ImageGallery;
import com.ixvovo.ugallery.UphotoImagePicker;
import com.ixvovo.uphoto.ImageEditControlActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as its own click and item-click listener. The constructor only prepares the animations and
 * the swipe sound; all views are found later, in initModuleMenu.
 */
public class ModuleMenu implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "ModuleMenu";

    private static final String HOST = "http://downloads.example:9978";
    private static final String YCamera = "http://downloads.example:9978/resource/download/ZM3Ld5TjQS9";

    /**
     * Ids compared with Item.getId() in onItemClick, and used as keys in the ModulesFilter map
     * that addData checks.
     */
    public static final int ID_SCENERY = 1;
    public static final int ID_PANORAMA = 2;

    public static final int ID_UGALLERY = 5;
    public static final int ID_COLLAGE = 6;
    public static final int ID_EDITING = 7;
    public static final int ID_MAKEUP = 8;
    public static final int ID_YCAM = 9;
    public static final int ID_SNS = 10;
    public static final int ID_QCAMERA_HDR = 11;
    public static final int ID_VIV = 12;
    public static final int ID_OCR = 13 ;
    public static final int ID_NET_PRINT = 14 ;
    public static final int ID_STANDARD = 15;
    public static final int ID_EVENT = 16;
    public static final int ID_HOT_APP = 17;
    public static final int ID_VIDEO = 18 ;
    public static final int ID_WHITEBOARD = 19 ;
    public static final int ID_FILTER = 20 ;
    public static final int ID_BURST = 21;//continuous-shooting
    public static final int ID_MANUAL = 22 ;
    public static final int ID_IDPHOTO = 23 ;
    public static final int ID_CRAZYFACE = 24 ;
    public static final int ID_MAGICFILTER = 25 ;

    /**
     * Request code handed to the image picker for both the editing and the makeup entries.
     */
    public static final int REQUEST_CODE_PICK = 699040;
    /**
     * Marks a DownApkRunnable whose URL sits in AppUtils.mBannerDownloadList, so the runnable
     * removes that URL from the list when it ends, whether it succeeded or not.
     */
    private static final int TYPE_BANNER_DOWNLOAD = 1;

    private ViewGroup mMainRootView;
    private CameraActivity mActivity;
    private ViewGroup mModuleRoot;
    private ViewPager mViewPager;
    private ListView mListView;
    private View mTopBarView;

    private GalleryFlow mGallery;
    private RecommendAdapter mRecommendAdapter;
    private ImageView  mIvBanner = null;
    private ArrayList<Item> mModuleList;
    private Handler mCloseHandler;
    private ModuleMenuAdapter mModuleAdapter;
    private OnChangeModuleListener mOnChangeModuleListener;
    private OnModuleMenuVisibleListener mOnModuleMenuVisibleListener;

    /**
     * What-code of the banner auto-scroll tick; every visibility change removes any queued copy
     * first.
     */
    private static final int START_BANNER_ANIMATION=20;
    private Timer mTimer = null;
    /**
     * True while the banner may auto-advance. The pager's touch listener clears it during a press
     * or drag and sets it again on release, and hiding the menu clears it.
     */
    private boolean mIsContinue = false;

    /**
     * Module id of the active module; onItemClick compares against it to decide whether a tap only
     * closes the menu. It starts at 1, the same value the filter and burst branches reset it to.
     */
    private int mCurrentModuleId = 1;
    /**
     * Index into mModuleList of the highlighted entry; it is only meaningful for the list that
     * existed when it was set.
     */
    private int mCurrentPos = 0;
    /**
     * Banner page to show on the next tick, kept within 0..mBannerResId.length-1 by the modulo in
     * each advance step and by onPageSelected.
     */
    private int mCurrentBannerPos = 0;
    /**
     * Dot currently disabled, which is how the selected page is marked, so setCurrentDot knows
     * which dot to re-enable.
     */
    private int mBannerDotOldIndex = 0;
    /**
     * Event page URL delivered by CheckVersion; while it is non-null, initMenuOrder adds the event
     * entry.
     */
    private String mEventUrl = null;
    private boolean mHotAppAvailable = true;

    /**
     * Three columns by default and two on one build variant; only calculGridParam reads it.
     */
    private int MENU_GRID_COLUMNS = 3;

    private ImageView[] cursonImage = new ImageView[2];

    private int[] cursionResId = {R.id.main_first_tag,R.id.main_second_tag};

    /**
     * Banner pages. Its length sets the page count, the number of dots initDots expects, and the
     * modulus of the auto-advance.
     */
    private int[] mBannerResId = {
            R.drawable.banner1, R.drawable.banner2, R.drawable.banner3, R.drawable.banner4, R.drawable.banner5
    };

    /**
     * getScreenSignImage uses this as an index into the two-element cursonImage array, so it must
     * hold 0 or 1 before that call.
     */
    private int mCurrentBannerIndex = -1;

    /**
     * Read once, at construction: the directory where DownApkRunnable saves and renames downloads
     * and where downloadApp looks for an APK fetched earlier.
     */
    private final String mDirectory = StorageDirectory.instance().getSystemExternalStorageDir();

    /**
     * Slide-in and slide-out animations built in the constructor, one pair per orientation group.
     */
    private Animation mModuleMenu0InAnim;
    private Animation mModuleMenu0OutAnim;
    private Animation mModuleMenu90InAnim;
    private Animation mModuleMenu90OutAnim;
    /**
     * NETWORK_FAILED shows the network-unavailable toast; START_DOWNLOAD is sent with the
     * runnable's index as arg1 once a download gets status 200.
     */
    private static final int NETWORK_FAILED  = 10;
    private static final int START_DOWNLOAD = 11 ;
    /**
     * Module id to enabled flag, taken from ModulesFilter. Each initData refreshes it, and addData
     * checks it when the launcher switch is on.
     */
    private HashMap<Integer,Boolean> mCameraModules;

    /**
     * Manual page opened by createManualIntent after passing through AppUtils.serverUrl.
     */
    private static String DOCOMO_MANUAL_URL =
            "https://portal.example/cs/cpsite.html?url=https://manual.example/01cpn141001/import/camera/manual/v4/";

    /**
     * Fetches one APK on a worker thread. It sends a GET for the URL and streams the body to
     * external storage under a name taken from the URL. If the byte count checks out, it renames
     * the file to the name AppUtils.mUrl2File maps the URL to and starts installation.
     */
    private class DownApkRunnable implements Runnable{
        /**
         * mType decides whether the URL is dropped from the banner download list at the end;
         * mIndex travels as arg1 of START_DOWNLOAD.
         */
        private int mType = -1 ;
        private int mIndex = -1 ;
        private String mUrl = null ;

        public DownApkRunnable(String url , int type ,  int index) {
            mType = type ;
            mUrl = url ;
            mIndex = index;
        }
        public void run() {
            // Temporary file name: the URL's last path segment, decoded and stripped of characters
            // not allowed in file names. For example, .../abc%3F.apk becomes abc.apk.
            String fileName = getNameFromUrl(mUrl); //文件名
            Log.d("alex", "fileName="+fileName);
            // A fresh client for each download; the finally block shuts its connection manager
            // down whatever the outcome.
            HttpClient getClient = new DefaultHttpClient();
            try {
                //HttpGet连接对象
                HttpGet getRequest = new HttpGet(AppUtils.serverUrl(mUrl));
                //获取HttpResponse实例
                HttpResponse httpResp = getClient.execute(getRequest);
                //判断是够请求成功
                int statusCode = httpResp.getStatusLine().getStatusCode();
                LogUtils.debug(TAG, "statusCode = " + statusCode);

                //请求失败时发邮件上报
                if (statusCode == 404 || statusCode == 502 || statusCode == 503) {
                    // Copied into a final local so the mail thread can read it. The report goes
                    // out on its own thread, so sending mail never holds up this download thread.
                    final int finalStatusCode = statusCode;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Mail failures are only printed and never change the download's
                                // outcome.
                                new ErrNet404MailSender(mActivity).addAttachment(null)
                                        .sendMail("FromUCam", finalStatusCode + ": " + mUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                // Only status 200 goes on to download. Every other status, including the three
                // reported above, ends in the NETWORK_FAILED toast.
                if (200 == statusCode) {
                    // Announces the start, with mIndex as arg1, before the body is read.
                    mHandler.obtainMessage(START_DOWNLOAD, mIndex,0,null).sendToTarget();
                    //获取相应实体
                    HttpEntity getResponseEntity = httpResp.getEntity();
                    //获取输入流
                    InputStream inputStream = getResponseEntity.getContent();
                    //写到本地
                    int arclength = writeToSDCard(fileName, inputStream);
                    // writeToSDCard does not close its input, so the stream is closed here after
                    // the copy. If writing throws, the outer catch sends NETWORK_FAILED instead.
                    inputStream.close();
                    File file = new File(mDirectory, fileName);
                    // The final name comes from AppUtils.mUrl2File rather than from the URL, and
                    // it also labels the statistics event below.
                    String filename = AppUtils.mUrl2File.get(mUrl);
                    try {
                        // Statistics errors are swallowed so they cannot stop the install.
                        StatApi.onEvent(AppUtils.mContext, "MODULE_CLICK", "module_click_"+filename);
                    } catch(Throwable e) {

                    }

                    // When the server gives no length (getContentLength() < 0), any nonzero byte
                    // count passes; otherwise the count must equal the length exactly. For
                    // example, a declared 5000 bytes with 4096 written returns here, leaving the
                    // partial file under its temporary name and installing nothing. The 0 returned
                    // when storage is unmounted also fails this check.
                    if (getResponseEntity.getContentLength() < 0 ? arclength == 0 : getResponseEntity.getContentLength() != arclength) {
                        return;
                    }
                    // The rename stays inside mDirectory; the path of the target name is what goes
                    // to UiUtils.installApp.
                    File rname = new File(mDirectory, filename);
                    file.renameTo(rname);
                    UiUtils.installApp(mActivity, rname.getPath());

                } else {
                    mHandler.sendEmptyMessage(NETWORK_FAILED);
                }
            } catch (Exception e) {
                // Any exception, including an I/O error while writing, also ends in the network
                // toast.
                mHandler.sendEmptyMessage(NETWORK_FAILED);
                e.printStackTrace();
            }finally{
                getClient.getConnectionManager().shutdown();
                // Runs whatever the outcome, so a failed or short download frees the URL. A later
                // download request can then start again instead of showing the "already
                // downloading" toast.
                if (mType == TYPE_BANNER_DOWNLOAD) {
                    AppUtils.mBannerDownloadList.remove(mUrl);
                }
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the thread constructing ModuleMenu. Toasts, banner
     * moves and list rebuilds sent from the download thread or from CheckVersion therefore run on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NETWORK_FAILED:
                    Toast.makeText(mActivity, mActivity.getString(R.string.sns_msg_network_unavailable),
                            Toast.LENGTH_LONG).show();
                    break;
                case START_BANNER_ANIMATION:
                    startBannerAnimation();
                    break;
                case 3: // CheckVersion.getEvent: the event page's URL, or null
                    setEventUri((String) msg.obj);
                    break;
                case 4: // CheckVersion.getHotApp: whether the hot apps can be had
                    setHotAppResult((Boolean) msg.obj);
                    break;
            }
        }
    };

    /**
     * Builds only what needs no views: the grid column count, four 400 ms slide animations, and a
     * one-stream SoundPool holding the swipe sound under key 1.
     */
    public ModuleMenu(CameraActivity activity, ViewGroup viewRoot, Handler closeHandler) {
        mActivity = activity;
        mMainRootView = viewRoot;
        mCloseHandler = closeHandler;

        if (Build.isHosin()) {
            MENU_GRID_COLUMNS = 2;
        }

        long duration = 400;
        mModuleMenu0InAnim = UiUtils.createRelativeTranslateAnim(activity, -1, 0, 0, 0, duration);
        mModuleMenu0OutAnim = UiUtils.createRelativeTranslateAnim(activity, 0, -1, 0, 0, duration);
        mModuleMenu90InAnim = UiUtils.createRelativeTranslateAnim(activity, 0, 0, -1, 0, duration);
        mModuleMenu90OutAnim = UiUtils.createRelativeTranslateAnim(activity, 0, 0, 0, -1, duration);

        soundPoolMap = new HashMap<Integer, Integer>();
        // With maxStreams set to 1, a new swipe sound cuts off one that is still playing.
        pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // load returns a sound id, which onItemSelected later plays. Loading is asynchronous, so a
        // play that comes before it finishes can be silent.
        soundPoolMap.put(1, pool.load(mActivity, R.raw.swipe, 1));
    }

    /**
     * Inflates exactly one layout into mMainRootView, in the same switch order initModuleMenu uses
     * to find views; the grid wins when both grid and gallery are on.
     */
    private void initModuleMenuControl() {
        if (Build.MODULE_MENU_GRID.isOn()) {
            mActivity.getLayoutInflater().inflate(R.layout.module_menu_grid, mMainRootView);
        }else if(Build.MODULE_MENU_GALLERY.isOn()){
            mActivity.getLayoutInflater().inflate(R.layout.module_menu_gallery, mMainRootView);
        }else {
            mActivity.getLayoutInflater().inflate(R.layout.module_menu_list, mMainRootView);
        }
    }

    /**
     * Shows the page at mCurrentBannerPos. While auto-advance is allowed, it then steps the index
     * forward with wrap-around and queues the next tick 3 s later; with 5 banners, position 4 goes
     * to 0. A tick that arrives while the user holds the pager still shows its page but schedules
     * nothing more. The chain then stays stopped until showModuleMenu or setBannerAnim queues a
     * new tick.
     */
    private void startBannerAnimation() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(mCurrentBannerPos);
            if (mIsContinue) {
                mCurrentBannerPos = (mCurrentBannerPos + 1) % mBannerResId.length;
                mHandler.sendEmptyMessageDelayed(START_BANNER_ANIMATION, 3 * 1000);
            }
        }
    }

    /**
     * The listener given to setOnChangeModuleListener must be in place before any tap, because the
     * hot-app button and the item taps call it directly. CheckVersion results may arrive and
     * rebuild the list at any time after this returns.
     */
    public void initModuleMenu(View topBarView) {
        mTopBarView = topBarView;

        initModuleMenuControl();
        // The list survives repeated calls, so a second init reuses it, including any event entry,
        // instead of reloading ModulesFilter.
        if (mModuleList == null) {
            initData();
        }
        mModuleRoot = (ViewGroup) mMainRootView.findViewById(R.id.module_category_root);
        int itemHeight = calculItemHeight();
        mModuleAdapter = new ModuleMenuAdapter(mActivity, itemHeight);
        // Restores the highlight from before, so re-initialising keeps the selected entry marked.
        mModuleAdapter.setHighlight(mCurrentPos);

        if (Build.MODULE_MENU_GRID.isOn()) {
            mViewPager= (ViewPager)mMainRootView.findViewById(R.id.module_menu_viewpager);
            RelativeLayout.LayoutParams paramsBanner = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();

            // The banner gets the screen width minus the camera icon's intrinsic width and 20 dp,
            // and a height of 323/596 of that width. For example, a 1080 px screen, a 100 px icon
            // and 20 dp = 60 px give width 920 and height 920*323/596 = 498 after integer
            // division.
            int cameraIconWidth = ((ImageView)mMainRootView.findViewById(R.id.camera_icon)).getDrawable().getIntrinsicWidth();
            int width = cameraIconWidth + DensityUtil.dip2px(mActivity,20);
            width = UiUtils.screenWidth() - width;
            int height = width * 323 / 596;
            paramsBanner.width = width;
            paramsBanner.height = height;

            mViewPager.setLayoutParams(paramsBanner);

            List<View> gViews = new ArrayList<View>();
            for (int i = 0; i < mBannerResId.length; i++) {
                ImageView imageview = new ImageView(mActivity);
                imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageview.setImageResource(mBannerResId[i]);
                gViews.add(imageview);
            }

            ViewPagerAdapter gViewPagerAdapter = new ViewPagerAdapter(gViews);
            mViewPager.setAdapter(gViewPagerAdapter);
            // Sets the page before initDots, because initDots reads mCurrentBannerPos to decide
            // which dot starts disabled.
            mViewPager.setCurrentItem(mCurrentBannerPos);
            initDots();
            mTimer = new Timer();
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Keeps the auto-advance index in step with manual swipes, so the next tick
                    // continues from the page the user chose, and moves the dot marker to match.
                    mCurrentBannerPos = arg0;
                    Log.d("alexx", mCurrentBannerPos + "");
                    setCurrentDot(mCurrentBannerPos);
                }
            });
            // Pauses auto-advance on down or move and allows it again on any other action, such as
            // up or cancel. Returning false leaves the event to the pager, so swiping still works.
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            mIsContinue = false;
                            break;
                        default:
                            mIsContinue = true;
                            break;
                    }
                    return false;
                }
            });

            mListView = (ListView) mMainRootView.findViewById(R.id.module_listview);
            mListView.setOnItemClickListener(this);
            // One device model gets 25 px of side padding on the list.
            if ("KFTT".equals(Models.getModel()))
                mListView.setPadding(25, 0, 25, 0);
            mListView.setAdapter(mModuleAdapter);

        } else if(Build.MODULE_MENU_GALLERY.isOn()) {
            mGallery = (GalleryFlow) mActivity.findViewById(R.id.module_gallery);
            mRecommendAdapter = new RecommendAdapter(mActivity, mModuleList);
            mGallery.setAdapter(mRecommendAdapter);

            // The gallery takes half the screen height.
            mGallery.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    UiUtils.screenHeight() / 2));
            mGallery.setSelection(firstSelect());
            mGallery.setOnItemClickListener(this);
            // Each selection change plays the swipe sound loaded in the constructor, at full left
            // and right volume.
            mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    pool.play(soundPoolMap.get(1), 1, 1, 1, 1, 1);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } else {
            // This variant keeps its ListView only in a local variable, so mListView stays null
            // and the scroll branch of onClick does nothing here.
            ListView listview = (ListView) mMainRootView.findViewById(R.id.module_listview);
            listview.setOnItemClickListener(this);
            listview.setAdapter(mModuleAdapter);
        }

        // Every variant feeds the list to mModuleAdapter, even the gallery, which shows its own
        // RecommendAdapter. Highlight calls and later rebuilds go through this adapter.
        mModuleAdapter.updateModule(mModuleList);
        // Each tap builds a fresh hot-app Item and hands it straight to onChangedNetworkModule,
        // bypassing onItemClick and its module-id check.
        View hot = mMainRootView.findViewById(R.id.hot_image);
        hot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Item item = new Item(ModuleMenu.ID_HOT_APP, 23 , getLabel(R.string.text_module_hot_app) ,
                        R.drawable.module_menu_standard_selector , createHotAppIntent());
                mOnChangeModuleListener.onChangedNetworkModule(item);

            }
        });
        // Both checks report back through mHandler, on cases 3 and 4, and may rebuild the list
        // later.
        CheckVersion check = new CheckVersion();
        check.checkEvent(mHandler);
        check.checkHotApp(mHandler);
        // Closes the menu with position 0 and asks the receiver to refresh the index thumbnail.
        mMainRootView.findViewById(R.id.camera_icon_rrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCloseMsg(0,true);
                StatApi.CY_onEvent(mActivity, "gongneng-Btn_back1");
            }
        });

    }

    /**
     * Sends what-code 12 to the caller's close handler. arg1 carries the list position, and arg2
     * is 1 when the index thumbnail should be refreshed and 0 otherwise.
     */
    private  void sendCloseMsg(int pos,boolean toHandleRefreshIndexThumb){
        Message m = new Message();
        m.what = 12;
        m.arg1 = pos;
        m.arg2= toHandleRefreshIndexThumb?1:0;
        mCloseHandler.sendMessage(m);
    }

    /**
     * pos must be a valid index into mModuleList. An entry with no Intent, as with every entry
     * built through createCameraIntent, is an in-app module: its id, position and highlight are
     * stored and the listener switches to it. An entry with an Intent starts that activity with no
     * transition animation. A launch failure is only logged, and the highlight stays where it was.
     */
    public void switchModeChange(int pos) {
        Item item = mModuleList.get(pos);
        Intent moduleItem = item.getAction();
        LogUtils.debug(TAG, "onItemClick(): moduleItem is " + moduleItem);
        if (moduleItem == null) {
            mCurrentModuleId = item.getModuleId();
            mCurrentPos = pos;
            mModuleAdapter.setHighlight(pos);
            mOnChangeModuleListener.onChangedModule(item);
        } else {
            try {
                mActivity.startActivity(item.getAction());
                mActivity.overridePendingTransition(0, 0);
            } catch (Exception e) {
                LogUtils.error(TAG, "Fail start activity", e);
            }
        }
    }

    /**
     * Looks up the APK file name for banner slot index through mUrl2File. For each of three known
     * file names there are two cases. With no APK file on disk, it downloads when the package is
     * missing and otherwise starts the app's launcher activity. With the file on disk, it installs
     * from the file when the package is missing and otherwise starts the app. Any other name does
     * nothing, but the click is still counted.
     */
    private void openBannerApp(int index) {
        String filename = AppUtils.mUrl2File.get(AppUtils.mBannerUrlList.get(index));
        if (filename != null && filename != "") {
            File file = new File(AppUtils.mDirectory, filename);
            if (!file.exists()) {
                if (filename.equalsIgnoreCase("Selfportrait.apk")) {
                    if (!AppUtils.isAppInstalled("com.ixtanex.hz.selfportrait", null)) {
                        AppUtils.downloadApp(AppUtils.mBannerUrlList.get(index), mActivity, true);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName component = new ComponentName("com.ixtanex.hz.selfportrait",
                                "com.ixtanex.hz.selfportrait.MainActivity");
                        intent.setComponent(component);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // The launch goes through AppUtils.mContext rather than mActivity;
                        // NEW_TASK lets startActivity work when that context is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtils.mContext.startActivity(intent);
                    }
                } else if (filename.equalsIgnoreCase("Amusedface.apk")) {
                    if (!AppUtils.isAppInstalled("com.cam001.hz.amusedface", null)) {
                        AppUtils.downloadApp(AppUtils.mBannerUrlList.get(index), mActivity, true);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName component = new ComponentName("com.cam001.hz.amusedface",
                                "com.cam001.hz.amusedface.StartActivity");
                        intent.setComponent(component);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtils.mContext.startActivity(intent);
                    }
                } else if (filename.equalsIgnoreCase("CrazyFace.apk")) {
                    if (!AppUtils.isAppInstalled("com.cam001.crazyface", null)) {
                        AppUtils.downloadApp(AppUtils.mBannerUrlList.get(index), mActivity, true);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName component = new ComponentName("com.cam001.crazyface",
                                "com.cam001.crazyface.StartActivity");
                        intent.setComponent(component);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtils.mContext.startActivity(intent);
                    }
                }
            } else {
                if (filename.equalsIgnoreCase("Selfportrait.apk")) {
                    if (!AppUtils.isAppInstalled("com.ixtanex.hz.selfportrait", null)) {
                        UiUtils.installApp(AppUtils.mContext, file.getPath());
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName component = new ComponentName("com.ixtanex.hz.selfportrait",
                                "com.ixtanex.hz.selfportrait.MainActivity");
                        intent.setComponent(component);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtils.mContext.startActivity(intent);
                    }
                } else if (filename.equalsIgnoreCase("Amusedface.apk")) {
                    if (!AppUtils.isAppInstalled("com.cam001.hz.amusedface", null)) {
                        UiUtils.installApp(AppUtils.mContext, file.getPath());
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName component = new ComponentName("com.cam001.hz.amusedface",
                                "com.cam001.hz.amusedface.StartActivity");
                        intent.setComponent(component);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtils.mContext.startActivity(intent);
                    }
                } else if (filename.equalsIgnoreCase("CrazyFace.apk")) {
                    if (!AppUtils.isAppInstalled("com.cam001.crazyface", null)) {
                        UiUtils.installApp(AppUtils.mContext, file.getPath());
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName component = new ComponentName("com.cam001.crazyface",
                                "com.cam001.crazyface.StartActivity");
                        intent.setComponent(component);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtils.mContext.startActivity(intent);
                    }
                }
            }
        }
        // Statistics errors are swallowed so they cannot break the click.
        try {
            StatApi.onEvent(AppUtils.mContext, "BANNER_CLICK", "BannerClick");
        } catch (Throwable e) {
        }
    }

    /**
     * Resets both markers to the normal image, then marks the one at mCurrentBannerIndex as
     * selected.
     */
    private void getScreenSignImage() {
        for (int size = 0; size < cursonImage.length; size++) {
            cursonImage[size].setImageResource(R.drawable.banner_page_normal);
        }
        cursonImage[mCurrentBannerIndex].setImageResource(R.drawable.banner_page_select);
    }


    /**
     * Picks a starting position in the looping gallery that maps back to list entry 0. It takes
     * the centre (count/2 for an even count, count/2+1 for an odd one) and adds size - (centre %
     * size) to reach the next multiple of size. For example, count 1000 with 7 modules gives
     * centre 500; 500 % 7 = 3, so 4 is added, giving 504 = 72 × 7. With fewer than 5 modules it
     * starts at 0.
     */
    private int firstSelect() {
        int count = mGallery.getCount();
        int centerPos;
        int add = 0;

        if (count % 2 == 0) {
            centerPos = count / 2;
        } else {
            centerPos = count / 2 + 1;
        }
        int size = mModuleList.size();

        if (size < 5) {
            centerPos = 0;
        } else {
            int y = centerPos % size;
            if (y != 0) {
                add = size - y;
            }
        }

        return centerPos + add;
    }

    /**
     * The parameters are only logged. It reapplies the highlight for mCurrentPos, which
     * onItemClick set before the module switch.
     */
    public void updateModuleAfter(ViewGroup viewRoot, int moduleId) {
        LogUtils.debug(TAG, "updateModuleAfter(): mCurrentPos is " + mCurrentPos
                + ", moduleId is " + moduleId);
        mModuleAdapter.setHighlight(mCurrentPos);
    }

    /**
     * Called from the handler with CheckVersion's result; a null URL drops the event entry on
     * rebuild. Before the list exists, it only stores the URL, and the first initData picks it up.
     */
    public void setEventUri(String param) {
        mEventUrl = param;
        if (mModuleList != null) {
            initData();
            mModuleAdapter.updateModule(mModuleList);
        }
    }

    /**
     * Only a true result triggers a rebuild; false just stores the flag.
     */
    public void setHotAppResult(boolean result) {
        mHotAppAvailable = result;
        if (mHotAppAvailable && mModuleList != null) {
            initData();
            mModuleAdapter.updateModule(mModuleList);
        }
    }

    /**
     * Item height in pixels, from the dimension resource.
     */
    private int calculItemHeight() {
        return (int) mActivity.getResources().getDimension(R.dimen.module_menu_item_height);
    }

    private void calGridViewParam(GridView gridView) {
    }

    /**
     * Caps the grid at 50% of the screen height when there are fewer than 3 rows, otherwise 75%,
     * and spreads the leftover height as vertical spacing per row. The row count comes from
     * integer division, so 10 items in 3 columns count as 3 rows. For example, 9 items, item
     * height 200 px and a 1920 px screen give a cap of 1440; the rows use 600, leaving 840, so the
     * spacing is ceil(840/3) = 280. Leftover under half an item is replaced by one item height. If
     * the rows overflow the cap, the row count becomes how many rows fit, and the spacing is one
     * item height divided by that count.
     */
    private void calculGridParam(GridView gridView) {
        int itemCount = mModuleList.size();
        int line = itemCount / MENU_GRID_COLUMNS;
        int itemHeight = UiUtils.menuItemHeight();
        int screenHeight = UiUtils.screenHeight();
        float maxRatio = line < 3 ? 0.5f : 0.75f;
        boolean isLessHeight = (line * itemHeight <= screenHeight * maxRatio);
        float residualSpace = itemHeight;
        if (isLessHeight) {
            residualSpace = (screenHeight * maxRatio) - line * itemHeight;
            if (residualSpace < itemHeight / 2) {
                residualSpace = itemHeight;
            }
        } else {
            line = (int) ((screenHeight * maxRatio) / itemHeight);
        }
        gridView.setVerticalSpacing((int) Math.ceil(residualSpace / line));
        mModuleRoot.getChildAt(0).setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (screenHeight * maxRatio)));
    }

    public void setOnChangeModuleListener(OnChangeModuleListener l) {
        mOnChangeModuleListener = l;
    }

    /**
     * Queues one tick 3 s ahead without touching mIsContinue, so the chain only goes past that
     * tick if auto-advance is already allowed.
     */
    public void setBannerAnim() {
        mHandler.sendEmptyMessageDelayed(START_BANNER_ANIMATION, 3 * 1000);
    }

    public View getModuleMenuView() {
        return mModuleRoot;
    }

    /**
     * isShown is true only when the root and all its ancestors are visible and attached to a
     * window.
     */
    public boolean isShowModuleMenu() {
        return mModuleRoot.isShown();
    }

    /**
     * getGridLayout and getGalleryLayout both return the first child of the module root, whichever
     * variant was inflated.
     */
    public View getGridLayout() {
        return mModuleRoot.getChildAt(0);
    }

    public View getGalleryLayout(){
        return mModuleRoot.getChildAt(0);
    }

    /**
     * Drops any queued banner tick, tells the visibility listener, then hides or shows the menu.
     * Slide animations run only for the list variant and only at 0, 180 or unlisted orientations;
     * at 90 and 270 the change is immediate. When hiding, the top bar comes back at the end of the
     * slide, or at once if there is no slide; when showing, the top bar is hidden at once. Any
     * other value, such as INVISIBLE, reaches only the listener.
     */
    public void setModuleMenuVisibility(int visibility, int orientation) {
        mHandler.removeMessages(START_BANNER_ANIMATION);
        if (mOnModuleMenuVisibleListener != null) {
            mOnModuleMenuVisibleListener.onVisible(visibility);
        }
        if (visibility == View.GONE) {
            mIsContinue = false;
            mHandler.removeMessages(START_BANNER_ANIMATION);
            Animation outAnim = null;
            switch (orientation) {
                case 0:
                case 180:
                    outAnim = mModuleMenu0OutAnim;
                    break;
                case 90:
                case 270:
                    outAnim = null;
                    break;
                default:
                    outAnim = mModuleMenu0OutAnim;
                    break;
            }
            if(outAnim!=null && Build.MODULE_MENU_GRID.isOff() && Build.MODULE_MENU_GALLERY.isOff()){
                mModuleRoot.startAnimation(outAnim);
                // The listener set right after startAnimation still catches the end, because the
                // animation only begins on the next frame. Each hide replaces the previous
                // listener on the shared animation.
                outAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTopBarView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                mTopBarView.setVisibility(View.VISIBLE);
            }
            mModuleRoot.setVisibility(visibility);
        } else if (visibility == View.VISIBLE) {
            Animation inAnim = null;
            switch (orientation) {
                case 0:
                case 180:
                    inAnim = mModuleMenu0InAnim;
                    break;
                case 90:
                case 270:
                    inAnim = null;
                    break;
                default:
                    inAnim = mModuleMenu0InAnim;
                    break;
            }
            if(inAnim!=null && Build.MODULE_MENU_GRID.isOff()&& Build.MODULE_MENU_GALLERY.isOff()){
                mModuleRoot.startAnimation(inAnim);
            }
            mModuleRoot.setVisibility(visibility);
            mTopBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the menu, allows auto-advance, steps the index one page on and queues a tick 3 s
     * ahead. The first automatic move therefore lands on the page after the one showing; at page 2
     * of 5, the tick shows page 3.
     */
    public void showModuleMenu(int orientation) {
        LogUtils.debug(TAG, "showModuleMenu():orientation is " + orientation);
        StatApi.CY_onEvent(mActivity, "Btn_gongneng");
        setModuleMenuVisibility(View.VISIBLE, orientation);
        mIsContinue = true;
        if (mIsContinue) {
            mCurrentBannerPos = (mCurrentBannerPos + 1) % mBannerResId.length;
            mHandler.sendEmptyMessageDelayed(START_BANNER_ANIMATION, 3 * 1000);
        }
    }

    /**
     * Serves views that have this object as their click listener. The banner id starts an app
     * download through AppUtils, and the bottom row scrolls the list to position 6; only the grid
     * variant sets mListView, so the scroll happens only there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.module_menu_banner:
                AppUtils.download360GameApp(mActivity);
                break;
            case R.id.bottom_line_rl:
                if (mListView != null) {
                    mListView.smoothScrollToPosition(6);
                }
                break;
        }
    }

    /**
     * Ignores taps before the list exists. In the gallery, the looping position is folded back
     * with a modulo; position 506 with 7 entries is entry 2. The tap then reports the menu as gone
     * and shows the top bar. Re-tapping the active module only closes the menu, without a
     * thumbnail refresh. Any other entry opens its own activity or dialog or, by default, closes
     * the menu with the new position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        if (mModuleList == null || mModuleList.size() <= 0) {
            return;
        }

        if(Build.MODULE_MENU_GALLERY.isOn()){
            //循环 gallery 中只处理当前选中的项
            if(id !=mGallery.getSelectedItemId()){
                return;
            }
            pos = pos % mModuleList.size();
        }
        Log.d("alex", "moduleMenu:pos="+pos);
        Item item = mModuleList.get(pos);
        mCurrentPos = pos;
        if (mOnModuleMenuVisibleListener != null) {
            mOnModuleMenuVisibleListener.onVisible(View.GONE);
        }
        mTopBarView.setVisibility(View.VISIBLE);

        // getModuleId decides this close-only case; getId selects the action in the switch below.
        if (mCurrentModuleId == item.getModuleId()) {
            sendCloseMsg(pos,false);
        } else {
            switch (item.getId()) {
                // Editing and makeup open the same image picker with the same request code, and
                // differ only in the last argument: 1 for editing, 9 for makeup.
                case ID_EDITING:
                    ImageGallery.showImagePicker(mActivity,
                            UphotoImagePicker.class,
                            REQUEST_CODE_PICK,
                            1,
                            "uphoto",
                            1);
                    StatApi.CY_onEvent(mActivity, "gongneng-Btn_bianji");
                    break;
                case ID_MAKEUP:
                    ImageGallery.showImagePicker(mActivity,
                            UphotoImagePicker.class,
                            REQUEST_CODE_PICK,
                            1,
                            "uphoto",
                            9);
                    break;
                // Launches the installed external app when its package is present, otherwise an
                // in-app activity.
                case ID_YCAM:
                    if (AppUtils.isAppInstalled("com.ixtanex.hz.selfportrait", mActivity)) {
                        AppUtils.launchHerCamera();
                    } else {
                        mActivity.startActivity(new Intent(mActivity.getApplicationContext(), HerCameraActivity.class));
                    }
                    break;
                // OCR and whiteboard both need the same scanner package; without it, an install
                // dialog opens, told which entry was tapped.
                case ID_OCR:
                    if (isAppInstalled("com.sourcenext.superscan.main")) {
                        mActivity.startActivity(item.getAction());
                    } else {
                        new OCRInstallDialog(mActivity, ID_OCR).show();
                    }
                    break;
                case ID_NET_PRINT:
                    new NetLayoutDialog(mActivity).showDialog();
                    break;
                case ID_WHITEBOARD:
                    if (isAppInstalled("com.sourcenext.superscan.main")) {
                        mActivity.startActivity(item.getAction());
                    } else {
                        new OCRInstallDialog(mActivity, ID_WHITEBOARD).show();
                    }
                    break;
                case ID_EVENT:
                    mActivity.startActivity(item.getAction());
                    mActivity.overridePendingTransition(0, 0);
                    break;
                case ID_HOT_APP:
                    mOnChangeModuleListener.onChangedNetworkModule(item);
                    break;
                // Filter and burst open their settings dialog. If the active module's id is not 1,
                // they also switch to mModuleList entry 0 and highlight it; that entry is the
                // standard module when the filter keeps it.
                case ID_FILTER:
                    ShowFilterDialog filterDialog = new ShowFilterDialog(mActivity,R.layout.module_menu_filter_dialog);
                    filterDialog.show();
                    if(mActivity.getCurrentMoudle().getId()!=1){
                        mCurrentModuleId = 1;
                        mOnChangeModuleListener.onChangedModule(mModuleList.get(0));
                        mModuleAdapter.setHighlight(0);
                    }
                    break;
                case ID_BURST:
                    filterDialog = new ShowFilterDialog(mActivity,R.layout.module_menu_burst_dialog);
                    filterDialog.show();
                    if(mActivity.getCurrentMoudle().getId()!=1){
                        mCurrentModuleId = 1;
                        mOnChangeModuleListener.onChangedModule(mModuleList.get(0));
                        mModuleAdapter.setHighlight(0);
                    }
                    break;
                // Opens only when UiUtils.checkNetworkShowAlert returns true. One build variant
                // shows ManualDialog, and the others start the item's Intent.
                case ID_MANUAL:
                    if (UiUtils.checkNetworkShowAlert(mActivity)) {
                        if (Build.isKDDI()) {
                            new ManualDialog(mActivity).show();
                        } else {
                            mActivity.startActivity(item.getAction());
                        }
                    }
                    break;
                case ID_CRAZYFACE:
                    if(AppUtils.isAppInstalled("com.cam001.crazyface",mActivity)){
                        AppUtils.launchCrazyFace();
                    }else{
                        mActivity.startActivity(new Intent(mActivity.getApplicationContext(), CrazyFaceActivity.class));
                    }
                    break;
                // Every other entry, including the in-app camera modules, closes the menu with the
                // new position and a thumbnail refresh.
                default:
                    sendCloseMsg(pos,true);
                    break;
            }
            // Fires for every tap that is not a re-tap of the active module, whichever branch ran.
            if (mOnModuleMenuVisibleListener != null) {
                mOnModuleMenuVisibleListener.onChangeModule();
            }
        }
    }

    /**
     * Rebuilds from scratch: it reloads the enabled-module map and replaces mModuleList with a new
     * list. Adapters must be handed the new list afterwards, as setEventUri and setHotAppResult
     * do.
     */
    private void initData() {
        mCameraModules = new ModulesFilter().getCameraModules();
        mModuleList = new ArrayList<Item>();
        initMenuOrder();
    }

    /**
     * With the launcher switch on, an item is kept only if its id is in the map and maps to true;
     * a missing id or false drops it. With the switch off, every item is kept.
     */
    private void addData(Item item){
        if (Build.LAUNCHERON.isOn()) {
            if (mCameraModules.containsKey(item.getId())&&
                    mCameraModules.get(item.getId())) {
                mModuleList.add(item);
            }
        } else {
            mModuleList.add(item);
        }
    }


    /**
     * Fixed order of entries. An entry's position here becomes its adapter position and the index
     * used by switchModeChange and sendCloseMsg. Panorama also needs its build switch, and the
     * event entry appears only once a URL has arrived.
     */
    private void initMenuOrder() {
        addData(new Item(ID_STANDARD, 1, getLabel(R.string.text_module_standard), R.drawable.module_menu_standard_selector, createCameraIntent(1)));
        addData(new Item(ID_MAGICFILTER, 32, getLabel(R.string.text_module_magicfilter), R.drawable.module_menu_ycamera_selector, createCameraIntent(32)));
        addData(new Item(ID_VIDEO, 16, getLabel(R.string.text_module_video), R.drawable.module_menu_video_selector, createCameraIntent(16)));
        addData(new Item(ID_COLLAGE, 5, getLabel(R.string.text_module_collage), R.drawable.module_menu_collage_selector, createCameraIntent(5)));
        // panorama needs a back camera
        if (Build.PANORAMA.isOn() && CameraHolder.instance().getBackCameraId() != -1) {
            addData(new Item(ID_PANORAMA, 3, getLabel(R.string.text_module_panorama), R.drawable.module_menu_panorama_selector, createCameraIntent(3)));
        }
        addData(new Item(ID_EDITING, 33, getLabel(R.string.text_module_edit), R.drawable.gallery_edit_status_selector, createCameraIntent(33)));
        if (mEventUrl != null) {
            addData(new Item(ID_EVENT, 22, getLabel(R.string.text_module_event), R.drawable.ic_module_event_selected, createEventIntent()));
        }
    }

    /**
     * A null Intent is what switchModeChange treats as an in-app module.
     */
    private Intent createCameraIntent(int category) {
        return null;
    }

    private Intent createUPhotoIntent(int category) {
        return new Intent(mActivity, ImageEditControlActivity.class).putExtra("outCall", true);
    }

    private Intent makeQRCodeIntent() {
        return null;
    }

    /**
     * Returns a blank Intent on one build variant. Otherwise it returns a VIEW intent for the
     * manual page URL, after AppUtils.serverUrl.
     */
    public Intent createManualIntent() {
        Intent intent = new Intent();
        if (!Build.isKDDI()) {
            intent.setData(Uri.parse(AppUtils.serverUrl(DOCOMO_MANUAL_URL)));
            intent.setAction(Intent.ACTION_VIEW);
        }
        return intent;
    }

    /**
     * Captures mEventUrl when the entry is built, so a new URL takes effect only through the
     * rebuild that setEventUri performs.
     */
    public Intent createEventIntent() {
        Intent intent = new Intent(mActivity, EventActivity.class);
        intent.putExtra("url", mEventUrl);
        return intent;
    }

    public Intent createHotAppIntent() {
        return new Intent(mActivity, HotAppActivity.class);
    }

    private String getLabel(int resId) {
        return mActivity.getString(resId);
    }

    /**
     * onChangedModule receives in-app modules. onChangedNetworkModule receives the hot-app entry,
     * both from the hot image and from the list.
     */
    public interface OnChangeModuleListener {
        public void onChangedModule(Item item);

        public void onChangedNetworkModule(Item item);
    }

    public void setOnModuleMenuVisible(OnModuleMenuVisibleListener l) {
        this.mOnModuleMenuVisibleListener = l;
    }

    /**
     * A package counts as installed when PackageManager returns its info, and as missing on
     * NameNotFoundException; other exceptions pass to the caller.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = mActivity.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Offers a download only on Wi-Fi. If the package is missing and its URL is not already
     * downloading, an APK already in mDirectory gets an install prompt, and otherwise a download
     * prompt. When the package is installed, it starts one of two known launcher activities
     * whatever the network; other package names do nothing. Off Wi-Fi with the package missing, it
     * shows a Wi-Fi toast.
     */
    private void downloadApp(String url,String packageName) {
        try {
            StatApi.onEvent(mActivity, "MODULE_CLICK", "Module_click");
        } catch (Throwable e) {

        }
        String apkName = AppUtils.mUrl2File.get(url);
        if (AppUtils.isWifi(mActivity)) {
            if (!AppUtils.isAppInstalled(packageName, mActivity)) {
                if (AppUtils.mBannerDownloadList.contains(url)) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.hot_app_is_downloading), Toast.LENGTH_LONG).show();
                } else {
                    File file = new File(mDirectory, apkName);
                    if (file.exists()) {
                        // The prompt text depends on which of the two known APK names this is.
                        int dialogId = 0;
                        if(apkName.equalsIgnoreCase("Selfportrait.apk")) {
                            dialogId = R.string.text_module_ycamera_alert;
                        } else if(apkName.equalsIgnoreCase("CrazyFace.apk")){
                            dialogId = R.string.text_module_crazyface_alert;
                        }
                        showDialog(file.getPath(),dialogId);
                    } else {
                        int dialogId  = 0 ;
                        if(apkName.equalsIgnoreCase("Selfportrait.apk")) {
                            dialogId = R.string.text_module_ycamera_download;
                        } else if(apkName.equalsIgnoreCase("CrazyFace.apk")){
                            dialogId = R.string.text_module_crazyface_download;
                        }
                        showDownloadDialog(url,dialogId);
                    }
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                if(packageName.equalsIgnoreCase("com.ixtanex.hz.selfportrait")) {
                    ComponentName component = new ComponentName(packageName,
                            "com.ixtanex.hz.selfportrait.MainActivity");
                    intent.setComponent(component);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    mActivity.startActivity(intent);
                } else if(packageName.equalsIgnoreCase("com.cam001.crazyface")){
                    ComponentName component = new ComponentName(packageName,
                            "com.cam001.crazyface.StartActivity");
                    intent.setComponent(component);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    mActivity.startActivity(intent);
                }
            }
        } else {
            if (!AppUtils.isAppInstalled(packageName, mActivity)) {
                Toast.makeText(mActivity, mActivity.getString(R.string.sns_msg_wify_unavailable),
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                if(packageName.equalsIgnoreCase("com.ixtanex.hz.selfportrait")) {
                    ComponentName component = new ComponentName(packageName,
                            "com.ixtanex.hz.selfportrait.MainActivity");
                    intent.setComponent(component);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    mActivity.startActivity(intent);
                } else if(packageName.equalsIgnoreCase("com.cam001.crazyface")){
                    ComponentName component = new ComponentName(packageName,
                            "com.cam001.crazyface.StartActivity");
                    intent.setComponent(component);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    mActivity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Takes everything after the last '/', decodes percent escapes with the deprecated
     * single-argument decode, then strips ? / \ : * " < > |. Slashes are stripped after decoding,
     * so an encoded slash cannot add a path segment: a%2Fb.apk decodes to a/b.apk and ends as
     * ab.apk.
     */
    private String getNameFromUrl(String url) {
        String nameString = url.substring(url.lastIndexOf("/") + 1);
        nameString = URLDecoder.decode(nameString);
        if (nameString != null) {
            nameString = nameString.replace("?", "");
            nameString = nameString.replace("/", "");
            nameString = nameString.replace("\\", "");
            nameString = nameString.replace(":", "");
            nameString = nameString.replace("*", "");
            nameString = nameString.replace("\"", "");
            nameString = nameString.replace("<", "");
            nameString = nameString.replace(">", "");
            nameString = nameString.replace("|", "");
        }
        return nameString;
    }

    /**
     * Copies the stream in 2 KB chunks into fileName in the external storage directory and returns
     * the number of bytes written. With no mounted storage, it posts a toast through mHandler (it
     * runs on a worker thread) and returns 0, which the length check in DownApkRunnable then
     * rejects. A FileNotFoundException is printed and returns 0; other I/O errors are rethrown.
     */
    public int  writeToSDCard(String fileName, InputStream input) throws IOException {
        int size = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String directory = StorageDirectory.instance().getSystemExternalStorageDir();
            File file = new File(directory, fileName);
            try (FileOutputStream output = new FileOutputStream(file)) {
                byte buffer[] = new byte[2 * 1024];
                int temp = 0;
                while ((temp = input.read(buffer)) != -1) {
                    output.write(buffer, 0, temp);
                    size += temp;
                }
                output.flush();
                output.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "NO SDCard", Toast.LENGTH_LONG).show();
                }
            });
        }
        return size;
    }

    /**
     * Install prompt for an APK already on disk: yes installs from path, no only dismisses. id is
     * the string resource for the message.
     */
    private void showDialog(final String path,int id) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.text_edit_exit_tip_title)
                .setMessage(mActivity.getString(id))
                .setPositiveButton(R.string.text_idphoto_exit_yes,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                UiUtils.installApp(mActivity,path);
                            }
                        })
                .setNegativeButton(R.string.text_idphoto_exit_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        localBuilder.create().show();
    }

    /**
     * On yes, marks the URL as downloading before submitting the runnable to the shared executor,
     * so a repeat request during the download finds it in mBannerDownloadList. The runnable
     * removes the URL when it ends, and index -1 means no list position is reported.
     */
    private void showDownloadDialog(final String url,int id) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.text_edit_exit_tip_title)
                .setMessage(mActivity.getString(id))
                .setPositiveButton(R.string.text_idphoto_exit_yes,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                AppUtils.mBannerDownloadList.add(url);
                                AppUtils.executorService.submit(new DownApkRunnable(url, TYPE_BANNER_DOWNLOAD, -1));
                                Toast.makeText(mActivity, mActivity.getString(R.string.hot_app_start_download), Toast.LENGTH_LONG).show();
                            }
                        })
                .setNegativeButton(R.string.text_idphoto_exit_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        localBuilder.create().show();
    }

    private void sleep(long time){
        try{
            Thread.sleep(time);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private ImageView[] mBannerDots = null;
    /**
     * Takes the first mBannerResId.length children of the dot layout in order, so that layout must
     * hold at least that many ImageViews. All dots start enabled, then the dot of the current page
     * is disabled to mark it.
     */
    private void initDots() {
        LinearLayout tLinearLayout = (LinearLayout) mMainRootView.findViewById(R.id.module_menu_banner_dot);
        mBannerDots = new ImageView[mBannerResId.length];

        for (int i = 0; i < mBannerResId.length; i++) {
            mBannerDots[i] = (ImageView) tLinearLayout.getChildAt(i);
            mBannerDots[i].setEnabled(true);
            mBannerDots[i].setTag(i);
        }
        mBannerDotOldIndex = mCurrentBannerPos;
        mBannerDots[mBannerDotOldIndex].setEnabled(false);
    }

    /**
     * Out-of-range positions are ignored. Otherwise the disabled state moves from the previously
     * marked dot to position, and position is remembered for the next change.
     */
    private void setCurrentDot(int position) {
        if (position < 0 || position > mBannerResId.length - 1) {
            return;
        }
        mBannerDots[position].setEnabled(false);
        mBannerDots[mBannerDotOldIndex].setEnabled(true);
        mBannerDotOldIndex = position;
    }

    /**
     * Created in the constructor; soundPoolMap key 1 holds the swipe sound's id.
     */
    private SoundPool pool;
    private Map<Integer, Integer> soundPoolMap;

}
