package com.ixvovo.ucam.modules;

import android.content.Context;

import com.ixvovo.ucam.CameraModule;
import com.ixvovo.ucam.settings.ReviseCameraOrientation;
import com.ixvovo.ucam.utils.LogUtils;
import com.ixvovo.ucomm.stat.StatApi;

public abstract class ModuleCreator {

	private static final String TAG = "ModuleCreator";
	
	private ModuleCreator() {
	}
	
	/**
	 * Ids of the modules on offer. 19 has a case in createModule but is absent here.
	 */
	public static int[] getSupportedModules() {
		int [] modules = {
				1,
				3,
				4,
				5,
				25,
				16,
				17,
				18,
				20,
				7,
				8,
				32,
			};
		return modules;
	}

	public static CameraModule createModule(Context context,int moduleId) {
		LogUtils.debug(TAG, "start module %d", moduleId);
		CameraModule module;
		switch(moduleId) {
		case 1:
			module = new NormalModule();
			break;
		case 3:
			module = new PanoramaModule();
			break;
		case 4:
			module = new SceneryModule();
			break;
		case 5:
			module = new CollageModule();
			break;
		case 25:
			module = new IDphotoModule();
			break;
		case 32:
			module = new FilterlModule();
			break;
		case 16:
			module = new VideoModule();
			break;
		case 17:
			module = new CameraInterfaceModule();
			break;
		case 18:
			module = new VideoInterfaceModule();
			break;
		case 20:
			module = new QCamerHDRModule();
			break;
		case 7:
			module = new QCamPipModule();
			break;
		case 8:
			module = new QCamVivModule();
			break;
		case 19:
			module = new ReviseCameraOrientation();
			break;
		// Unknown ids still yield a NormalModule, so callers never get null. The stat event then
		// reports that module's name.
		default:
			LogUtils.error(TAG, "unknown module " + moduleId);
			module = new NormalModule();
			break;
		}
		StatApi.onEvent(context, "CAMERA_MODE", module.getName());
		return module;
	}
}
