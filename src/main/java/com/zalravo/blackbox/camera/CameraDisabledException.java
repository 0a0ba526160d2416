package com.zalravo.blackbox.camera;

/**
 * Exception to throw when the camera has been disabled.
 */
@SuppressWarnings("serial")
public class CameraDisabledException extends Exception
{
}
