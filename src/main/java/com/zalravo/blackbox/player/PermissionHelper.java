package com.zalravo.blackbox.player;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.zalravo.blackbox.util2.PermissionUtils;

/**
 * Storage permission for saving a screen-recorded clip. From Android 10 on, apps write their
 * media through MediaStore and this permission no longer grants anything, so it counts as held.
 */
public class PermissionHelper {

    private static final int REQUEST_STORAGE = 8081;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return !PermissionUtils.lacksAnyPermission(activity, STORAGE_PERMISSIONS);
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE);
    }
}
