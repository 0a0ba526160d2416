package com.zalravo.blackbox.camera;

import android.os.Environment;
import android.os.StatFs;

import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.StorageConfig;

import java.io.File;

/**
 * Free space of the recording storage, with negative codes for the states where there is none
 * to give.
 */
public class CameraStorage {

    private static final Logger logger = new Logger(CameraStorage.class);

    /** The storage is not mounted or its folder does not exist. */
    public static final long UNAVAILABLE = -1L;
    /** The storage has no free byte left. */
    public static final long FULL = -2L;
    /** The storage cannot be read (no permission). */
    public static final long ACCESS_DENIED = -3L;

    private CameraStorage() {
    }

    /**
     * Bytes free for recording under the storage root, or UNAVAILABLE, FULL or ACCESS_DENIED.
     */
    public static long getAvailableSpace() {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            logger.debug("storage state: %s", state);
            return UNAVAILABLE;
        }

        File directory = new File(StorageConfig.getBaseDir());
        if (!directory.exists()) {
            return UNAVAILABLE;
        }
        if (!directory.canRead()) {
            return ACCESS_DENIED;
        }

        try {
            StatFs stat = new StatFs(directory.getAbsolutePath());
            long available = stat.getAvailableBytes();
            return available > 0 ? available : FULL;
        } catch (IllegalArgumentException | SecurityException e) {
            logger.warn("storage not readable: %s", e.getMessage());
            return ACCESS_DENIED;
        }
    }
}
