/*
 * Application subclass that runs one-time start-up and holds process-wide state that other
 * components reach through the application object. When Utils.shouldInit allows it, it stores the
 * application context, initializes UI metrics, constants, resources, variant settings and app
 * utilities, and registers for push messages. It then reports the launch to StatApi. It also keeps
 * GIF frame bitmaps, the current camera activity and several OnetimeUseObject holders.
 */
package com.ixvovo.ucam;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvovo.ucam.exception.UncatchException;
import com.ixvovo.ucam.license.LicenseCheck;
import com.ixvovo.ucam.mipush.MiPushUtils;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.utils.AppUtils;
import com.ixvovo.ucam.utils.OnetimeUseObject;
import com.ixvovo.ucam.utils.UiUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.Build;
import com.ixvovo.ucam.variant.VariantInitializer;
import com.ixvovo.ucomm.stat.StatApi;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UCamApplication extends Application {
    public static final String TAG = "UCamApplication";
	private int mGifBitmapCount;
	private Bitmap[] mGifBitmapArray;
	private SharedPreferences mSharedPreference;

    public CameraActivity mCameraActivity;

	final public OnetimeUseObject<PreferenceGroup> mPreferenceGroup = new OnetimeUseObject<PreferenceGroup>();
	final public OnetimeUseObject<Camera.Parameters> mInitParameters = new OnetimeUseObject<Camera.Parameters>();
    final public OnetimeUseObject<LicenseCheck> mLicenseCheck = new OnetimeUseObject<LicenseCheck>();
	
	public static final String APP_ID = "YOUR_MI_PUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MI_PUSH_APP_KEY";
	
	private HandlerThread mHandleCrashThread;
	private Handler mCrashHandler;

	private AppConfig mAppconfig = AppConfig.getInstance();
	@Override
	public void onCreate() {
		super.onCreate();
        // Every step below is skipped when shouldInit returns false, which leaves
        // mSharedPreference null.
        if (Utils.shouldInit(this)) {

            AppConfig.getInstance().appContext = getApplicationContext();

            boolean ts = OutTime(2014, 5, 23);
            Log.d("kim","ts="+ts);
            UiUtils.initialize(this);
            Log.d("kim","density="+UiUtils.screenDensity()+", dpi="+UiUtils.screenDensityDPI());

            Const.initialize(this);
            ResourceInitializer.initializeResource(this);
            VariantInitializer.initialize(this);
            AppUtils.init(this);

            mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
            // The preference defaults to "on", so registration is skipped only when the build flag
            // is off or the user has stored a different value.
            String miPush = mSharedPreference.getString("sf_pref_xiaomi_push_message_onoff_key","on");
            if(Build.XIAOMI_PUSH.isOn() && "on".equals(miPush)) {
                MiPushUtils.useOfficial();
                MiPushUtils.setLogger(this);
                MiPushUtils.registerPush(this,APP_ID,APP_KEY);
            }


            StatApi.CY_launchApp(this);
        }
	}
	
	/*
	 * Gif
	 */
	public int getGifBitmapCount() {
		return mGifBitmapCount;
	}

	public Bitmap[] getGifBitmapArray() {
		return mGifBitmapArray;
	}

	/**
	 * Keeps the caller's array reference; len is the number of valid frames and is not checked
	 * against bmp.length.
	 */
	public void setGifBitmaps(Bitmap[] bmp, int len) {
		mGifBitmapArray = bmp;
		mGifBitmapCount = len;
	}

	/**
	 * The count is reset to 0 so that getGifBitmapCount reports no frames once the array reference
	 * is dropped.
	 */
	public void clearGifBitmap() {
		mGifBitmapArray = null;
		mGifBitmapCount = 0;
	}
	
	//catch the crash
	private void catchCrashException()
	{
		// The thread is started before getLooper, which returns null for a thread that has not
		// been started.
		mHandleCrashThread = new HandlerThread("crash-detector");
		mHandleCrashThread.start();
		mCrashHandler = new Handler(mHandleCrashThread.getLooper());
		// Any thread without a handler of its own then passes its uncaught exceptions to
		// UncatchException.
		Thread.setDefaultUncaughtExceptionHandler(new UncatchException(this));
	}
	
	//uncatch the crash
	private void uncatchCrashException()
	{
		// The null check lets this run even if catchCrashException never did; quit stops the
		// looper but leaves the default exception handler in place.
		if (mHandleCrashThread != null){
			mHandleCrashThread.quit();
		}
	}

	// Returns true if today is on or after the given date.
	private boolean OutTime(int year, int month, int day) {
		SimpleDateFormat formatters;
		// MM is 1-based, so the month argument counts January as 1; the current date comes from
		// the device clock in the default time zone.
		formatters = new SimpleDateFormat("yyyy:MM:dd");

		// Get time.
		Date curDates = new Date(System.currentTimeMillis());

		// Format time.
		String strs = formatters.format(curDates);

		String dds[] = strs.split(":");
		int tyear = Integer.parseInt(dds[0]);
		int tmonth = Integer.parseInt(dds[1]);
		int tday = Integer.parseInt(dds[2]);

		Log.d("kim", "tyear=" + tyear + ",tmonth=" + tmonth + ",tday=" + tday);
		// Compares year, then month, then day; a later month in the same year is true whatever the
		// day, and the target day itself counts as reached.
		if (tyear > year) {
			return true;
		} else if (tyear == year) {
			if (tmonth > month) {
				return true;
			} else if (tmonth == month) {
				if (tday >= day) {
					return true;
				}
			}
		}
		return false;
	}

}
