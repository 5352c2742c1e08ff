/*
 * Runs HDR still capture on top of the normal photo module by forcing zero-shutter-lag off and HDR
 * on in the camera parameters. It hides the effect button and the remaining-picture count, and
 * turns off touch handling, flash updates and the burst hint. It also strips preferences that do
 * not apply to HDR. On small-memory devices it limits picture sizes to non-large ones. When no
 * picture size has been saved yet, it picks one whose aspect ratio matches the screen and stores
 * it in the shared preferences, where later reads of the picture-size key find it.
 */
package com.ixvovo.ucam.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.ixvovo.ucam.compatible.ResolutionSize;
import com.ixvovo.ucam.compatible.params.PictureSize;
import com.ixvovo.ucam.settings.CameraSettings;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.ListPreference;
import com.ixvovo.ucam.settings.PreferenceGroup;
import com.ixvovo.ucam.ui.PreviewFrameLayout;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucam.utils.Utils;
import com.ixvovo.ucam.variant.QCamera;

import java.util.ArrayList;
import java.util.List;

public class QCamerHDRModule extends NormalModule { 

    private static final String TAG = "QCameraHDRModule";

    public QCamerHDRModule() {
        super(MODULE_QCAMERA_HDR);
    }

    @Override
    protected void updateCameraParameterQCamera() {
        // These two parameter writes run in place of the parent's update step, so HDR is requested
        // with zero-shutter-lag switched off on every parameter refresh.
        QCamera.instance().setZSLMode(mParameters, "off");
        QCamera.instance().setHDRMode(mParameters, "on");
    }

    @Override
    protected void initializeModuleControls() {
        super.initializeModuleControls();
        // Remove effect feature in hdr camera.
        mEffectButton.setOnClickListener(null);
        mEffectButton.setVisibility(View.GONE);
        mRemainingPicNumTextView.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent m) {
        // Returning false means every touch on the preview goes unconsumed here, so this module
        // starts no touch focus or metering.
        return false;
    }

    protected void postStartPreview() {
        super.postStartPreview();
        // The brightness change follows the parent's preview start, so it applies each time the
        // preview comes up in this mode.
        Utils.setScreenBrightness(mActivity);
    }

    protected void updateTopSettingsIcon(){
        mActivity.updateTopSettingsIcon(false, false);
    }

    @Override
    protected void updateParametersFlashMode() {
    }

    @Override
    public void showBurstHintIfNeeded() {
        //Override empty method, for some occasion may call this method
    }

    @Override
    public void initPreference(CameraSettings settings, PreferenceGroup preferenceGroup){
        super.initPreference(settings, preferenceGroup);

        // Each removal drops a setting that this module overrides or ignores, namely
        // zero-shutter-lag, face detection, burst and flash, so the settings menu does not offer
        // it.
        CameraSettings.removePreference(preferenceGroup, "pref_qcamera_zsl_key");
        CameraSettings.removePreference(preferenceGroup, "sf_pref_camera_face_detect_key");
        CameraSettings.removePreference(preferenceGroup, "sf_pref_face_detect_smile");
        CameraSettings.removePreference(preferenceGroup, "sf_pref_face_detect_blink");
        CameraSettings.removePreference(preferenceGroup, "sf_pref_burst_framecount_key");
        CameraSettings.removePreference(preferenceGroup, "sf_pref_burst_framerate_key");
        CameraSettings.removePreference(preferenceGroup, "pref_camera_flashmode_key");

        // On small-memory devices the picture-size choices are rebuilt from the filtered list.
        // Entries get display strings and entry values get plain strings at the same index, so
        // both arrays stay parallel.
        if(CameraSettings.isSmallMemory(mActivity)){
            ListPreference picSize =preferenceGroup.findPreference("pref_camera_picturesize_key");
            if(picSize != null){
                ArrayList<ResolutionSize> filteredSizes = filterPictureSize(picSize);
                String[] entries = new String[filteredSizes.size()];
                String[] entryvalues = new String[filteredSizes.size()];
                for(int i=0; i < filteredSizes.size(); i++){
                    ResolutionSize s = filteredSizes.get(i);
                    entryvalues[i] = s.toString();
                    entries[i] = s.toDisplayString();
                }
                picSize.setEntries(entries);
                picSize.setEntryValues(entryvalues);
            }
        }
    }

    @Override
    protected void setPictureSize() {
        String pictureSize = mPreferences.getString("pref_camera_picturesize_key", null);
        // With no stored size, the helper only chooses and saves one to the preferences, and
        // nothing is written to the parameters on that call. Once a size is stored, later calls
        // take the else branch and apply it.
        if (pictureSize == null) {
            initialHDRPictureSize(mActivity, mParameters);
        } else {
            PictureSize.instance(mCameraId).set(mParameters, new ResolutionSize(pictureSize));
        }
    }

    @Override
    protected void updateRemainingPicNum(boolean reset){
        // Hide remaining picture number in HDR mode
        return;
    }

    private ArrayList<ResolutionSize> filterPictureSize(ListPreference picSize){
        ArrayList<ResolutionSize> filteredSizes = new ArrayList<ResolutionSize>();
        // Each stored entry value is parsed back into a size and kept only if it is not large, in
        // the same order as the list.
        for(CharSequence s : picSize.getEntryValues()){
            ResolutionSize sz = new ResolutionSize(String.valueOf(s));
            if(!PictureSize.isLargePictureSize(sz)){
                filteredSizes.add(sz);
            }
        }
        return filteredSizes;
    }

    private void initialHDRPictureSize(Context context, Camera.Parameters param) {
        List<ResolutionSize> sizes = PictureSize.instance(mCameraId).getSupported(param);
        if (sizes == null) {
            return;
        }
        // The target is screen height over width. For example, 1920 by 1080 gives about 1.78, and
        // a supported size qualifies when its ratio is within that size's own allowed delta of
        // 1.78.
        double targetRatio = (double)PreviewFrameLayout.mMetrics.heightPixels/(double)PreviewFrameLayout.mMetrics.widthPixels;
        String pictureSize = null;
        for (ResolutionSize size : sizes) {
            // small memory phone use optimize picture size
            if (!CameraSettings.isSmallMemory(context) || !PictureSize.isLargePictureSize(size)) {
                if (Math.abs(size.mRatio - targetRatio) < size.getMaxRatioDelta()) {
                    pictureSize = size.toString();
                    break;
                }
            }
        }
        // When nothing matches the ratio, small-memory devices take the first non-large size and
        // other devices take the first supported size. If every size is large on a small-memory
        // device, the value stays null and null is what gets stored.
        if(pictureSize == null){
            if (CameraSettings.isSmallMemory(context)) {
                for (ResolutionSize size : sizes) {
                    // small memory phone use optimize picture size
                    if (!PictureSize.isLargePictureSize(size)) {
                        pictureSize = size.toString();
                        break;
                    }
                }
            } else {
                pictureSize = sizes.get(0).toString();
            }
        }
        LogUtils.debug(TAG, "init picture size = " + pictureSize);
        SharedPreferences.Editor editor = ComboPreferences.get(context).edit();
        editor.putString("pref_camera_picturesize_key", pictureSize);
        // commit writes synchronously, so the size is in the preferences before this method
        // returns.
        editor.commit();
    }
}
