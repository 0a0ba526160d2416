/*
 * Contract for opening a camera, front or back per isFront.
 */
package com.zalravo.blackbox.camera.open;

public interface CameraOpener {
	OpenedCamera open(boolean isFront);
}
