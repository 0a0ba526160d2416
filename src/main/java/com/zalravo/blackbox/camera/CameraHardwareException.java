package com.zalravo.blackbox.camera;

/**
 * Exception wrapping a hardware error raised by the camera.
 */
@SuppressWarnings("serial")
public class CameraHardwareException extends Exception {

    /**
     * Keeps the underlying camera error as the cause so callers can inspect it.
     */
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
