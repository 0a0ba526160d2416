/*
 * A static registry of partial wake locks keyed by tag, created on first request and reused after
 * that. acquire takes a tag's lock only while the screen is reported off, and release drops it.
 * The IfEnabled variants do the same only while the static wakeLockEnabled flag is true. countHeld
 * releases every held lock and counts the releases, and clearAll does that and then empties the
 * registry. WakeLockHandle wraps one PowerManager wake lock, which stays null without the
 * WAKE_LOCK permission, and then its acquire and release do nothing.
 */
package com.zalravo.blackbox.recode.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WakeLockManager {

    private static Logger log = new Logger(WakeLockManager.class);
    /**
     * Each tag maps to one handle, and entries stay until clearAll empties the map.
     */
    private static Map<String, WakeLockHandle> wakeLocks = new ConcurrentHashMap<String, WakeLockHandle>();
    private static boolean wakeLockEnabled = false;

    public static void acquire(Context context, String tag) {
        boolean isScreenOn = AppUtils.isScreenOn2(context);
        // With the screen on, no lock is taken and no handle is created for the tag.
        if (!isScreenOn) {
            WakeLockHandle handle = get(context, tag);
            handle.acquire();
        }
    }

    public static void release(Context context, String tag) {
        // For a tag not yet registered, this creates a handle that holds nothing, so the release
        // that follows does nothing.
        WakeLockHandle handle = get(context, tag);
        handle.release();
    }

    /// <summary>
    /// Releases and clears the wakelocks held in the singleton storage. Returns the number
    /// of items.
    /// </summary>
    public static int clearAll() {
        // The size is read before the release and the clear, so the result counts registered tags
        // whether held or not. For example, three tags with one held return 3.
        int size = wakeLocks.size();
        countHeld();
        wakeLocks.clear();
        return size;
    }

    /// <summary>
    /// Use this to get a wake lock with custom wake flag. If one has already
    /// been generated, then it will be returned, and not replaced.
    /// </summary>
    public static WakeLockHandle getOrCreate(Context context, int wakeflag, String tag) {
        WakeLockHandle handle = wakeLocks.get(tag);
        // The first caller's wakeflag is used for a tag, and later flags for that tag are ignored.
        if (handle == null) {
            handle = new WakeLockHandle(context, tag, wakeflag);
            wakeLocks.put(tag, handle);
        }

        return handle;
    }

    /// <summary>
    /// Returns a wakelock for the given tag, creating it as necessary
    /// </summary>
    public static WakeLockHandle get(Context context, String tag) {
        return getOrCreate(context, PowerManager.PARTIAL_WAKE_LOCK, tag);
    }

    /// <summary>
    /// Releases the wakelocks that are held in the current singleton storage. Returns
    /// the number of wakelocks that were released.
    /// </summary>
    public static int countHeld() {
        int i = 0;
        for (WakeLockHandle pair : wakeLocks.values()) {
            // release returns true only for a lock that was held, so unheld locks add nothing to
            // the count.
            i += pair.release() ? 1 : 0;
        }

        return i;
    }

    public static void acquireIfEnabled(Context context, String tag) {
        if (!wakeLockEnabled) {
            return;
        }
        boolean isScreenOn = AppUtils.isScreenOn2(context);
        if (!isScreenOn) {
            WakeLockHandle handle = get(context, tag);
            handle.acquire();
        }
    }

    public static void releaseIfEnabled(Context context, String tag) {
        if (!wakeLockEnabled) {
            return;
        }
        WakeLockHandle handle = get(context, tag);
        handle.release();
    }

    public static class WakeLockHandle {
        private volatile PowerManager.WakeLock wakeLock = null;
        /**
         * These are checked once per process for all handles, using the package of the first
         * Context seen, and the result is cached here.
         */
        private static boolean permissionChecked = false;
        private static boolean permissionGranted = false;

        WakeLockHandle(Context context, String wakelockTag, int wakeflag) {
            if (hasWakeLockPermission(context)) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The same tag string names the PowerManager lock and keys the registry entry.
                wakeLock = powerManager.newWakeLock(wakeflag, wakelockTag);
            }
        }

        public static boolean hasWakeLockPermission(Context context) {
            if (!permissionChecked) {
                permissionChecked = true;
                final int permissionState = context.getPackageManager().checkPermission(
                        Manifest.permission.WAKE_LOCK,
                        context.getPackageName());
                if (permissionState == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
            }

            return permissionGranted;
        }

        public boolean acquire() {
            // Acquiring only when not held keeps each handle at one acquisition, so a single
            // release frees the lock.
            if (wakeLock != null && !wakeLock.isHeld()) {
                try {
                    wakeLock.acquire();
                    return true;
                } catch (Exception e) {
                    // The failure is logged and reported as false, so callers carry on without the
                    // lock.
                    log.errorException("Unable to acquire wakelock, ignoring exception and proceeding", e);
                }
            }
            return false;
        }

        public boolean release() {
            if (wakeLock != null && wakeLock.isHeld()) {
                try {
                    wakeLock.release();
                    return true;
                } catch (Exception e) {
                    log.errorException("Caught exception while releasing the wakelock", e);
                }
            }
            return false;
        }
    }
}
