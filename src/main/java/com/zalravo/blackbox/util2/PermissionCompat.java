/*
 * Checks a permission for the calling process id and uid through Context.checkPermission, and
 * turns any Throwable into PERMISSION_DENIED after logging it.
 */
package com.zalravo.blackbox.util2;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalravo.blackbox.util.Logger;

public class PermissionCompat {

    private static final Logger logger = new Logger(PermissionCompat.class);

    public static class PermissionChecker {
        public static int checkSelfPermission(Context context, String permission) {
            // Because every Throwable is caught, callers such as PermissionUtils treat any failure
            // as a missing permission.
            try {
                return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
            } catch (Throwable t) {
                logger.error("OneSignal", "checkSelfPermission failed, returning PERMISSION_DENIED");
                return PackageManager.PERMISSION_DENIED;
            }
        }
    }
}
