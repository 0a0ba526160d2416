package com.zalravo.blackbox.camera.open;

import com.zalravo.blackbox.camera.compat.ImplementationRegistry;

/**
 * Selects appropriate implementation of CameraOpener based on API version we're running at.
 *
 */
public final class GingerbreadCameraOpener extends ImplementationRegistry<CameraOpener> {
	
	public GingerbreadCameraOpener() {
		// DefaultCameraOpener is the default; the API 9 class is named by string, not referenced
		// directly.
		super(CameraOpener.class, new DefaultCameraOpener());
		registerImplementation(9, "com.zalravo.blackbox.camera.open.GingerbreadOpenCameraInterface");
	}
	
}
