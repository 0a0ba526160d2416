package com.zalravo.blackbox.camera.config;

import android.os.Build;

/**
 * Platform feature flags for the camera screens, fixed by the running SDK level.
 */
public class CameraConfig {

    /**
     * Notifications use the flat alternate small icon (Lollipop and later draw small icons as
     * white silhouettes).
     */
    public static final boolean useAlternateIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /**
     * View.setAlpha is available (Honeycomb).
     */
    public static final boolean supportsViewAlpha = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * MotionEvent.transform is available (Honeycomb).
     */
    public static final boolean supportsEventTransform = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * Media opens through a MediaStore content uri in the gallery app (CATEGORY_APP_GALLERY,
     * Ice Cream Sandwich MR1); older versions open the file itself.
     */
    public static final boolean useMediaStoreApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

    private CameraConfig() {
    }
}
