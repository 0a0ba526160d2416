package com.zalravo.blackbox.camera.open;

import android.hardware.Camera;

/**
 * Opens the first camera facing the requested way (API 9 camera ids), or camera 0 when none
 * does. Loaded by name through GingerbreadCameraOpener.
 */
public final class GingerbreadOpenCameraInterface implements CameraOpener {

	@Override
	public OpenedCamera open(boolean isFront) {
		int numCameras = Camera.getNumberOfCameras();
		if (numCameras == 0) {
			return null;
		}

		int wanted = isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		int index = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == wanted) {
				index = i;
				break;
			}
		}
		return new OpenedCamera(Camera.open(index), index);
	}
}
