package com.zalravo.blackbox.camera;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;

import com.zalravo.blackbox.util.Logger;

/**
 * Static camera helpers: opening a camera through CameraManager, the device's camera type
 * (whether its default camera has a 1080p camcorder profile) and bitmap rotation.
 */
public class CameraHelper {

    private static final Logger logger = new Logger(CameraHelper.class);

    // Set by initCameraType: the default camera has no 1080p profile, so recording needs the
    // custom profile built from the stored settings.
    private static boolean customCameraPosition = false;

    private CameraHelper() {
    }

    /**
     * Opens the camera with the given id. Returns null when cameras are disabled by policy or
     * the camera cannot be opened.
     */
    public static Camera openCamera(Context context, int cameraId) {
        try {
            checkCameraEnabled(context);
            return openHardware(cameraId);
        } catch (CameraDisabledException e) {
            logger.warn("camera disabled by device policy");
        } catch (CameraHardwareException e) {
            logger.warnException("failed to open camera " + cameraId, e);
        }
        return null;
    }

    private static void checkCameraEnabled(Context context) throws CameraDisabledException {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            throw new CameraDisabledException();
        }
    }

    private static Camera openHardware(int cameraId) throws CameraHardwareException {
        try {
            return CameraManager.getInstance().open(cameraId);
        } catch (RuntimeException e) {
            throw new CameraHardwareException(e);
        }
    }

    /**
     * Reads the device's cameras once and decides whether the default camera lacks a 1080p
     * camcorder profile. A device without a camera keeps the standard profile.
     */
    public static void initCameraType(Context context) {
        CameraManager manager = CameraManager.getInstance();
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                || manager.getCameraCount() == 0) {
            customCameraPosition = false;
            return;
        }
        try {
            customCameraPosition = !CamcorderProfile.hasProfile(manager.getDefaultCameraId(), CamcorderProfile.QUALITY_1080P);
        } catch (RuntimeException e) {
            logger.warn("camcorder profile check failed: %s", e.getMessage());
            customCameraPosition = false;
        }
    }

    /**
     * True when initCameraType found no 1080p profile on the default camera.
     */
    public static boolean useCustomCameraPosition() {
        return customCameraPosition;
    }

    /**
     * Returns the bitmap turned clockwise by degrees. The source is recycled when a new bitmap
     * was made; a null bitmap, 0 degrees or a failed rotation return the source.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            logger.warn("not enough memory to rotate the bitmap");
            return bitmap;
        }
    }
}
