/*
 * Stores the app's settings, flags, counters and timestamps in one private SharedPreferences file
 * named BLACKBOX_CONFIG, through static helpers that each open the file, read or write one key,
 * and return. Keys are the string constants declared at the top. The public ones can also be used
 * with the generic putInt, getInt, putBoolean and getBoolean helpers, which accept any key. Writes
 * go through commit(), so they are on storage before the helper returns. Nearly every helper
 * treats a null context as a no-op for writes and a fixed default for reads. A few helpers do more
 * than one step: the per-second byte amount is averaged into its stored value, the start-time
 * sequence number advances on every read, and the full-screen ad check compares the saved time
 * with the current time.
 */
package com.zalravo.blackbox.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.DateUtil;

/**
 * Has no instance state; every value lives in the shared file, so all callers in the process see
 * each other's committed writes.
 */
public class AutoBoyPreference {

    private static final Logger logger = new Logger(AutoBoyPreference.class);

    /**
     * Public key with no typed accessor in this class; it is read and written through the generic
     * int or boolean helpers using this constant.
     */
    public static final String PREF_BACKGROUND_EXPIRE_DIALOG_COUNT = "PREF_BACKGROUND_EXPIRE_DIALOG_COUNT";

    private static final String PREF_IS_TESTED_ZOOM = "PREF_IS_TESTED_ZOOM";
    /**
     * The stored key text ends in _2 while the constant name does not, so a value saved under the
     * text without the suffix is never read here; always refer to the key through this constant.
     */
    private static final String PREF_IS_FORCE_RESET_FLOTINGVIEW = "PREF_IS_FORCE_RESET_FLOTINGVIEW_2";
    /**
     * As with the floating-view reset key, the stored text carries a _2 suffix that the constant
     * name lacks.
     */
    public static final String PREF_IS_FORCE_SHOW_RECORDING_TIME = "PREF_IS_FORCE_SHOW_RECORDING_TIME_2";
    public static final String PREF_FORCE_REPLACE_VIDEO_SIZE = "PREF_FORCE_REPLACE_VIDEO_SIZE";
    private static final String PREF_PHOTO_CAPTURE_STARTED = "PREF_PHOTO_CAPTURE_STARTED";
    private static final String PREF_YOUTUBE_PLAYLIST_ID = "PREF_YOUTUBE_PLAYLIST_ID";
    private static final String PREF_YOUTUBE_CHANNEL_ID = "PREF_YOUTUBE_CHANNEL_ID";
    private static final String PREF_YOUTUBE_CHANNEL_ISLINKED = "PREF_YOUTUBE_CHANNEL_ISLINKED";
    private static final String PREF_ACCOUNT_NAME = "PREF_ACCOUNT_NAME";
    private static final String PREF_IS_PRO_VERSION = "PREF_IS_PRO_VERSION";
    public static final String PREF_REQUEST_PRO_USER = "PREF_REQUEST_PRO_USER";
    public static final String PREF_IS_PRO_USER = "PREF_IS_PRO_USER";
    private static final String PREF_SETUP_DATE = "PREF_SETUP_DATE";
    private static final String PREF_UPDATE_DATE = "PREF_UPDATE_DATE";
    private static final String PREF_IS_RATING = "PREF_IS_RATING";
    private static final String PREF_BACKGROUND_SELECTED_PACKAGE_NAME = "PREF_BACKGROUND_SELECTED_PACKAGE_NAME";
    /**
     * Holds the long written by seOneSecondFileAmount; SharedPreferences does not convert between
     * types, so reading this key with getInt throws ClassCastException.
     */
    public static final String PREF_ONE_MINUTE_FILE_AMOUNT = "PREF_ONE_MINUTE_FILE_AMOUNT";
    private static final String PREF_BLUETOOTH_LIST = "PREF_BLUETOOTH_LIST";

    private static final String PREF_IS_APPLY_VOD_PUBLIC = "PREF_IS_APPLY_VOD_PUBLIC";
    private static final String PREF_IS_TESTED_VIDEO_ROTATION = "PREF_IS_TESTED_VIDEO_ROTATION";
    public static final String PREF_PICTURE_SIZES = "PREF_PICTURE_SIZES";
    private static final String PREF_IS_AVAILABLE_VIDEO_ROTATION = "PREF_IS_AVAILABLE_VIDEO_ROTATION";
    public static final String PREF_IS_VIDEO_SNAPShOT_SUPPORT = "PREF_IS_VIDEO_SNAPShOT_SUPPORT";

    public static final String PREF_MENUAL_SAVE_FILE_PATH = "PREF_MENUAL_SAVE_FILE_PATH";
    public static final String PREF_IS_MAX_FILE_AMOUNT_CLEAR = "PREF_IS_MAX_FILE_AMOUNT_CLEAR";

    private static final String PREF_SNAPSHOT_CAMERA_ERROR_COUNT = "PREF_SNAPSHOT_CAMERA_ERROR_COUNT";
    private static final String PREF_LEFT_MENU_ANIM_COUNT = "PREF_LEFT_MENU_ANIM_COUNT";

    public static final String PREF_BATTERY_OPTIMIZATION_NOTIFICATION_TIME = "PREF_BATTERY_OPTIMIZATION_NOTIFICATION_TIME";
    public static final String PREF_BATTERY_OPTIMIZATION_ACTIVITY_NOTFOUND = "PREF_BATTERY_OPTIMIZATION_ACTIVITY_NOTFOUND";
    public static final String PREF_IS_YOUTUBE_FORCE_LOGOUT = "PREF_IS_YOUTUBE_FORCE_LOGOUT";

    public static final String PREF_IS_SHOW_GRIDLINE = "PREF_IS_SHOW_GRIDLINE";

    public static final String PREF_IS_INITIALIZE_VIDEO_ENCODER = "PREF_IS_INITIALIZE_VIDEO_ENCODER";
    public static final String PREF_IS_INITIALIZE_VIDEO_ENCODER_H264 = "PREF_IS_INITIALIZE_VIDEO_ENCODER_H264";
    public static final String PREF_IS_INITIALIZE_VIDEO_QUALITY = "PREF_IS_INITIALIZE_VIDEO_QUALITY";
    public static final String PREF_IS_RESET_GALAXY_S2 = "PREF_IS_RESET_GALAXY_S2";

    public static final String PREF_MENU_DRAWER_OPEN_COUNT = "PREF_MENU_DRAWER_OPEN_COUNT";

    public static final String PREF_IS_REPLACE_VIDEO_SNAPShOT = "PREF_IS_REPLACE_VIDEO_SNAPShOT";

    /**
     * The stored text ends in 2, which the constant name does not show; code that builds the key
     * string by hand would miss the stored value.
     */
    public static final String PREF_IS_SHOW_NEW_FEATURE = "PREF_IS_SHOW_NEW_FEATURE2";

    public static final String PREF_IS_FORCE_FLOATING_VIEW = "PREF_IS_FORCE_FLOATING_VIEW";

    /**
     * The stored strings leave out the POS_ part of the constant names, so the literal key text
     * and the field name differ.
     */
    public static final String PREF_FLOATING_VIEW_POS_X = "PREF_FLOATING_VIEW_X";
    public static final String PREF_FLOATING_VIEW_POS_Y = "PREF_FLOATING_VIEW_Y";
    public static final String PREF_FLOATING_VIEW_SCALE = "PREF_FLOATING_VIEW_SCALE";

    public static final String PREF_CANCELD_VERSION_CODE = "PREF_CANCELD_VERSION_CODE";
    
    public static final String PREF_ISUPDATE_SAVEPATH = "PREF_ISUPDATE_SAVEPATH";
    
    public static final String PREF_FULL_SCREEN_AD_TIME = "PREF_FULL_SCREEN_AD_TIME";
    
    public static final int expireLimitDate = 7;
    public static final int leftMenuAnimCountLimit = 5;
    public static final String PREF_START_TIME_SEQ_NUMBER = "PREF_START_TIME_SEQ_NUMBER";

    /**
     * A null context reads as false, the same value a missing key gives.
     */
    public static boolean isYoutubeForceLogout(Context context) {
        if (context == null) return false;
        // Mode 0 is Context.MODE_PRIVATE. The framework caches one SharedPreferences instance per
        // file name, so opening the file in every helper returns the same object rather than
        // rereading the file.
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(PREF_IS_YOUTUBE_FORCE_LOGOUT, false);
    }

    public static void setYoutubeForceLogout(Context context, boolean isForce) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        // commit() writes synchronously and blocks the calling thread until the file is written;
        // its boolean result is dropped, so callers of this setter cannot tell whether the write
        // succeeded.
        pref.edit().putBoolean(PREF_IS_YOUTUBE_FORCE_LOGOUT, isForce).commit();
    }

    public static boolean isMaxFileAmountClear(Context context) {
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(PREF_IS_MAX_FILE_AMOUNT_CLEAR, false);
    }

    /**
     * Unlike most setters here, returns commit()'s result: true once the value is written, false
     * when there is no context or the write fails.
     */
    public static boolean setMaxFileAmountClear(Context context, boolean b) {
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.edit().putBoolean(PREF_IS_MAX_FILE_AMOUNT_CLEAR, b).commit();
    }

    public static boolean isPhotoCaptureStarted(Context context) {
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(PREF_PHOTO_CAPTURE_STARTED, false);
    }

    /**
     * Returns the commit result like setMaxFileAmountClear; pair with isPhotoCaptureStarted, which
     * reads false until true has been committed.
     */
    public static boolean setPhotoCaptureStarted(Context context, boolean started) {
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.edit().putBoolean(PREF_PHOTO_CAPTURE_STARTED, started).commit();
    }

    /**
     * Reads false both for a null context and before setProVersion has stored a value.
     */
    public static boolean isProVersion(Context context) {
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(PREF_IS_PRO_VERSION, false);
    }

    public static void setProVersion(Context context, boolean isPro) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(PREF_IS_PRO_VERSION, isPro).commit();
    }

    /**
     * Returns 0 when no setup date is stored or there is no context, so a stored 0 cannot be told
     * apart from an absent one.
     */
    public static long getSetupDate(Context context) {
        if (context == null) return 0;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getLong(PREF_SETUP_DATE, 0);
    }

    public static void setSetupDate(Context context, long setupDate) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putLong(PREF_SETUP_DATE, setupDate).commit();
    }

    /**
     * Stores the long exactly as given; this class never checks it against the setup date.
     */
    public static void setUpdateDate(Context context, long updateDate) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putLong(PREF_UPDATE_DATE, updateDate).commit();
    }

    /**
     * Uses 0 for absent, matching getSetupDate.
     */
    public static long getUpdateDate(Context context) {
        if (context == null) return 0;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getLong(PREF_UPDATE_DATE, 0);
    }

    /**
     * A null bluetoothList is passed to putString as is; the list string is stored verbatim and
     * never parsed here.
     */
    public static void setBluetoothList(Context context, String bluetoothList) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putString(PREF_BLUETOOTH_LIST, bluetoothList).commit();
    }

    /**
     * Returns null both when nothing is stored and when there is no context, so callers must
     * null-check before parsing.
     */
    public static String getBluetoothList(Context context) {
        if (context == null) return null;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getString(PREF_BLUETOOTH_LIST, null);
    }

    public static void setAccountName(Context context, String accountName) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putString(PREF_ACCOUNT_NAME, accountName).commit();
    }

    /**
     * Returns null until setAccountName has stored a name.
     */
    public static String getAccountName(Context context) {
        if (context == null) return null;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getString(PREF_ACCOUNT_NAME, null);
    }

    public static void setYoutubePlaylistId(Context context, String playlistId) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putString(PREF_YOUTUBE_PLAYLIST_ID, playlistId).commit();
    }

    /**
     * Returns null when no playlist id has been stored.
     */
    public static String getYoutubePlaylistId(Context context) {
        if (context == null) return null;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getString(PREF_YOUTUBE_PLAYLIST_ID, null);
    }

    public static void setYoutubeChannelId(Context context, String channelId) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putString(PREF_YOUTUBE_CHANNEL_ID, channelId).commit();
    }

    /**
     * Returns null when no channel id has been stored; the linked flag is a separate key and is
     * not updated by setYoutubeChannelId.
     */
    public static String getYoutubeChannelId(Context context) {
        if (context == null) return null;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getString(PREF_YOUTUBE_CHANNEL_ID, null);
    }

    public static boolean isYoutubeChannelLinked(Context context) {
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(PREF_YOUTUBE_CHANNEL_ISLINKED, false);
    }

    /**
     * Stored independently of the channel id, so setting both takes two separate commits.
     */
    public static void setYoutubeChannelLinked(Context context, boolean isLinked) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(PREF_YOUTUBE_CHANNEL_ISLINKED, isLinked).commit();
    }

    /**
     * Writing under a key that already holds a different type replaces it, and later typed reads
     * of that key must then use getInt.
     */
    public static void putInt(Context context, String key, int value) {
        if (context == null) return ;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putInt(key, value).commit();
    }

    /**
     * Returns defaultValue for a null context and for a missing key; a key that holds a non-int
     * value throws ClassCastException rather than falling back.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null) return defaultValue ;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getInt(key, defaultValue);
    }

    /**
     * Boolean counterpart of putInt, with the same immediate commit and the same
     * replace-on-type-change behavior.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) return ;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(key, value).commit();
    }

    /**
     * defaultValue also covers a null context; a key stored with another type throws
     * ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) return defaultValue ;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(key, defaultValue);
    }

    /**
     * Reads false until setTestedZoom(true) has been committed.
     */
    public static boolean isTestedZoom(Context context) {
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(PREF_IS_TESTED_ZOOM, false);
    }

    public static void setTestedZoom(Context context, boolean isTested) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(PREF_IS_TESTED_ZOOM, isTested).commit();
    }


    /**
     * Unlike most flags, both a null context and a missing key read as true, so the reset stays
     * requested until false is stored through setForceResetFlotingview.
     */
    public static boolean isForceResetFlotingview(Context context) {
        if (context == null) return true;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(PREF_IS_FORCE_RESET_FLOTINGVIEW, true);
    }

    public static void setForceResetFlotingview(Context context, boolean enabled) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(PREF_IS_FORCE_RESET_FLOTINGVIEW, enabled).commit();
    }

    public static boolean isForceReplaceVideoSize(Context context) {
        if (context == null) return true;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        // A missing key reads as false here.
        return pref.getBoolean(PREF_FORCE_REPLACE_VIDEO_SIZE, false);
    }

    public static void setForceReplaceVideoSize(Context context, boolean enabled) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(PREF_FORCE_REPLACE_VIDEO_SIZE, enabled).commit();
    }

    public static boolean isForceVisibleRecordingTime(Context context) {
        if (context == null) return true;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        // A missing key reads as false here.
        return pref.getBoolean(PREF_IS_FORCE_SHOW_RECORDING_TIME, false);
    }

    public static void setForceVisibleRecordingTime(Context context, boolean enabled) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(PREF_IS_FORCE_SHOW_RECORDING_TIME, enabled).commit();
    }

    public static boolean isRating(Context context) {
        if (context == null) return true;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        // A missing key reads as false here.
        return pref.getBoolean(PREF_IS_RATING, false);
    }

    public static void setRating(Context context, boolean isRating) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(PREF_IS_RATING, isRating).commit();
    }

    /**
     * Returns null when no package name has been selected or there is no context.
     */
    public static String getBackgroundMultitaskPackageName(Context context) {
        if (context == null) return null;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getString(PREF_BACKGROUND_SELECTED_PACKAGE_NAME, null);
    }

    public static void setBackgroundMultitaskPackageName(Context context, String packageName) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putString(PREF_BACKGROUND_SELECTED_PACKAGE_NAME, packageName).commit();
    }

    /**
     * Defaults to 0; changing the count means reading it here and then writing it with
     * setSnapshotErrorCount, two separate steps.
     */
    public static int getSnapshotErrorCount(Context context) {
        if (context == null) return 0;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getInt(PREF_SNAPSHOT_CAMERA_ERROR_COUNT, 0);
    }

    public static void setSnapshotErrorCount(Context context, int errorCount) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putInt(PREF_SNAPSHOT_CAMERA_ERROR_COUNT, errorCount).commit();
    }

    /**
     * Defaults to 0; the public leftMenuAnimCountLimit constant is not read by this class.
     */
    public static int getLeftMenuAnimationCount(Context context) {
        if (context == null) return 0;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getInt(PREF_LEFT_MENU_ANIM_COUNT, 0);
    }

    public static void setLeftMenuAnimationCount(Context context, int count) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putInt(PREF_LEFT_MENU_ANIM_COUNT, count).commit();
    }

    /**
     * The context must be non-null, because it is used without the guard the other helpers have.
     * The JSON text is stored verbatim and not validated.
     */
    public static void setPictureSizes(Context context, String json) {
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putString(PREF_PICTURE_SIZES, json).commit();
    }

    /**
     * Same non-null context requirement as setPictureSizes; returns null when no sizes have been
     * stored.
     */
    public static String getPictureSizes(Context context) {
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getString(PREF_PICTURE_SIZES, null);
    }

    public static void setApplyVodPublic(Context context, boolean isPublic) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(PREF_IS_APPLY_VOD_PUBLIC, isPublic).commit();
    }

    /**
     * Reads false until setApplyVodPublic(true) has been committed.
     */
    public static boolean isApplyVodPublic(Context context) {
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(PREF_IS_APPLY_VOD_PUBLIC, false);
    }

    /**
     * Records whether the check was done; the result of the check is kept in a separate key read
     * by isAvailableVideoRotation.
     */
    public static boolean isTestedVideoRotation(Context context) {
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(PREF_IS_TESTED_VIDEO_ROTATION, false);
    }

    public static void setTestedVideoRotation(Context context, boolean isTested) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(PREF_IS_TESTED_VIDEO_ROTATION, isTested).commit();
    }

    public static boolean isAvailableVideoRotation(Context context) {
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(PREF_IS_AVAILABLE_VIDEO_ROTATION, false);
    }

    /**
     * The value is written to the availability key, not the tested key, even though the parameter
     * is named isTested.
     */
    public static void setAvailableVideoRotation(Context context, boolean isTested) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(PREF_IS_AVAILABLE_VIDEO_ROTATION, isTested).commit();
    }

    /**
     * Returns 0 when no ad time is stored, and isShowTimeFullScreenAD treats 0 as due right away.
     */
    public static long getFullScreenADTime(Context context) {
        if (context == null) return 0;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getLong(PREF_FULL_SCREEN_AD_TIME, 0);
    }

    public static void setFullScreenADTime(Context context, long time) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putLong(PREF_FULL_SCREEN_AD_TIME, time).commit();
    }

    /**
     * Returns the stored per-second amount, or originalFileAmount when nothing is stored. A null
     * context returns 1024 * 1024 = 1,048,576 whatever originalFileAmount is.
     */
    public static long getOneSecondFileAmount(Context context, long originalFileAmount) {
        if (context == null) return 1024 * 1024;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getLong(PREF_ONE_MINUTE_FILE_AMOUNT, originalFileAmount);
    }

    /**
     * Folds a new bytes-per-second sample into the stored figure rather than overwriting it, then
     * commits the result.
     */
    public static void seOneSecondFileAmount(Context context, long byteCountPerSecond) {
        if (context == null) return ;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        // Reading with a default of 0 lets an empty store be detected: 0 skips averaging, so the
        // first sample is stored unchanged.
        long originalBytesPerSecond = getOneSecondFileAmount(context, 0);
        // A stored zero or negative value is also skipped, so the new sample replaces it outright.
        if (originalBytesPerSecond > 0) {
            // Each call halves the weight of all earlier samples. Example: stored 2,000,000 and
            // new 1,000,000 give 1,500,000; a further 1,000,000 gives 1,250,000. Integer division
            // drops any half, so 3 and 4 give 3.
            byteCountPerSecond = (byteCountPerSecond + originalBytesPerSecond) / 2;
        }
        pref.edit().putLong(PREF_ONE_MINUTE_FILE_AMOUNT, byteCountPerSecond).commit();
    }

    /**
     * Decides whether a full-screen ad is due, using the saved ad time and the current clock; it
     * only reads and never updates the saved time.
     */
    public static boolean isShowTimeFullScreenAD(Context context) {
        if (context == null) return false;
        long lastTime = getFullScreenADTime(context);
        // savedTime holds the current wall-clock time and is passed as the first argument to
        // getTimeDiff.
        long savedTime = System.currentTimeMillis();
        // 0 is what getFullScreenADTime returns when nothing is stored, so with no saved time the
        // ad is due right away.
        if (lastTime == 0) return true;

        // The argument order is (now, last); the unit and sign of the result are whatever
        // DateUtil.getTimeDiff returns.
        long diff = DateUtil.getTimeDiff(savedTime, lastTime);
        // 1 * 1 is 1, so a difference of exactly 1 is not yet due; only values above 1 return
        // true.
        return diff > 1 * 1;
    }

    public static void setVideoSnapshotAvailable(Context context, boolean isAvailable) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putBoolean(PREF_IS_VIDEO_SNAPShOT_SUPPORT, isAvailable).commit();
    }

    /**
     * Reads false for a null context and when setVideoSnapshotAvailable has never stored a value.
     */
    public static boolean isVideoSnapshotAvailable(Context context) {
        if (context == null) return false;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getBoolean(PREF_IS_VIDEO_SNAPShOT_SUPPORT, false);
    }

    /**
     * Returns null when no manual save path has been stored.
     */
    public static String getMenualSaveFilePath(Context context) {
        if (context == null) return null;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getString(PREF_MENUAL_SAVE_FILE_PATH, null);
    }

    /**
     * The path string is stored verbatim; it is not checked for existence or format.
     */
    public static void setMenualSaveFilePath(Context context, String path) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putString(PREF_MENUAL_SAVE_FILE_PATH, path).commit();
    }

    // Advances the stored sequence number, wrapping back to 1 once it reaches 1000.
    public static int getStartTimeSeqNumber(Context context) {
        // With no context it returns 1 without reading or writing storage.
        if (context == null) return 1;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        // A missing key reads as 1, so the very first call returns and stores 2. After that the
        // values run 3, 4, up to 1000, then 1, 2, and so on.
        int seqNumber = pref.getInt(PREF_START_TIME_SEQ_NUMBER, 1);
        // Any stored value of 1000 or more, including one set directly through
        // setStartTimeSeqNumber, becomes 1. Values below 1000 just go up by one, so a stored 0
        // gives 1 and a stored -5 gives -4.
        seqNumber = (seqNumber >= 1000) ? 1 : seqNumber + 1;
        // The new number is committed before it is returned, so every call uses up a number;
        // calling this only to look at the value still advances it.
        setStartTimeSeqNumber(context, seqNumber);
        return seqNumber;
    }

    /**
     * Sets the value the next getStartTimeSeqNumber call counts up from: storing 5 makes the next
     * call return 6, and storing 1000 makes it return 1.
     */
    public static void setStartTimeSeqNumber(Context context, int num) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putInt(PREF_START_TIME_SEQ_NUMBER, num).commit();
    }

    /**
     * Returns 0 when no notification time is stored or there is no context.
     */
    public static long getBatteryOptimizationNotificationTime(Context context) {
        if (context == null) return 0;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        return pref.getLong(PREF_BATTERY_OPTIMIZATION_NOTIFICATION_TIME, 0);
    }

    /**
     * Stores the given long unchanged; this class does not compare it with the current time.
     */
    public static void setBatteryOptimizationNotificationTime(Context context, long time) {
        if (context == null) return;
        SharedPreferences pref = context.getSharedPreferences("BLACKBOX_CONFIG", 0);
        pref.edit().putLong(PREF_BATTERY_OPTIMIZATION_NOTIFICATION_TIME, time).commit();
    }

}
