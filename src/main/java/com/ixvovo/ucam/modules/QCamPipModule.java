/*
 * Runs a NormalModule variant that applies its own camera parameters around the camera's lifetime.
 * setQCamPipParameters runs before init, and again on resume when the preview is stopped with no
 * startup thread. restoreQCamPipParameters runs before the camera closes. The module also hides
 * the effect button, the remaining picture count and the zoom renderer, sets screen brightness
 * once preview starts, limits picture size choices to the list from
 * Utils.getOnly169PictureSizeList, and shows the flash icon only when more than one flash mode
 * exists.
 */
package com.ixvovo.ucam.modules;

import android.view.View;
import android.view.ViewGroup;

import com.ixvovo.ucam.CameraActivity;
import com.ixvovo.ucam.CameraHolder;
import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.FlashMode;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.utils.Utils;

import java.util.List;

public class QCamPipModule extends NormalModule {

    QCamPipModule() {
        super(MODULE_QCAM_PIP);
    }
    
    @Override
    public String getName() {
        return "QCamPip";
    }

    @Override
    public void init(CameraActivity activity, ViewGroup container) {
        // The parameters are set before super.init, so the base initialization starts with them in
        // place.
        setQCamPipParameters();
        super.init(activity, container);
    }
    
    @Override
    protected void initializeModuleControls() {
        super.initializeModuleControls();
        // Clearing the listener as well as hiding the effect button keeps it from reacting.
        mEffectButton.setOnClickListener(null);
        mEffectButton.setVisibility(View.GONE);
        mRemainingPicNumTextView.setVisibility(View.GONE);
    }
    
    @Override
    protected void initializeAfterCameraOpen() {
        super.initializeAfterCameraOpen();
        // Removes the zoom renderer from the overlay once the camera is open; this is skipped when
        // no overlay exists.
        if (mRenderOverlay != null) {
            mRenderOverlay.remove(mZoomRenderer);
        }
    }
    
    @Override
    protected void postStartPreview() {
        super.postStartPreview();
        Utils.setScreenBrightness(mActivity);
    }
    
    @Override
    public void initPreference(CameraSettings settings, PreferenceGroup group) {
        super.initPreference(settings, group);
        CameraSettings.removePreference(group, "sf_pref_camera_face_detect_key");
        CameraSettings.removePreference(group, "sf_pref_face_detect_smile");       
        CameraSettings.removePreference(group, "sf_pref_face_detect_blink");
        CameraSettings.removePreference(group, "sf_pref_zoom_operation_type_key");
        //If fewer than two 16:9 resolutions exist, remove picture size.
        ListPreference pictureSetting = group.findPreference("pref_camera_picturesize_key");
        // A choice is offered only if there are at least two supported sizes and at least two
        // entries from getOnly169PictureSizeList; with fewer, the picture size preference is
        // removed altogether.
        if (pictureSetting != null) {
            List<ResolutionSize> supportedList = PictureSize.instance(mCameraId).getSupported(mParameters);
            if (supportedList != null && supportedList.size() >= 2) {
                List<ResolutionSize> resolutionList = Utils.getOnly169PictureSizeList(supportedList);
                if (resolutionList != null && resolutionList.size() >= 2) {
                    String[] keys = new String[resolutionList.size()];
                    String[] values = new String[resolutionList.size()];
                    // Entries show each size's display string, while entry values keep its
                    // toString form, index for index.
                    for (int i = 0; i < resolutionList.size(); i++) {
                        ResolutionSize size = resolutionList.get(i);
                        values[i] = size.toString();
                        keys[i] = size.toDisplayString();
                    }
                    //Add picture size;
                    pictureSetting.setEntries(keys);
                    pictureSetting.setEntryValues(values);
                }else {
                    CameraSettings.removePreference(group, "pref_camera_picturesize_key");
                }
                
            }else {
                CameraSettings.removePreference(group, "pref_camera_picturesize_key");
            }
        }
        
        removeVolumeKeyFocus(group);
    }
    
    /**
     * Left empty, matching the remaining picture count view hidden in initializeModuleControls.
     */
    @Override
    protected void updateRemainingPicNum(boolean remaining) {
        //Do nothing.
    }
    
    @Override
    public void onResumeAfterSuper() {
        // Reapplies the parameters only when the preview is stopped and no startup thread exists,
        // before the base resume runs.
        if(mCameraState == PREVIEW_STOPPED && mCameraStartUpThread == null) {
            setQCamPipParameters();
        }
        super.onResumeAfterSuper();
    }
    
    @Override
    protected void closeCamera() {
        // Restores the parameters before the base close, while the camera is still open.
        restoreQCamPipParameters();
        super.closeCamera();
    }
    
    @Override
    protected void updateTopSettingsIcon() {
        // The flash icon shows only for a non-front camera that reports more than one supported
        // flash mode; a null list counts as no flash.
        boolean needFlash = !CameraHolder.instance().isFrontCamera(mCameraId) 
                && FlashMode.instance(mCameraId).getSupported(mParameters) != null 
                && FlashMode.instance(mCameraId).getSupported(mParameters).size() > 1;
        mActivity.updateTopSettingsIcon(needFlash, false);
    }
}
