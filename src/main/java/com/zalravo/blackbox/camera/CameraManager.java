package com.zalravo.blackbox.camera;

import android.hardware.Camera;

import com.zalravo.blackbox.util.Logger;

/**
 * Process-wide registry of the device cameras: how many there are, which ids face back and
 * front, and which one the app opened last. Opening goes through CameraHelper.openCamera.
 */
public class CameraManager {

    private static final Logger logger = new Logger(CameraManager.class);

    private static CameraManager instance;

    private final int cameraCount;
    private final Camera.CameraInfo[] cameraInfos;
    private int backCameraId = -1;
    private int frontCameraId = -1;
    // The id of the last opened camera; it stays after release, for callers that match frames
    // taken with it.
    private int currentCameraId = -1;
    private Camera openCamera;

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    private CameraManager() {
        int count = 0;
        try {
            count = Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            logger.warn("camera count not available: %s", e.getMessage());
        }
        cameraCount = count;
        cameraInfos = new Camera.CameraInfo[count];
        for (int i = 0; i < count; i++) {
            cameraInfos[i] = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(i, cameraInfos[i]);
            } catch (RuntimeException e) {
                logger.warn("camera info %d not available: %s", i, e.getMessage());
                continue;
            }
            if (backCameraId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            } else if (frontCameraId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = i;
            }
        }
    }

    public int getCameraCount() {
        return cameraCount;
    }

    public int getBackCameraId() {
        return backCameraId;
    }

    public int getFrontCameraId() {
        return frontCameraId;
    }

    /**
     * The back camera when there is one, otherwise the front one, otherwise 0.
     */
    public int getDefaultCameraId() {
        if (backCameraId != -1) {
            return backCameraId;
        }
        if (frontCameraId != -1) {
            return frontCameraId;
        }
        return 0;
    }

    public synchronized int getCurrentCameraId() {
        return currentCameraId;
    }

    public synchronized int getCameraId() {
        return currentCameraId;
    }

    public boolean isFrontCamera(int cameraId) {
        return cameraId >= 0 && cameraId < cameraCount
                && cameraInfos[cameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public Camera.CameraInfo getCameraInfo(int cameraId) {
        return cameraId >= 0 && cameraId < cameraCount ? cameraInfos[cameraId] : null;
    }

    /**
     * Opens the camera and remembers it as the current one. An id outside the device's cameras
     * opens the default camera. Throws RuntimeException when the camera cannot be opened.
     */
    synchronized Camera open(int cameraId) {
        if (cameraId < 0 || cameraId >= cameraCount) {
            cameraId = getDefaultCameraId();
        }
        if (openCamera != null) {
            if (currentCameraId == cameraId) {
                return openCamera;
            }
            openCamera.release();
            openCamera = null;
        }
        openCamera = Camera.open(cameraId);
        currentCameraId = cameraId;
        return openCamera;
    }

    /**
     * Forgets the open camera; its owner has released it.
     */
    public synchronized void release() {
        openCamera = null;
    }
}
