/*
 * Process-wide settings holder, reached through a single instance created on first call. It stores
 * int values in a private SharedPreferences file and keeps some in-memory UI flags. appContext
 * must be assigned before any preference or version method is called, since each of them reads it.
 * The preferences file is opened lazily on first use and then kept.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppConfig {
	@SuppressWarnings("unused")
	private static final String TAG = "AppConfig";
	public  Context             appContext = null;
	private SharedPreferences  mPref      = null;
	private static final String SP_NAME   = "config_pref";
	
	private String            versionName      = null;
	private int               versionCode      = -1;
	
	private boolean mIs16x9Visiable             = true;	
	
	/**
	 * One-way flag: its setter can only turn it from true to false.
	 */
	private boolean mBooleanSplashFirstLoad     = true;
	
	public  boolean mIsSceneryMode              = false;	
	
	public  String  mMagicSelectName            = null;	
	public  String  mEffectSelectName           = null;	

	
	public  void setmIs16x9Visiable(boolean mIs16x9Visiable) {
		this.mIs16x9Visiable = mIs16x9Visiable;
	}
	public  boolean getmIs16x9Visiable() {
		return mIs16x9Visiable;
	}


	public  boolean getmBooleanSplashFirstLoad() {
		return mBooleanSplashFirstLoad;
	}
	public  void setmBooleanSplashFirstLoad() {
		this.mBooleanSplashFirstLoad = false;
	}
	
	
	private static  AppConfig sInstance = null;
	
	private AppConfig(){		
	}
	
	public static AppConfig getInstance(){
		if(sInstance == null){
			sInstance = new AppConfig();
		}
		return sInstance;
	}
	
	
	
	/**
	 * Compares the stored code under key with the app's current version code and writes the new
	 * one when they differ. Example: stored 0 (the default for a missing key) and current 12 gives
	 * a write of 12 and true; the next call returns false until the version changes.
	 */
	public boolean isFirstLoadAfterUpdate(String key){
		boolean bFirstLoad = false ;
		if( null ==  mPref){
			// Mode 0 is MODE_PRIVATE.
			mPref      = appContext.getSharedPreferences(SP_NAME,0);
		}
	
		int currenVersion = mPref.getInt(key, 0);
		if(getVersionCode() != currenVersion) {
			SharedPreferences.Editor editor =  mPref.edit();
			editor.putInt(key, getVersionCode()); 
			editor.commit();
			bFirstLoad =  true;
		}
        return bFirstLoad;
	}
	
	public  int getPreferencesKey(String preferencesKey){
		if(null == mPref){			
			mPref      = appContext.getSharedPreferences(SP_NAME,0);
		}
		 return mPref.getInt(preferencesKey, 0);
	}
 	
	
	public void setPreferencesKey(String preferencesKey,int KeyValue){
		
		if(null == mPref){			
			mPref      = appContext.getSharedPreferences(SP_NAME,0);
		}		
		SharedPreferences.Editor editor =  mPref.edit();
		editor.putInt(preferencesKey, KeyValue); 
		editor.commit();
	}
	
	/**
	 * The package manager is queried on every call; if the lookup fails, the previous value is
	 * returned, starting at -1.
	 */
	public int getVersionCode(){
		getVersionInfo();
		return versionCode;
	}
	
	private void getVersionInfo(){
		PackageManager packageManager = appContext.getPackageManager();	
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
			versionCode = packInfo.versionCode ;
			versionName = packInfo.versionName ;
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}			
	}		
}
