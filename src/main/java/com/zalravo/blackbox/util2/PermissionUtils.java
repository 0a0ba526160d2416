/*
 * Permission checks built on PermissionCompat. lacksAnyPermission reports whether any listed
 * permission is missing, and handles SYSTEM_ALERT_WINDOW through the overlay setting because that
 * permission is not granted like a runtime permission.
 */
package com.zalravo.blackbox.util2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {

    public static boolean canDrawOverlays(Context context) {
        // Before API 23 overlays need no user grant, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }

        return true;
    }

    // Returns true when the permission has not been granted
    public static boolean lacksPermission(final Context context, final String permission) {
        return PermissionCompat.PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean lacksAnyPermission(Context context, String[] permissions) {
        int len = permissions.length;

        // Stops at the first missing permission; an empty array returns false.
        for (int i = 0; i < len; i++) {
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permissions[i])) {
                if (!canDrawOverlays(context)) {
                    return true;
                }
            } else if (PermissionUtils.lacksPermission(context, permissions[i])) {
                return true;
            }
        }

        return false;
    }
}
