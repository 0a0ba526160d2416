/*
 * Checks runtime permissions through ContextCompat. One method collects the denied subset of an
 * array, and another stops at the first denied permission in an array, sending the overlay
 * permission to a separate Settings check. An empty array gives an empty result from the first and
 * false from the second.
 */
package com.zalravo.blackbox.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Keeps the input order, and treats the overlay permission like any other permission.
     */
    public static String[] deniedPermissions(Context context, @NonNull String[] permissions){
        List<String> deniedPermissions = new ArrayList<>();
        for(String permission : permissions){
            if(isPermissionDenied(context, permission)){
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    public static boolean isPermissionDenied(Context context, @NonNull String permission){
        if( ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED ){
            return true;
        }
        return false;
    }

    public static boolean isPermissionDenied(Context context, @NonNull String[] permissions){
        for(String permission : permissions){
            // The overlay permission is judged by Settings.canDrawOverlays instead of
            // checkSelfPermission.
            if( Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission) ){
                if (!hasWindowPermission(context)) {
                    return true;
                }
            } else {
                if (isPermissionDenied(context, permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean hasWindowPermission(Context context){
        // Below Marshmallow the method reports the overlay permission as held without asking
        // Settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

}
