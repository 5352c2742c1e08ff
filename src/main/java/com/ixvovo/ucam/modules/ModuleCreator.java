/*
 * Maps module id constants to new camera module instances and lists the ids offered as modes.
 * createModule logs each request and falls back to NormalModule for an unknown id, so it never
 * returns null. It also reports the chosen module's name as a stat event.
 */
package com.ixvovo.ucam.modules;

import android.content.Context;

import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.settings.ReviseCameraOrientation;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucomm.stat.StatApi;

public abstract class ModuleCreator {

	private static final String TAG = "ModuleCreator";
	
	/**
	 * The private constructor and the abstract modifier keep this holder of static methods from
	 * being instantiated.
	 */
	private ModuleCreator() {
	}
	
	/**
	 * Returns a new array of twelve ids on each call. MODULE_REVISE_ORIENTATION is created by
	 * createModule but is not listed here.
	 */
	public static int[] getSupportedModules() {
		int [] modules = {
				CameraModule.MODULE_NORMAL,
				CameraModule.MODULE_PANORAMA,
				CameraModule.MODULE_SCENERY,
				CameraModule.MODULE_COLLAGE,
				CameraModule.MODULE_IDPHOTO,
				CameraModule.MODULE_VIDEO,
				CameraModule.MODULE_CAMERA_INTERFACE,
				CameraModule.MODULE_VIDEO_INTERFACE,
				CameraModule.MODULE_QCAMERA_HDR,
				CameraModule.MODULE_QCAM_PIP,
				CameraModule.MODULE_QCAM_VIV,
				CameraModule.MODULE_FILTER,
			};
		return modules;
	}

	public static CameraModule createModule(Context context,int moduleId) {
		LogUtils.debug(TAG, "start module %d", moduleId);
		CameraModule module;
		switch(moduleId) {
		case CameraModule.MODULE_NORMAL:
			module = new NormalModule();
			break;
		case CameraModule.MODULE_PANORAMA:
			module = new PanoramaModule();
			break;
		case CameraModule.MODULE_SCENERY:
			module = new SceneryModule();
			break;
		case CameraModule.MODULE_COLLAGE:
			module = new CollageModule();
			break;
		case CameraModule.MODULE_IDPHOTO:
			module = new IDphotoModule();
			break;
		case CameraModule.MODULE_FILTER:
			module = new FilterlModule();
			break;
		case CameraModule.MODULE_VIDEO:
			module = new VideoModule();
			break;
		case CameraModule.MODULE_CAMERA_INTERFACE:
			module = new CameraInterfaceModule();
			break;
		case CameraModule.MODULE_VIDEO_INTERFACE:
			module = new VideoInterfaceModule();
			break;
		case CameraModule.MODULE_QCAMERA_HDR:
			module = new QCamerHDRModule();
			break;
		case CameraModule.MODULE_QCAM_PIP:
			module = new QCamPipModule();
			break;
		case CameraModule.MODULE_QCAM_VIV:
			module = new QCamVivModule();
			break;
		case CameraModule.MODULE_REVISE_ORIENTATION:
			module = new ReviseCameraOrientation();
			break;
		// Unknown ids are logged and replaced by NormalModule, so the stat event below still gets
		// a name.
		default:
			LogUtils.error(TAG, "unknown module " + moduleId);
			module = new NormalModule();
			break;
		}
		// Every created module, including the fallback, is recorded under CAMERA_MODE with its
		// getName value.
		StatApi.onEvent(context, "CAMERA_MODE", module.getName());
		return module;
	}
}
