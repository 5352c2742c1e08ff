/*
 * Camera error listener that handles only the media-server-died error and only logs every other
 * code.
 */
package com.ixvovo.ucam;

import com.ixtanex.selfportrait.util.LogUtil;
import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixvovo.ucam.haiwai.R;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucomm.stat.StatApi;

public class CameraErrorCallback implements android.hardware.Camera.ErrorCallback {
    private static final String TAG = "CameraErrorCallback";

    @Override
    public void onError(int error, android.hardware.Camera camera) {
        LogUtils.error(TAG, "Got camera error callback. error=" + error);
        if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
            // Debug builds crash on purpose so the failure is visible. Other builds show a toast
            // and report the error, and both of those read AppConfig's appContext.
            if(LogUtil.DEBUG){
            	throw new RuntimeException("Media server died.");
            }else{
            	ToastUtil.showShortToast(AppConfig.getInstance().appContext, R.string.camera_err_callback);
            	StatApi.reportError(AppConfig.getInstance().appContext, "Media server died: ");
            }
        }
    }
}
