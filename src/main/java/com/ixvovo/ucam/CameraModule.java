/*
 * Contract that each camera mode implements so a host CameraActivity can drive it. The host passes
 * lifecycle calls, key, touch and orientation input, view clicks and activity results on to the
 * module. It also identifies the module by an id and a name.
 */
package com.ixvovo.ucam;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public interface CameraModule {
    /**
     * Mode ids: each value is distinct but the set is not contiguous or ordered, so compare them
     * by value and do not use them as array indexes.
     */
    static final int MODULE_NORMAL      = 1;
    static final int MODULE_COLLAGE     = 5;
    static final int MODULE_SCENERY     = 4;
    static final int MODULE_PANORAMA    = 3;
    static final int MODULE_QCAM_VIV    = 8;
    static final int MODULE_QCAM_PIP    = 7;
    static final int MODULE_QCAMERA_HDR = 20;
    static final int MODULE_REVISE_ORIENTATION = 19;
    static final int MODULE_VIDEO_INTERFACE  = 18;
    static final int MODULE_CAMERA_INTERFACE = 17;
    static final int MODULE_VIDEO       = 16;
    static final int MODULE_IDPHOTO     = 25;    
    
    static final int MODULE_FILTER     	= 32;
    static final int MODULE_EDIT     	= 33;
    
    static final int MODULE_HOT_APP     = 23;
    
    static final int MODULE_EVENT     	= 22;

    public int getId();
    public Context getContext();
    public String getName();
    public long getToken();
    /**
     * Receives the hosting activity and the ViewGroup frame given to this module.
     */
    public void init(CameraActivity camera, ViewGroup frame);
    public void installIntentFilter();
    /**
     * Resume and pause each come as a pair of hooks, one before and one after the host's own super
     * call, so each part of the work has a fixed place.
     */
    public void onResumeBeforeSuper();
    public void onResumeAfterSuper();
    public void onPauseBeforeSuper();
    public void onPauseAfterSuper();
    public void onStop();
    public void onDestroy();

    public void onUserInteraction();
    public boolean onBackPressed();

    public boolean updateStorageHintOnResume();
    /**
     * The key and touch methods return booleans so the host learns the module's outcome for each
     * event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event);
    public boolean onKeyUp(int keyCode, KeyEvent event);
    public void onOrientationChanged(int orientation);
    public boolean onSingleTapUp(View view, int x, int y);
    public boolean dispatchTouchEvent(MotionEvent ev);

    public boolean collapseCameraControls();

    public void onViewClick(int viewId);

    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void viewLastPicture();
    public void onConfigurationChanged(Configuration newConfig);
}
