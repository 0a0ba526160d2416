/*
 * Reports free and total bytes of the file system holding a path through StatFs, and returns -1
 * when external storage is not mounted.
 */
package com.zalravo.blackbox.util2;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    private static final Object lock = new Object();

    public static boolean isExternalStorageMounted() {
         return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Also returns -1 when the path does not exist. The lock serializes calls to this method only,
     * not to getTotalSpace.
     */
    public static long getAvailableSpace(String path) {
        synchronized (lock) {
            if (isExternalStorageMounted() == false) {
                return -1;
            }

            File dir = new File(path);

            if (dir.exists()) {
                StatFs statFs = new StatFs(dir.getPath());
                long blockSize = statFs.getBlockSizeLong();
                long availableBlockCount = statFs.getAvailableBlocksLong();
                // Example: 1000 available blocks of 4096 bytes give 4,096,000 bytes.
                long availableSize = availableBlockCount * blockSize;

                return availableSize;
            }

            return -1;
        }
    }

    public static long getTotalSpace(String path) {
        if (isExternalStorageMounted() == false) {
            return -1;
        }

        // No existence check is made here, unlike getAvailableSpace.
        File dir = new File(path);
        StatFs statFs = new StatFs(dir.getPath());
        long blockSize = statFs.getBlockSizeLong();
        long totalBlockCount = statFs.getBlockCountLong();
        long totalSize = totalBlockCount * blockSize;

        return totalSize;
    }
}
