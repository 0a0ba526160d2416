/*
 * Reads and writes the app's flags, counters, paths and account data through static accessors over
 * one private SharedPreferences file named BLACKBOX_CONFIG; the class itself holds no state.
 * Writers use commit(), which writes synchronously. Most accessors check for a null context:
 * writers then do nothing and readers return a default. A few values are derived rather than
 * stored as given. The per-minute file amount is averaged with its previous value, the recording
 * start offset is a counter that advances on every read, and save-folder URIs are keyed by the
 * hash code of a name.
 */
package com.zalravo.blackbox.preference;

import android.content.Context;
import android.net.Uri;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

public class PreferenceStore {

    private static final Logger logger = new Logger(PreferenceStore.class);

    /**
     * Name of the single preferences file every accessor opens; changing it would start from an
     * empty store and leave the old values unread.
     */
    private static final String BLACKBOX_CONFIG = "BLACKBOX_CONFIG";

    /**
     * These key strings are the names under which values already sit on disk, so an existing key's
     * text, odd spellings included, must stay as it is for stored values to be found again.
     */
    private static final String PREF_ACCOUNT_NAME = "PREF_ACCOUNT_NAME";
    private static final String PREF_BLUETOOTH_LIST = "PREF_BLUETOOTH_LIST";
    private static final String PREF_UPDATE_DATE = "PREF_UPDATE_DATE";
    private static final String PREF_SNAPSHOT_CAMERA_ERROR_COUNT = "PREF_SNAPSHOT_CAMERA_ERROR_COUNT";
    private static final String PREF_BACKGROUND_SELECTED_PACKAGE_NAME = "PREF_BACKGROUND_SELECTED_PACKAGE_NAME";
    private static final String PREF_ONE_MINUTE_FILE_AMOUNT = "PREF_ONE_MINUTE_FILE_AMOUNT";
    private static final String PREF_MENUAL_SAVE_FILE_PATH = "PREF_MENUAL_SAVE_FILE_PATH";
    private static final String PREF_IS_TESTED_ZOOM = "PREF_IS_TESTED_ZOOM";
    private static final String PREF_IS_COLOR_OPTION_ENABLED = "PREF_IS_COLOR_OPTION_ENABLED";
    private static final String PREF_IS_AVAILABLE_VIDEO_ROTATION = "PREF_IS_AVAILABLE_VIDEO_ROTATION";
    private static final String PREF_IS_TESTED_VIDEO_ROTATION = "PREF_IS_TESTED_VIDEO_ROTATION";
    private static final String PREF_START_TIME_SEQ_NUMBER = "PREF_START_TIME_SEQ_NUMBER";
    private static final String PREF_IS_FORCE_SHOW_RECORDING_TIME_2 = "PREF_IS_FORCE_SHOW_RECORDING_TIME_2";
    private static final String PREF_IS_RATING = "PREF_IS_RATING";
    private static final String PREF_EDITOR_BUTTON_CLICKED = "PREF_EDITOR_BUTTON_CLICKED";
    private static final String PREF_LEFT_MENU_ANIM_COUNT = "PREF_LEFT_MENU_ANIM_COUNT";
    private static final String PREF_PHOTO_CAPTURE_STARTED = "PREF_PHOTO_CAPTURE_STARTED";
    private static final String PREF_IS_RESET_SAVE_PATH = "PREF_IS_RESET_SAVE_PATH";
    private static final String PREF_IS_RESET_USE_AUDIO = "PREF_IS_RESET_USE_AUDIO";
    private static final String PREF_IS_APPLY_VOD_PUBLIC = "PREF_IS_APPLY_VOD_PUBLIC";
    private static final String PREF_IS_VIDEO_SNAPShOT_SUPPORT = "PREF_IS_VIDEO_SNAPShOT_SUPPORT";
    private static final String PREF_IS_RESET_CREATE_SUBTITLE_TYPE = "PREF_IS_RESET_CREATE_SUBTITLE_TYPE";
    private static final String PREF_IS_YOUTUBE_FORCE_LOGOUT = "PREF_IS_YOUTUBE_FORCE_LOGOUT";
    private static final String PREF_FORCE_REPLACE_VIDEO_SIZE = "PREF_FORCE_REPLACE_VIDEO_SIZE";
    private static final String PREF_FULL_SCREEN_AD_TIME = "PREF_FULL_SCREEN_AD_TIME";
    private static final String PREF_YOUTUBE_CHANNEL_ID = "PREF_YOUTUBE_CHANNEL_ID";
    private static final String PREF_YOUTUBE_CHANNEL_ISLINKED = "PREF_YOUTUBE_CHANNEL_ISLINKED";
    private static final String PREF_SETUP_DATE = "PREF_SETUP_DATE";
    private static final String PREF_FIRST_START_TIME = "PREF_FIRST_START_TIME";
    private static final String PREF_IS_INITIAL_SETUP_DONE = "PREF_IS_INITIAL_SETUP_DONE";
    private static final String PREF_IS_ALWAYS_ALLOWED = "PREF_IS_ALWAYS_ALLOWED";
    private static final String PREF_IS_FIRST_RUN_DONE = "PREF_IS_FIRST_RUN_DONE";
    private static final String PREF_IS_CAMERA_POSITION_SET = "PREF_IS_CAMERA_POSITION_SET";
    private static final String PREF_IS_CAMERA_SELECTION_RESET = "PREF_IS_CAMERA_SELECTION_RESET";
    private static final String PREF_IS_AUTO_RECORD_DEFAULT_SET = "PREF_IS_AUTO_RECORD_DEFAULT_SET";

    /**
     * False when the context is null or the flag was never written.
     */
    public static boolean isYoutubeForceLogout(Context context) {
        if (context == null) return false;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_IS_YOUTUBE_FORCE_LOGOUT, false);
    }

    /**
     * The dedicated writer for the flag isYoutubeForceLogout reads; that reader sees false until
     * this stores true.
     */
    public static void setYoutubeForceLogout(Context context, boolean value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_YOUTUBE_FORCE_LOGOUT, value).commit();
    }

    /**
     * Stores a boolean under any key the caller gives, in the same file and namespace as the named
     * keys, so a caller key equal to one of them overwrites that value.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }

    /**
     * The int counterpart of saveBoolean; getInt2 reads it back.
     */
    public static void saveInt(Context context, String key, int value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    /**
     * Keeps a running value of recorded bytes in PREF_ONE_MINUTE_FILE_AMOUNT, giving each new
     * sample half the weight of the result.
     */
    public static void updateOneMinuteFileAmount(Context context, long size) {
        if (context == null) {
            return;
        }

        // Average the new size with the stored one; nothing is averaged while no amount is stored
        final long old = getOneMinuteFileAmount(context, 0);
        long updateData = size;
        // With 800 stored and size 1200 the result is (800 + 1200) / 2 = 1000; long division
        // truncates, so 800 and 1201 also give 1000. A stored 0 or negative value is replaced by
        // the sample.
        if (old > 0) {
            updateData = (old + size) / 2;
        }

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putLong(PREF_ONE_MINUTE_FILE_AMOUNT, updateData).commit();
    }


    /**
     * Passing null to putString removes the entry, so getAccountName returns null again, as it
     * does when nothing was stored.
     */
    public static void setAccountName(Context context, String name) {
        if (context == null) {
            return;
        }

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(PREF_ACCOUNT_NAME, name).commit();
    }

    public static void setApplyVodPublic(Context context, boolean value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_APPLY_VOD_PUBLIC, value).commit();
    }

    /**
     * setAvailableVideoRotation and setTestedVideoRotation keep two separate flags; both read as
     * false until written.
     */
    public static void setAvailableVideoRotation(Context context, boolean value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_AVAILABLE_VIDEO_ROTATION, value).commit();
    }

    /**
     * Stores the package name string as given; null removes it, so
     * getBackgroundSelectedPackageName returns null.
     */
    public static void setBackgroundSelectedPackageName(Context context, String packageName) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(PREF_BACKGROUND_SELECTED_PACKAGE_NAME, packageName).commit();
    }

    /**
     * The Bluetooth list is kept as one string exactly as given; getBluetoothList returns it
     * unchanged, or null when nothing is stored.
     */
    public static void setBluetoothList(Context context, String bluetooth) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(PREF_BLUETOOTH_LIST, bluetooth).commit();
    }

    /**
     * The flag is kept under PREF_EDITOR_BUTTON_CLICKED, the same key isSaveTipShown reads.
     */
    public static void setSaveTipShown(Context context, boolean value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_EDITOR_BUTTON_CLICKED, value).commit();
    }

    /**
     * Read by isForceReplaceVideoSize, whose result for a null context differs from its result for
     * a missing key.
     */
    public static void setForceReplaceVideoSize(Context context, boolean value) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_FORCE_REPLACE_VIDEO_SIZE, value).commit();
    }


    public static void setForceShowRecordingTime(Context context, boolean value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_FORCE_SHOW_RECORDING_TIME_2, value).commit();
    }

    /**
     * Stored as a long; getFullScreenAdTime returns 0 when nothing is stored or the context is
     * null.
     */
    public static void setFullScreenAdTime(Context context, long value) {
        if(context == null) {
            return;
        }
        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putLong(PREF_FULL_SCREEN_AD_TIME, value).commit();
    }


    /**
     * Kept under PREF_LEFT_MENU_ANIM_COUNT; getScrollHintCount reads it with 0 as the default.
     */
    public static void setScrollHintCount(Context context, int count) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putInt(PREF_LEFT_MENU_ANIM_COUNT, count).commit();
    }

    /**
     * Stored as a plain path string, separate from the hash-keyed URIs of setSavePath.
     */
    public static void setManualSaveFilePath(Context context, String path) {
        if (context == null) {
            return;
        }

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(PREF_MENUAL_SAVE_FILE_PATH, path).commit();
    }

    /**
     * Returns commit()'s result: true once the value is written, false if the write failed or the
     * context is null, so callers can tell whether the flag was stored.
     */
    public static boolean setPhotoCaptureStarted(Context context, boolean value) {
        if (context == null) return false;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_PHOTO_CAPTURE_STARTED, value).commit();
    }

    public static void setRating(Context context, boolean value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_RATING, value).commit();
    }

    /**
     * Returns the commit result in the same way as setPhotoCaptureStarted, including false for a
     * null context.
     */
    public static boolean setResetCreateSubtitleType(Context context, boolean value) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_RESET_CREATE_SUBTITLE_TYPE, value).commit();
    }

    public static boolean setResetSavePath(Context context, boolean value) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_RESET_SAVE_PATH, value).commit();
    }

    /**
     * There is no null check here, so the context must be non-null; isResetUseAudio has the same
     * precondition.
     */
    public static void setResetUseAudio(Context context, boolean value) {
        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_RESET_USE_AUDIO, value).commit();
    }

    /**
     * A null context or URI leaves the store unchanged, but the name must be non-null because its
     * hashCode() is taken.
     */
    public static void setSavePath(Context context, String name, Uri uri) {
        if (context == null || uri == null) {
            return;
        }

        // Stored under the hash code of the name
        int key = name.hashCode();
        // For the name "abc" the key is String.valueOf(96354), that is "96354", and the value is
        // the URI's string form, which getSavePath parses back; two names with equal hash codes
        // share one entry.
        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(String.valueOf(key), uri.toString()).commit();
    }

    /**
     * The grant for a directory chosen in the storage picker, under the directory's name (see
     * setSavePath).
     */
    public static void saveUri(Context context, String name, Uri uri) {
        setSavePath(context, name, uri);
    }

    /**
     * Replaces the previous count with the one given; getSnapshotCameraErrorCount reads 0 until
     * this is written.
     */
    public static void setSnapshotCameraErrorCount(Context context, int count) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putInt(PREF_SNAPSHOT_CAMERA_ERROR_COUNT, count).commit();
    }

    /**
     * getRecordingStartOffset writes here after each advance, so a value set here is the one the
     * next read increments.
     */
    public static void setStartTimeSeqNumber(Context context, int num) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putInt(PREF_START_TIME_SEQ_NUMBER, num).commit();
    }

    public static void setTestedVideoRotation(Context context, boolean value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_TESTED_VIDEO_ROTATION, value).commit();
    }

    public static void setTestedZoom(Context context, boolean value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_TESTED_ZOOM, value).commit();
    }

    /**
     * Stored as a long; getUpdateDate returns 0 for a null context or a missing value.
     */
    public static void setUpdateDate(Context context, long date) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putLong(PREF_UPDATE_DATE, date).commit();
    }

    /**
     * Read back by isVideoSnapshotSupport, which returns false until this is written.
     */
    public static void setVideoSnapshotSupport(Context context, boolean value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_VIDEO_SNAPShOT_SUPPORT, value).commit();
    }

    /**
     * The channel id and the linked flag are separate entries, so writing one leaves the other
     * unchanged.
     */
    public static void setYoutubeChannelId(Context context, String id) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putString(PREF_YOUTUBE_CHANNEL_ID, id).commit();
    }

    public static void setYoutubeChannelLinked(Context context, boolean value) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_YOUTUBE_CHANNEL_ISLINKED, value).commit();
    }




    /**
     * Null for a null context or when no name is stored.
     */
    public static String getAccountName(Context context) {
        if (context == null) {
            return null;
        }

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getString(PREF_ACCOUNT_NAME, null);
    }

    public static String getBackgroundSelectedPackageName(Context context) {
        if (context == null) return null;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getString(PREF_BACKGROUND_SELECTED_PACKAGE_NAME, null);
    }

    public static String getBluetoothList(Context context) {
        if (context == null) return null;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getString(PREF_BLUETOOTH_LIST, null);
    }

    /**
     * Returns the stored boolean, or the caller's default when the context is null or the key is
     * missing; this is the reader for saveBoolean.
     */
    public static boolean getBoolean2(Context context, String key, boolean value) {
        if (context == null) return value;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(key, value);
    }

    public static long getFullScreenAdTime(Context context) {
        if(context == null) {
            return 0;
        }
        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getLong(PREF_FULL_SCREEN_AD_TIME, 0);
    }

    /**
     * Works like getBoolean2 for ints written by saveInt; the passed value is also what a null
     * context returns.
     */
    public static int getInt2(Context context, String key, int value) {
        if (context == null) return value;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getInt(key, value);
    }

    public static int getScrollHintCount(Context context) {
        if (context == null) return 0;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getInt(PREF_LEFT_MENU_ANIM_COUNT, 0);
    }

    public static String getManualSaveFilePath(Context context) {
        if (context == null) {
            return null;
        }

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getString(PREF_MENUAL_SAVE_FILE_PATH, null);
    }

    /**
     * defValue applies only when nothing is stored; a null context returns 1048576 whatever
     * defValue is. updateOneMinuteFileAmount passes 0, so an empty store counts as having no
     * previous value.
     */
    public static long getOneMinuteFileAmount(Context context, long defValue) {
        if (context == null) {
            return 1048576L;
        }

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getLong(PREF_ONE_MINUTE_FILE_AMOUNT, defValue);
    }

    /**
     * Reads the same hash-code key that setSavePath writes. Returns null when nothing is stored or
     * the context or name is null (no save folder chosen yet).
     */
    public static Uri getSavePath(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }

        // Must build the same key as setSavePath, so both use String.valueOf(name.hashCode()).
        int key = name.hashCode();
        String path = context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getString(String.valueOf(key), null);

        if (path != null) {
            return Uri.parse(path);
        }

        return null;
    }

    public static int getSnapshotCameraErrorCount(Context context) {
        if (context == null) return 0;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getInt(PREF_SNAPSHOT_CAMERA_ERROR_COUNT, 0);
    }

    /**
     * Advances and stores a counter on each call, so two calls in a row return different values.
     */
    public static int getRecordingStartOffset(Context context) {
        if (context == null) return 1;

        // Counts up to 1000, then starts again at 1
        int num = 1;
        int value = context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getInt(PREF_START_TIME_SEQ_NUMBER, 1);

        // Nothing stored reads as 1 and returns 2; 5 stored returns 6; 999 returns 1000; 1000 or
        // more fails this test, so num stays 1. A null context returns 1 without touching the
        // store.
        if (value < 1000) {
            num = value + 1;
        }

        // The new value is written before returning, so the next call, even after a restart,
        // continues from it.
        setStartTimeSeqNumber(context, num);
        return num;
    }

    public static long getUpdateDate(Context context) {
        if (context == null) return 0;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getLong(PREF_UPDATE_DATE, 0);
    }

    public static String getYoutubeChannelId(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getString(PREF_YOUTUBE_CHANNEL_ID, null);
    }

    public static boolean isApplyVodPublic(Context context) {
        if (context == null) return false;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_IS_APPLY_VOD_PUBLIC, false);
    }

    public static boolean isAvailableVideoRotation(Context context) {
        if (context == null) return false;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_IS_AVAILABLE_VIDEO_ROTATION, false);
    }

    public static boolean isSaveTipShown(Context context) {
        if (context == null) return false;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_EDITOR_BUTTON_CLICKED, false);
    }

    /**
     * A null context yields true, while a missing key on a real context yields false.
     */
    public static boolean isForceReplaceVideoSize(Context context) {
        if (context == null) {
            return true;
        }

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_FORCE_REPLACE_VIDEO_SIZE, false);
    }

    /**
     * The same split as isForceReplaceVideoSize: true for a null context, false when nothing is
     * stored.
     */
    public static boolean isForceShowRecordingTime(Context context) {
        if (context == null) return true;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_IS_FORCE_SHOW_RECORDING_TIME_2, false);
    }

    /**
     * Reflects the last setPhotoCaptureStarted value, and is false for a null context or when
     * nothing is stored.
     */
    public static boolean isPhotoCaptureStarted(Context context) {
        if (context == null) return false;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_PHOTO_CAPTURE_STARTED, false);
    }

    public static boolean isResetCreateSubtitleType(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_IS_RESET_CREATE_SUBTITLE_TYPE, false);
    }

    /**
     * Before Android Q this returns true without reading the store. The version test comes first,
     * so a null context also gives true there. From Q on, the stored flag decides, with false for
     * a null context or a missing key.
     */
    public static boolean isResetSavePath(Context context) {
        if (!AppUtils.isAndroidQOrLater()) {
            return true;
        }

        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_IS_RESET_SAVE_PATH, false);
    }

    /**
     * The context must be non-null; a missing key reads as false.
     */
    public static boolean isResetUseAudio(Context context) {
        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_IS_RESET_USE_AUDIO, false);
    }

    public static boolean isTestedZoom(Context context) {
        if (context == null) return false;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_IS_TESTED_ZOOM, false);
    }


    /**
     * Whether the camera offers white balance modes, stored with the zoom test on its first open.
     */
    public static boolean isColorOptionEnabled(Context context) {
        if (context == null) return false;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_IS_COLOR_OPTION_ENABLED, false);
    }

    /**
     * Stored as a plain boolean; isColorOptionEnabled returns false until it is written.
     */
    public static void setColorOptionEnabled(Context context, boolean value) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putBoolean(PREF_IS_COLOR_OPTION_ENABLED, value).commit();
    }

    public static boolean isVideoSnapshotSupport(Context context) {
        if (context == null) return false;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_IS_VIDEO_SNAPShOT_SUPPORT, false);
    }

    public static boolean isYoutubeChannelLinked(Context context) {
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(PREF_YOUTUBE_CHANNEL_ISLINKED, false);
    }
    /**
     * This group goes through getBoolean2 and saveBoolean, so a null context reads as the given
     * default and writes are skipped.
     */
    public static boolean isInitialSetupDone(Context context) {
        return getBoolean2(context, PREF_IS_INITIAL_SETUP_DONE, false);
    }

    public static void setInitialSetupDone(Context context, boolean value) {
        saveBoolean(context, PREF_IS_INITIAL_SETUP_DONE, value);
    }

    public static void setAlwaysAllowed(Context context, boolean value) {
        saveBoolean(context, PREF_IS_ALWAYS_ALLOWED, value);
    }

    public static boolean isFirstRunDone(Context context) {
        return getBoolean2(context, PREF_IS_FIRST_RUN_DONE, false);
    }

    public static void setFirstRunDone(Context context, boolean value) {
        saveBoolean(context, PREF_IS_FIRST_RUN_DONE, value);
    }

    public static boolean isCameraPositionSet(Context context) {
        return getBoolean2(context, PREF_IS_CAMERA_POSITION_SET, false);
    }

    public static void setCameraPositionSet(Context context, boolean value) {
        saveBoolean(context, PREF_IS_CAMERA_POSITION_SET, value);
    }

    /**
     * True until the stored camera choice has been reset once, so a fresh install resets it on the
     * first start.
     */
    public static boolean isCameraSelectionResetRequired(Context context) {
        return getBoolean2(context, PREF_IS_CAMERA_SELECTION_RESET, true);
    }

    /**
     * Passing false records that the reset has happened; the reader's default of true applies only
     * while nothing is stored.
     */
    public static void setCameraSelectionResetRequired(Context context, boolean value) {
        saveBoolean(context, PREF_IS_CAMERA_SELECTION_RESET, value);
    }

    public static boolean isAutoRecordDefaultSet(Context context) {
        return getBoolean2(context, PREF_IS_AUTO_RECORD_DEFAULT_SET, false);
    }

    public static void setAutoRecordDefaultSet(Context context, boolean value) {
        saveBoolean(context, PREF_IS_AUTO_RECORD_DEFAULT_SET, value);
    }

    // The install date, the same key as AutoBoyPreference's setup date.
    public static long getFirstRunDate(Context context) {
        if (context == null) return 0;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getLong(PREF_SETUP_DATE, 0);
    }

    /**
     * Writes PREF_SETUP_DATE, the key getFirstRunDate reads.
     */
    public static void setFirstRunDate(Context context, long date) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putLong(PREF_SETUP_DATE, date).commit();
    }

    /**
     * Returns 0 for a null context or when setFirstStartTime has not stored a value.
     */
    public static long getFirstStartTime(Context context) {
        if (context == null) return 0;

        return context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .getLong(PREF_FIRST_START_TIME, 0);
    }

    public static void setFirstStartTime(Context context, long time) {
        if (context == null) return;

        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putLong(PREF_FIRST_START_TIME, time).commit();
    }

    /**
     * Replaces the learned bytes-per-time average that updateOneMinuteFileAmount keeps; 0 makes
     * the next recording start learning again (after a video size change).
     */
    public static void setRecordingStartTime(Context context, long size) {
        if (context == null) return;

        // Written as given without averaging, unlike updateOneMinuteFileAmount, so the value
        // passed becomes the stored value that the next update averages with.
        context.getSharedPreferences(BLACKBOX_CONFIG, Context.MODE_PRIVATE)
                .edit().putLong(PREF_ONE_MINUTE_FILE_AMOUNT, size).commit();
    }
}
