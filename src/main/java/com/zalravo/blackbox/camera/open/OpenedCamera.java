/*
 * Carries a Camera handle produced by an opener; callers fetch it with getCamera().
 */
package com.zalravo.blackbox.camera.open;

import android.hardware.Camera;

public class OpenedCamera {
	Camera camera;
	
	public OpenedCamera(Camera camera, int index) {
		this.camera = camera;
	}
	
	/**
	 * @return the opened camera
	 */
	public Camera getCamera() {
		return camera;
	}

}
