/*
 * Opens the default camera through Camera.open() and wraps it with index 0.
 */
package com.zalravo.blackbox.camera.open;

import android.hardware.Camera;

final class DefaultCameraOpener implements CameraOpener {

	@Override
	public OpenedCamera open(boolean isFront) {
		return new OpenedCamera(Camera.open(), 0);
	}

}
