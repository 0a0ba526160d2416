/*
 * Reads and writes recorder settings in the default SharedPreferences under keys from string
 * resources, and maps stored selector indices to concrete sizes, seconds, bitrates and JPEG
 * quality. Most choices are kept as decimal strings and parsed through UaTools.getValue with a
 * per-setting default. Zoom level and camera facing use putInt and must be read with getInt.
 * createVideoQuality and createVideoQualityTitle share one index space and must add entries under
 * identical checks. Supported sizes and frame rates are saved as comma-separated strings and
 * parsed again on every read. Every write goes through commit(), which persists before returning.
 */
package com.zalravo.blackbox.recode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.preference.AutoBoyPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The class has only static members and no instance state, and each call fetches the preferences
 * again, so a value written by one accessor is visible to the next read. The NewApi suppression
 * covers the whole class; the CamcorderProfile calls and constants below are guarded by
 * Build.VERSION checks instead.
 */
@SuppressLint("NewApi")
public class RecordPreferences {
    /**
     * Used only by the two list parsers, which log each parsed resolution and frame rate.
     */
    private static final YWMLog logger = new YWMLog(RecordPreferences.class);

    /**
     * Every accessor reads and writes through this one default preference file, so settings are
     * kept apart only by key names. Two accessors that use the same key resource share one value.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Falls back to quality 1 when the requested profile is not available.
    public static String getDefaultVideoQuality(int cameraId, String videoQuality) {
        // videoQuality must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise. cameraId is not consulted, and
        // CamcorderProfile.hasProfile(int) checks the device's default back camera. Example: "6"
        // (QUALITY_1080P) on a device without a 1080p profile comes back as "1". Below Honeycomb
        // every input becomes "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (!CamcorderProfile.hasProfile(Integer.valueOf(videoQuality).intValue())) {
                videoQuality = Integer.toString(1);
            }
        } else {
            videoQuality = Integer.toString(1);
        }
        return videoQuality;
    }

    // Lists the quality values supported by this device.
    public static String[] createVideoQuality() {
        // Builds the stored values for the quality selector as decimal strings. "1" and "0" always
        // come first, then each resolution-specific profile the device reports, and "1000" always
        // comes last. Order and conditions must stay identical to createVideoQualityTitle, because
        // the two arrays are paired by position. Example on API 15+ with only 1080p and 720p
        // profiles: ["1", "0", "6", "5", "1000"].
        List<String> values = new ArrayList<>();
        values.add(Integer.toString(1));
        values.add(Integer.toString(0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                values.add(Integer.toString(CamcorderProfile.QUALITY_1080P));
            }
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                values.add(Integer.toString(CamcorderProfile.QUALITY_720P));
            }
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                values.add(Integer.toString(CamcorderProfile.QUALITY_480P));
            }
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
                values.add(Integer.toString(CamcorderProfile.QUALITY_CIF));
            }
        }
        // QVGA is gated on ICE_CREAM_SANDWICH_MR1 rather than Honeycomb, so on API 11 to 14 it is
        // left out. The QCIF check after it keeps QCIF after QVGA in the list, which matches title
        // positions 6 and 7.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA))
                values.add(Integer.toString(CamcorderProfile.QUALITY_QVGA));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF))
                values.add(Integer.toString(CamcorderProfile.QUALITY_QCIF));
        }
        // Appended unconditionally, so the list never has fewer than three entries; its title is
        // array[8] in createVideoQualityTitle.
        values.add(Integer.toString(1000));
        return values.toArray(new String[values.size()]);
    }

    // Titles matching the entries of createVideoQuality().
    public static String[] createVideoQualityTitle(Context context) {
        // Positions in select_quality are fixed: 0 and 1 for the two leading values, 2 to 7 for
        // 1080p, 720p, 480p, CIF, QVGA and QCIF, and 8 for the trailing value. The resource
        // therefore needs at least nine entries. Titles are appended under the same checks as
        // createVideoQuality, so title i names value i. Example: with only 1080p and 720p on API
        // 15+, the titles are array[0], [1], [2], [3], [8].
        String[] array = context.getResources().getStringArray(R.array.select_quality);
        List<String> values = new ArrayList<>();
        values.add(array[0]);
        values.add(array[1]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                values.add(array[2]);
            }

            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                values.add(array[3]);
            }
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                values.add(array[4]);
            }
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF)) {
                values.add(array[5]);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA))
                values.add(array[6]);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF))
                values.add(array[7]);
        }
        values.add(array[8]);
        return values.toArray(new String[values.size()]);
    }


    public static String getVideoQualityTitle(Context context, int quality) {
        // Reverse lookup from a quality value to its title, using the same positions as
        // createVideoQualityTitle. Any value left unmatched falls through to array[8], including
        // 1000, QVGA below API 15 and every resolution profile below Honeycomb. Example: 5
        // (QUALITY_720P) on API 11+ returns array[3].
        String[] array = context.getResources().getStringArray(R.array.select_quality);
        if (quality == 1) return array[0];
        if (quality == 0) return array[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (quality == CamcorderProfile.QUALITY_1080P) return array[2];
            if (quality == CamcorderProfile.QUALITY_720P) return array[3];
            if (quality == CamcorderProfile.QUALITY_480P) return array[4];
            if (quality == CamcorderProfile.QUALITY_CIF) return array[5];
            if (quality == CamcorderProfile.QUALITY_QCIF) return array[7];
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (quality == CamcorderProfile.QUALITY_QVGA) return array[6];
        }
        return array[8];
    }

    public static VideoSize getSnapshotResolutionValue(Context context) {
        // Maps the stored snapshot-resolution index to a width and height. The stored default
        // index 3 gives 1280x720. Any index outside 0 to 10 gives 1600x1200, the same as index 4.
        switch (getSnapshotResolution(context)) {
            case 0:
                return new VideoSize(640, 480);
            case 1:
                return new VideoSize(960, 720);
            case 2:
                return new VideoSize(1024, 768);
            case 3:
                return new VideoSize(1280, 720);
            case 4:
                return new VideoSize(1600, 1200);
            case 5:
                return new VideoSize(2048, 1152);
            case 6:
                return new VideoSize(2048, 1536);
            case 7:
                return new VideoSize(2560, 1920);
            case 8:
                return new VideoSize(3264, 1836);
            case 9:
                return new VideoSize(2560, 2176);
            case 10:
                return new VideoSize(2560, 2448);
        }
        return new VideoSize(1600, 1200);
    }

    // Snapshot interval in seconds.
    public static int getSnapshotIntervalValue(Context context) {
        // The stored default index 1 gives 10 seconds, and an index outside 0 to 8 also gives 10.
        // Example: index 5 returns 2 * 60 = 120.
        switch (getSnapshotInterval(context)) {
            case 0:
                return 5;
            case 1:
                return 10;
            case 2:
                return 20;
            case 3:
                return 30;
            case 4:
                return 60;
            case 5:
                return 2 * 60;
            case 6:
                return 3 * 60;
            case 7:
                return 5 * 60;
            case 8:
                return 10 * 60;
        }
        return 10;
    }

    // Minimum battery level in percent.
    public static int getBatteryMinLevelValue(Context context) {
        // The stored default index 2 maps to 5, and any index outside 0 to 5 also returns 5, so an
        // unset or out-of-range choice behaves like index 2.
        switch (getBatteryMinLevel(context)) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 5;
            case 3:
                return 10;
            case 4:
                return 20;
            case 5:
                return 30;
        }
        return 5;
    }

    public static int getCardockIndex(Context context) {
        // The index is stored as a decimal string by setCardockIndex. The raw string, null when
        // the key is absent, is passed to UaTools.getValue together with 0.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_cardock_event), null), 0);
    }

    public static void setCardockIndex(Context context, int value) {
        // Written with String.valueOf so the string-typed getter can read it back. A value stored
        // under this key with putInt would make getString throw ClassCastException.
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_cardock_event), String.valueOf(value)).commit();
    }

    public static String getBluetoothDeviceList(Context context) {
        // Returns the raw stored string, or null when nothing has been saved; its format is
        // whatever setBluetoothDeviceList was given.
        return getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_detect_bluetooth), null);
    }

    public static void setBluetoothDeviceList(Context context, String value) {
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_detect_bluetooth), value).commit();
    }

    public static String getBootingOptionList(Context context) {
        return getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_booting_option), null);
    }

    public static void setBootingOption(Context context, String value) {
        // Writes under the key getBootingOptionList reads. Passing null to putString removes the
        // key, so the getter then returns null.
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_booting_option), value).commit();
    }

    public static String getPrefSavePath(Context context) {
        // Returns the stored value as is, including the "PATH_MENUAL" marker; getSavePath resolves
        // that marker into the manual path.
        return getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_save_path), null);

    }

    // Resolves the manual save path when the stored value selects it.
    public static String getSavePath(Context context) {
        // Only an exact match of "PATH_MENUAL" is replaced by
        // AutoBoyPreference.getMenualSaveFilePath. Any other stored value, including null when
        // unset, is returned unchanged.
        String savePath = getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_save_path), null);
        if ("PATH_MENUAL".equals(savePath)) {
            savePath = AutoBoyPreference.getMenualSaveFilePath(context);
        }
        return savePath;
    }

    public static void setSavePath(Context context, String value) {
        // Storing "PATH_MENUAL" here makes getSavePath return the manual path. Any other string is
        // returned as is by getSavePath.
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_save_path), value).commit();
    }

    public static String getSaveFileSub(Context context) {
        // Unlike getPrefSavePath, this has a non-null fallback taken from the default_save_path
        // string resource.
        return getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_save_path_sub), AndroidUtil.getString(context, R.string.default_save_path));
    }

    public static int getLanguage(Context context) {
        // When no language has been saved, the index comes from the device locale and is not
        // written back. The locale's language code is compared with each entry of
        // select_language_type, and the first matching position is returned; with no match the
        // result is 5. Example: if the locale language equals entry 3, the result is 3 until
        // setLanguage stores a choice.
        String value = getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_select_language), null);
        if (value == null) {
            String[] array = context.getResources().getStringArray(R.array.select_language_type);
            // set default value.
            int length = array.length;
            Locale locale = Locale.getDefault();
            for (int i = 0; i < length; ++i) {
                if (locale.getLanguage().equals(array[i])) {
                    return i;
                }
            }
            return 5;
        }
        // A saved value is passed to UaTools.getValue with 5, the same number used when no locale
        // entry matches.
        return UaTools.getValue(value, 5);

    }

    public static void setLanguage(Context context, int value) {
        // Once this is written, getLanguage stops following the device locale.
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_select_language), String.valueOf(value)).commit();
    }


    // Stop delay in seconds; -1 and 0 are special values.
    public static int getStopTimeValue(Context context, int value) {
        // context is not used; the index alone selects the seconds. Index 0 and any index outside
        // 0 to 7 both give -1, and index 1 gives 0. Example: index 6 gives 120.
        switch (value) {
            case 0:
                return -1;
            case 1:
                return 0;
            case 2:
                return 5;
            case 3:
                return 10;
            case 4:
                return 30;
            case 5:
                return 60;
            case 6:
                return 120;
            case 7:
                return 300;
        }
        return -1;
    }

    public static boolean setUseLedLight(Context context, boolean value) {
        // Returns the result of commit(), which is true only when the write reached persistent
        // storage. isUseLedLight reads false while the key is unset.
        return getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_use_led), value).commit();

    }

    public static boolean isUseLedLight(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_use_led), false);
    }

    public static boolean setSendCrashes(Context context, boolean value) {
        // isSendCrashes reads true while the key is unset, so crash sending stays on until false
        // is stored here.
        return getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_send_crash), value).commit();
    }

    public static boolean isSendCrashes(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_send_crash), true);
    }

    public static String getString(Context context, String key, String defValue) {
        // Generic access by raw key. A key must always be used with one type: a key written by
        // setInt and read here makes getString throw ClassCastException, and a string key read
        // through getInt throws the same way.
        return getDefaultSharedPreferences(context).getString(key, defValue);
    }

    public static boolean setString(Context context, String key, String value) {
        return getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean setInt(Context context, String key, int value) {
        return getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        // Returns defValue only when the key is absent, not when it holds a value of another type.
        return getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static boolean isNewFeatureView(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_is_new_feature_view), false);
    }

    public static boolean setNewFeatureView(Context context, boolean value) {
        return getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_is_new_feature_view), value).commit();
    }

    public static boolean setShowFloatingView(Context context, boolean value) {
        return getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_show_background_preview), value).commit();
    }

    public static boolean isShowFloatingView(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_show_background_preview), false);
    }

    public static boolean setShowRecordingTimeInStatusbar(Context context, boolean value) {
        return getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_show_recording_time_statusbar), value).commit();
    }

    public static boolean isShowRecordingTimeInStatusbar(Context context) {
        // Reads true while unset, unlike the floating-view flag above, which reads false.
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_show_recording_time_statusbar), true);
    }

    public static boolean isAutoCreateSubtitle(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_create_subtitle), true);
    }

    public static boolean isBurnSubtitle(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_burn_subtitle), true);
    }

    public static void setBurnSubtitle(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_burn_subtitle), value).commit();
    }

    public static int getSubtitlePosition(Context context) {
        // The gravity choice is stored as a decimal string and passed to UaTools.getValue with 0.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_screen_capture_subtitle_gravity), null), 0);
    }

    public static boolean isSatelliteMapMode(Context context, boolean defValue) {
        // The caller supplies the fallback, so two callers with different defaults can see
        // different results until setSatelliteMapMode stores a value.
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_is_satellite_map_mode), defValue);
    }

    public static boolean setSatelliteMapMode(Context context, boolean value) {
        return getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_is_satellite_map_mode), value).commit();
    }

    public static boolean isUseCardock(Context context) {
        // This boolean is kept under its own key, separate from the cardock event index read by
        // getCardockIndex.
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_detect_cardoct), false);
    }

    public static void setUseCardock(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_detect_cardoct), value).commit();
    }

    public static boolean isUseLocationAutoStart(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_detect_location), false);
    }

    public static boolean isUseVoiceRecognizer(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_use_voice_recognizer), false);
    }

    public static boolean isAutoStartBackground(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_auto_start_background), false);
    }

    public static void setAutoStartBackground(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_auto_start_background), value).commit();
    }

    public static boolean isAutoStart(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_auto_start), false);
    }

    public static boolean isAutoRestart(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_auto_restart), true);
    }

    public static int getCameraFlashType(Context context) {
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_camera_flash), null), 0);
    }

    // time_type
    public static int getDateType(Context context) {
        // Read from the preference_timetype key as a decimal string, with 0 passed to
        // UaTools.getValue.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_timetype), null), 0);
    }

    public static boolean isPowerMode(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_powermode), true);
    }

    public static boolean whenCallIsStopRecord(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_whencall_isstoprecord), false);
    }

    public static void setWhenCallIsStopRecord(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_whencall_isstoprecord), value).commit();
    }

    public static boolean isFullScreen(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_fullscreen), false);
    }

    public static void setFullScreen(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_fullscreen), value).commit();
    }

    public static boolean isAutoCall(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_iscall), false);
    }

    public static boolean isUseSensor(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_usesensor), true);
    }

    public static int getSpeedType(Context context) {
        // Stored as a decimal string, because setSpeedType writes it with Integer.toString. 1 is
        // passed to UaTools.getValue.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_speedtype), null), 1);
    }

    public static void setSpeedType(Context context, int type) {
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_speedtype), Integer.toString(type)).commit();
    }

    public static int getSensorControl(Context context) {
        // Holds the sensitivity index used by getSensorControlValue; 2 is passed to
        // UaTools.getValue.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_sensorcontroll), null), 2);
    }

    // Sensor threshold for the selected sensitivity.
    public static int getSensorControlValue(Context context) {
        // The default index 2 yields 5000, and any index outside 0 to 4 also yields 5000. Example:
        // index 0 returns 2500.
        switch (getSensorControl(context)) {
            case 0:
                return 2500;
            case 1:
                return 4000;
            case 2:
                return 5000;
            case 3:
                return 6000;
            case 4:
                return 7000;
        }
        return 5000;
    }

    public static boolean isUseAddress(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_useaddress), true);
    }

    public static boolean isUseGps(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_usegps), true);
    }

    public static int getRecordTimeAfterAccidentValue(Context context) {
        // Returns the stored index, not seconds; getRecordTimeAfterAccident converts it. 3 is
        // passed to UaTools.getValue, and getAccidentRecordTime maps index 3 to 60 seconds.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_recordtime_afteraccident), null), 3);
    }

    public static long getRecordTimeAfterAccident(Context context) {
        // Chains the stored index into getAccidentRecordTime; the default index 3 gives 60
        // seconds.
        return getAccidentRecordTime(getRecordTimeAfterAccidentValue(context));
    }

    public static String getAccidentRecordTimeStr(Context context) {
        // Reads the same key with the same default 3 as getRecordTimeAfterAccidentValue, so the
        // label matches the seconds actually used. Changing one default without the other would
        // make them disagree.
        return getAccidentRecordTimeStr(context, UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_recordtime_afteraccident), null), 3));
    }

    public static boolean isAlwasSave(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_alwayssave), true);
    }

    /**
     * 녹화 음성 저장 여부
     */
    public static boolean isUseAudio(Context context) {
        // Reads true while unset, so audio is kept until setUseAudio stores false.
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_useaudio), true);
    }

    /**
     * 녹화 음성 저장 여부
     */
    public static void setUseAudio(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_useaudio), value).commit();
    }

    public static void setUseAutoFocus(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_use_auto_focus), value).commit();
    }

    /**
     * 줌
     */
    public static boolean isUseZoom(Context context) {
        // Reads false while unset. The zoom level itself is a separate int preference read by
        // getZoomValue.
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_use_zoom), false);
    }

    /**
     * 줌
     */
    public static void setUseZoom(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_use_zoom), value).commit();
    }

    public static int getZoomValue(Context context) {
        // Stored with putInt, unlike most settings here, so this key must be written only by
        // setZoomValue or setInt. A string under this key makes getInt throw ClassCastException.
        return getDefaultSharedPreferences(context).getInt(context.getString(R.string.preference_zoom_value), 0);
    }

    public static void setZoomValue(Context context, int value) {
        getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.preference_zoom_value), value).commit();
    }

    public static int getRecordInterval(Context context) {
        // Reads the interval index, with 1 passed to UaTools.getValue, and converts it to seconds
        // through getRecordInterval(int). Index 1 gives 300 seconds.
        return getRecordInterval(UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_recordinterval), null), 1));
    }

    public static int getRecordIntervalIndex(Context context) {
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_recordinterval), null), 1);
    }

    public static String getRecordIntervalValue(Context context) {
        // The stored index selects an entry of select_recordinterval. It must be below that
        // array's length, or the lookup throws ArrayIndexOutOfBoundsException.
        return AndroidUtil.getStringArray(context, R.array.select_recordinterval)[getRecordIntervalIndex(context)];
    }

    public static void setRecordInterval(Context context, int value) {
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_recordinterval), String.valueOf(value)).commit();
    }

    public static int getMaxFileAmountValue(Context context) {
        // Returns the selector index. 3 is passed to UaTools.getValue, and getMaxFileAmount(int)
        // turns index 3 into 16 * 1024.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_maxfileamount), null), 3);
    }

    public static void clearMaxFileAmountValue(Context context) {
        // Removing the key, rather than writing a value, lets the next read fall back to the
        // default in getMaxFileAmountValue.
        getDefaultSharedPreferences(context).edit().remove(context.getString(R.string.preference_maxfileamount)).commit();
    }

    public static void setMaxFileAmountValue(Context context, int value) {
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_maxfileamount), String.valueOf(value)).commit();
    }

    public static long getMaxFileAmount(Context context) {
        return getMaxFileAmount(getMaxFileAmountValue(context));
    }

    public static void setVideoExtIndex(Context context, int value) {
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_videoext), String.valueOf(value)).commit();
    }

    public static int getVideoExtIndex(Context context) {
        // 2 is passed to UaTools.getValue for this index.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_videoext), null), 2);
    }

    public static int getVideoExt(Context context) {
        // Indices 0, 1 and 2 pass through unchanged. Every other index, negative or larger,
        // becomes 3.
        switch (getVideoExtIndex(context)) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        return 3;
    }

    public static int getVideoQuality(Context context) {
        // Returns a CamcorderProfile quality number, not a list position. 1 is passed to
        // UaTools.getValue, the same value getDefaultVideoQuality falls back to.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_quality), null), 1);
    }

    public static String getVideoQualityString(Context context) {
        // Decimal string form, the shape getDefaultVideoQuality expects as input.
        return Integer.toString(getVideoQuality(context));
    }

    public static boolean isUseBackgroundRecord(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_use_backgroundrecord), true);
    }

    public static boolean isUseNightMode(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_use_nightmode), false);
    }

    public static void setVideoQuality(Context context, int value) {
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_quality), String.valueOf(value)).commit();
    }

    public static String getAccidentTelNo(Context context) {
        // Falls back to the emergency_number string resource when no number is saved.
        return getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_telno), AndroidUtil.getString(context, R.string.emergency_number));
    }

    // Display text for the recording time after an accident.
    public static String getAccidentRecordTimeStr(Context context, int value) {
        // Indices mirror getAccidentRecordTime. The digits are prepended to a unit string chosen
        // by count: time_minute for one minute, time_minutes for more, and time_hour for index 11.
        // Example: index 4 gives "3" followed by time_minutes. Any other index gives the same text
        // as index 3, which matches the 60-second fallback there.
        String char1 = "";
        switch (value) {
            case 0:
                char1 = AndroidUtil.getString(context, R.string.time_seconds);
                return "5" + char1;
            case 1:
                char1 = AndroidUtil.getString(context, R.string.time_seconds);
                return "10" + char1;
            case 2:
                char1 = AndroidUtil.getString(context, R.string.time_seconds);
                return "30" + char1;
            case 3:
                char1 = AndroidUtil.getString(context, R.string.time_minute);
                return "1" + char1;
            case 4:
                char1 = AndroidUtil.getString(context, R.string.time_minutes);
                return "3" + char1;
            case 5:
                char1 = AndroidUtil.getString(context, R.string.time_minutes);
                return "5" + char1;
            case 6:
                char1 = AndroidUtil.getString(context, R.string.time_minutes);
                return "10" + char1;
            case 7:
                char1 = AndroidUtil.getString(context, R.string.time_minutes);
                return "20" + char1;
            case 8:
                char1 = AndroidUtil.getString(context, R.string.time_minutes);
                return "30" + char1;
            case 9:
                char1 = AndroidUtil.getString(context, R.string.time_minutes);
                return "40" + char1;
            case 10:
                char1 = AndroidUtil.getString(context, R.string.time_minutes);
                return "50" + char1;
            case 11:
                char1 = AndroidUtil.getString(context, R.string.time_hour);
                return "1" + char1;
            default:
                char1 = AndroidUtil.getString(context, R.string.time_minute);
                return "1" + char1;

        }
    }

    public static int getGpsMethod(Context context) {
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_gps_method), null), 0);
    }

    public static int getPowerStopSeconds(Context context) {
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_power_stop_seconds), null), 4);
    }

    public static int getBatteryStopSeconds(Context context) {
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_battery_stop_seconds), null), 5);
    }

    public static int getBatteryMinLevel(Context context) {
        // 2 is passed to UaTools.getValue; getBatteryMinLevelValue maps index 2 to 5.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_set_battery_min_level), null), 2);
    }

    public static void setSnapshotInterval(Context context, int value) {
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_snapshot_interval), String.valueOf(value)).commit();
    }


    public static int getSnapshotInterval(Context context) {
        // 1 is passed to UaTools.getValue; getSnapshotIntervalValue maps index 1 to 10 seconds.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_snapshot_interval), null), 1);
    }

    public static void setSnapshotResolution(Context context, int value) {
        getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_snapshot_resolution), String.valueOf(value)).commit();
    }

    public static int getSnapshotResolution(Context context) {
        // 3 is passed to UaTools.getValue; getSnapshotResolutionValue maps index 3 to 1280x720.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_snapshot_resolution), null), 3);
    }


    public static int getCameraFrontFacing(Context context) {
        // Stored as an int, unlike the other camera choices here, which are strings. This key must
        // be written only through setCameraFrontFacing or setInt, or getInt throws
        // ClassCastException.
        return getDefaultSharedPreferences(context).getInt(context.getString(R.string.preference_camera_facing_back), 0);
    }

    public static void setCameraFrontFacing(Context context, int value) {
        getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.preference_camera_facing_back), value).commit();
    }

    // Recording time after an accident in seconds.
    public static long getAccidentRecordTime(int value) {
        // Index 3 and any index outside 0 to 11 both give 60. Example: index 7 gives 20 * 60 =
        // 1200. The L suffix makes each product a long.
        switch (value) {
            case 0:
                return 5L;
            case 1:
                return 10L;
            case 2:
                return 30L;
            case 3:
                return 60L;
            case 4:
                return 3 * 60L;
            case 5:
                return 5 * 60L;
            case 6:
                return 10 * 60L;
            case 7:
                return 20 * 60L;
            case 8:
                return 30 * 60L;
            case 9:
                return 40 * 60L;
            case 10:
                return 50 * 60L;
            case 11:
                return 60 * 60L;
        }
        return 60L;
    }

    // GPS update distance in meters.
    public static int getGpsDistance(int value) {
        // Indices 0 to 9 give one more than the index; 10, 11 and 12 then jump to 20, 50 and 100.
        // Any other index gives 0.
        switch (value) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
                return 9;
            case 9:
                return 10;
            case 10:
                return 20;
            case 11:
                return 50;
            case 12:
                return 100;
        }
        return 0;
    }

    // GPS update interval in seconds.
    public static int getGpsInterval(int value) {
        // Indices 0 to 9 give one more than the index, 10 gives 30 and 11 gives 60; any other
        // index gives 0. Example: index 4 gives 5.
        switch (value) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
                return 9;
            case 9:
                return 10;
            case 10:
                return 30;
            case 11:
                return 60;
        }
        return 0;
    }

    public static long getMaxFileAmount(int value) {
        // Returns a count times 1024 as a long. Index 0 is 1 * 1024, index 1 jumps to 4 * 1024,
        // and from there each index doubles, up to 4096 * 1024 = 4194304 for index 11. Any other
        // index gives 16 * 1024 = 16384, the same as index 3.
        switch (value) {
            case 0:
                return 1 * 1024L;
            case 1:
                return 4 * 1024L;
            case 2:
                return 8 * 1024L;
            case 3:
                return 16 * 1024L;
            case 4:
                return 32 * 1024L;
            case 5:
                return 64 * 1024L;
            case 6:
                return 128 * 1024L;
            case 7:
                return 256 * 1024L;
            case 8:
                return 512 * 1024L;
            case 9:
                return 1024 * 1024L;
            case 10:
                return 2048 * 1024L;
            case 11:
                return 4096 * 1024L;
        }
        return 16 * 1024L;
    }

    public static List<String> getVideoSizeArray(Context context) {
        // Converts the parsed size list to strings through VideoSize.getString. Returns null, not
        // an empty list, when no sizes have been saved.
        List<VideoSize> videoSizeList = getVideoSizeList(context);
        List<String> videoSizeArray = null;
        if (videoSizeList != null) {
            videoSizeArray = new ArrayList<String>();
            for (VideoSize videoSize : videoSizeList) {
                videoSizeArray.add(videoSize.getString());
            }
        }
        return videoSizeArray;
    }

    // Recording interval in seconds.
    public static int getRecordInterval(int value) {
        // Index 1, the stored default, gives 300. Index 2 and any index outside 0 to 9 give 600.
        // Example: index 8 gives 120 * 60 = 7200.
        switch (value) {
            case 0:
                return 1 * 60;
            case 1:
                return 5 * 60;
            case 2:
                return 10 * 60;
            case 3:
                return 20 * 60;
            case 4:
                return 30 * 60;
            case 5:
                return 40 * 60;
            case 6:
                return 50 * 60;
            case 7:
                return 60 * 60;
            case 8:
                return 120 * 60;
            case 9:
                return 180 * 60;
        }
        return 10 * 60;
    }

    public static void setVodPublicIndex(Context context, int value) {
        // Stored as a decimal string through setString, so getVodPublicIndex can parse it back.
        setString(context, context.getString(R.string.preference_youtube_vod_is_public), Integer.toString(value));
    }

    public static int getVodPublicIndex(Context context) {
        // 1 is passed to UaTools.getValue for this index.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_youtube_vod_is_public), null), 1);
    }

    public static String getVodPublicValue(Context context) {
        // select_youtube_public and select_youtube_public_status are indexed by the same position.
        // Both arrays must list entries in the same order and be long enough for every stored
        // index.
        return AndroidUtil.getStringArray(context, R.array.select_youtube_public)[getVodPublicIndex(context)];
    }

    public static String getVodPublicStatus(Context context) {
        return AndroidUtil.getStringArray(context, R.array.select_youtube_public_status)[getVodPublicIndex(context)];
    }

    public static boolean isYoutubeIsPublic(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_youtube_is_public), false);
    }

    public static void setRunUploader(Context context, int value) {
        // Stored as a decimal string through setString, so getRunUploader can parse it back.
        setString(context, context.getString(R.string.preference_youtube_is_always_upload), Integer.toString(value));
    }

    public static int getRunUploader(Context context) {
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_youtube_is_always_upload), null), 0);
    }

    public static String getRunUploaderValue(Context context) {
        // The stored index selects an entry of select_youtube_when_run and must be within that
        // array's bounds.
        return AndroidUtil.getStringArray(context, R.array.select_youtube_when_run)[getRunUploader(context)];
    }

    public static boolean isYoutubeAutoUpload(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_youtube_auto_upload), false);
    }

    public static boolean isYoutubeIsUse3G(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_youtube_network), false);
    }

    public static boolean isYoutubeUploadSubtitles(Context context) {
        // This key comes from a prefkey_ resource rather than a preference_ one, and it reads true
        // while unset.
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefkey_youtube_upload_caption), true);
    }

    public static boolean isDeleteFileAfterUpload(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_youtube_is_delete_file), false);
    }

    public static boolean isUseMotionBackgroundMode(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_change_background_use_motion), false);
    }

    // JPEG quality for the selected snapshot quality.
    public static int getSnapshotQualityValue(Context context) {
        // The default index 1 gives 90. Index 4 gives 35, and any index outside 0 to 4 gives 20.
        switch (getSnapshotQuality(context)) {
            case 0:
                return 100;
            case 1:
                return 90;
            case 2:
                return 75;
            case 3:
                return 50;
            case 4:
                return 35;
        }
        return 20;
    }

    public static String getSnapshotQualityStrValue(Context context) {
        // Groups the five indices into three labels: 0 is "superfine", 1 and 2 are "fine", 3 and 4
        // are "normal". An index outside 0 to 4 gives "fine" here, while getSnapshotQualityValue
        // gives 20 for it.
        switch (getSnapshotQuality(context)) {
            case 0:
                return "superfine";
            case 1:
                return "fine";
            case 2:
                return "fine";
            case 3:
                return "normal";
            case 4:
                return "normal";
        }
        return "fine";
    }


    public static int getSnapshotQuality(Context context) {
        // 1 is passed to UaTools.getValue. Both snapshot quality mappers read this index.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_snapshot_quality), null), 1);
    }

    public static int getAudioQuality(Context context) {
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_audio_quality), null), 0);
    }

    // Encoding bitrate in bits per second.
    public static int getVideoEncordingBitrateValue(Context context) {
        // The stored default index 5 gives 8000000, and any index outside 0 to 10 also gives
        // 8000000. Example: index 2 gives 3000000.
        switch (getVideoEncordingBitrate(context)) {
            case 0:
                return 1000000;
            case 1:
                return 2000000;
            case 2:
                return 3000000;
            case 3:
                return 4000000;
            case 4:
                return 5000000;
            case 5:
                return 8000000;
            case 6:
                return 10000000;
            case 7:
                return 13000000;
            case 8:
                return 15000000;
            case 9:
                return 17000000;
            case 10:
                return 20000000;
        }
        return 8000000;
    }

    public static int getVideoEncordingBitrate(Context context) {
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_video_bitrate), null), 5);
    }

    public static VideoSize getVideoSize(Context context) {
        // A fixed-size choice, separate from the device-reported list in getVideoSizeList. The
        // default index 2 and any index outside 0 to 5 give 640x480.
        switch (getVideoSizeIndex(context)) {
            case 0:
                return new VideoSize(176, 144);
            case 1:
                return new VideoSize(352, 288);
            case 2:
                return new VideoSize(640, 480);
            case 3:
                return new VideoSize(720, 480);
            case 4:
                return new VideoSize(1280, 720);
            case 5:
                return new VideoSize(1920, 1080);
        }
        return new VideoSize(640, 480);
    }

    public static int getVideoSizeIndex(Context context) {
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_videosize), null), 2);
    }

    public static String getVideoSizeValue(Context context) {
        // The stored index selects an entry of select_videosize and must be within that array's
        // bounds.
        return AndroidUtil.getStringArray(context, R.array.select_videosize)[getVideoSizeIndex(context)];
    }

    public static void setVideoSizeValues(Context context, String values) {
        // Stores the comma-separated size list that getVideoSizeList parses on every read.
        setString(context, context.getString(R.string.preference_video_size_values), values);
    }

    public static String getVideoSizeValues(Context context) {
        return getString(context, context.getString(R.string.preference_video_size_values), null);
    }

    public static void setSupportedVideoSize(Context context, boolean value) {
        // isSupportedVideoSize reads false until this stores a value.
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_issupported_videosize), value).commit();
    }

    public static boolean isSupportedVideoSize(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_issupported_videosize), false);
    }

    public static void setSelectedVideoSizeValue(Context context, String values) {
        // Stores one size string; getSelectedVideoSizeIndex and getSelectedVideoSize pass it to
        // VideoSize(String) on each call.
        setString(context, context.getString(R.string.preference_selectedvideo_size_value), values);
    }

    public static String getSelectedVideoSizeValue(Context context) {
        return getString(context, context.getString(R.string.preference_selectedvideo_size_value), null);
    }

    // Parses the stored comma separated list of supported sizes.
    public static List<VideoSize> getVideoSizeList(Context context) {
        // Returns null when no list has been stored. The whole string is lowercased and trimmed at
        // both ends before splitting on commas, but pieces are not trimmed one by one, so spaces
        // after commas reach VideoSize(String) unchanged. String.split always returns at least one
        // element, so any stored string, even an empty one, yields a list of at least one entry.
        String videoSize = getVideoSizeValues(context);
        List<VideoSize> videoSizeList = null;
        if (videoSize != null) {
            String[] array = videoSize.toLowerCase().trim().split(",");
            if (array != null && array.length > 0) {
                videoSizeList = new ArrayList<VideoSize>();
                VideoSize videoSizeDTO;
                for (String string : array) {
                    videoSizeDTO = new VideoSize(string);
                    videoSizeList.add(videoSizeDTO);
                    logger.i("resolution-->" + videoSizeDTO.getString());
                }
            }
        }
        return videoSizeList;
    }

    public static int getSelectedVideoSizeIndex(Context context) {
        // Finds the position of the saved selection in the parsed list with VideoSize.compare and
        // returns the first match. When nothing matches, or no list is stored, the result is 0,
        // the first entry.
        VideoSize selectedVideoSize = new VideoSize(getSelectedVideoSizeValue(context));
        List<VideoSize> videoSizeList = getVideoSizeList(context);
        if (videoSizeList != null) {
            for (int i = 0; i < videoSizeList.size(); ++i) {
                if (videoSizeList.get(i).compare(selectedVideoSize)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static VideoSize getSelectedVideoSize(Context context) {
        // Parses the saved string on every call; nothing is cached.
        return new VideoSize(getSelectedVideoSizeValue(context));
    }

    public static List<Integer> getFrameRateArray(Context context) {
        // Returns the parsed list directly, so it is null when no frame rates have been stored.
        List<Integer> videoFPSArray = getFrameRateList(context);
        return videoFPSArray;
    }

    public static int getSelectedFrameRateIndex(Context context) {
        // The selected rate is compared with each list element after unboxing. The first equal
        // entry's position is returned, otherwise 0. Example: selection 30 with stored "15,24,30"
        // gives 2.
        int videoFPS = getSelectedFrameRate(context);
        List<Integer> videoFPSList = getFrameRateList(context);
        if (videoFPSList != null) {
            for (int i = 0; i < videoFPSList.size(); ++i) {
                if (videoFPS == videoFPSList.get(i)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static void setFrameRateValues(Context context, String values) {
        // Stores the comma-separated frame-rate list that getFrameRateList parses.
        setString(context, context.getString(R.string.preference_framerate_values), values);
    }

    public static String getFrameRateValues(Context context) {
        return getString(context, context.getString(R.string.preference_framerate_values), null);
    }

    public static void setSupportedFrameRate(Context context, boolean value) {
        getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_issupported_framerate), value).commit();
    }

    public static boolean isSupportedFrameRate(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_issupported_framerate), false);
    }

    public static void setSelectedFrameRateValue(Context context, String values) {
        // Kept as a string although the rate is numeric; getSelectedFrameRate parses it.
        setString(context, context.getString(R.string.preference_framerate), values);
    }

    public static String getSelectedFrameRateValue(Context context) {
        return getString(context, context.getString(R.string.preference_framerate), null);
    }

    public static int getSelectedFrameRate(Context context) {
        // The saved string is passed to UaTools.getValue together with 30.
        return UaTools.getValue(getSelectedFrameRateValue(context), 30);
    }

    // Parses the stored comma separated list of supported frame rates.
    public static List<Integer> getFrameRateList(Context context) {
        // Returns null when nothing is stored. Each piece goes to Integer.valueOf, which throws
        // NumberFormatException on anything but an optional sign and digits. The stored string
        // must therefore be numbers joined by commas, with no spaces or empty pieces. Example:
        // "15,30" gives [15, 30], but "15, 30" throws on " 30".
        String videoFPS = getFrameRateValues(context);
        List<Integer> videoFPSList = null;
        if (videoFPS != null) {
            String[] array = videoFPS.toLowerCase().trim().split(",");
            if (array != null && array.length > 0) {
                videoFPSList = new ArrayList<Integer>();
                int fixedSize;
                for (String fps : array) {
                    fixedSize = Integer.valueOf(fps).intValue();
                    videoFPSList.add(fixedSize);
                    logger.i("frameRate-->" + fixedSize);
                }
            }
        }
        return videoFPSList;
    }

    /**
     * 스크린 회전 모드
     */
    public static int getScreenOrientation(Context context) {
        // Stored as a decimal string, with 0 passed to UaTools.getValue. isPortraitMode treats 1
        // and 3 as portrait.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context
                        .getString(R.string.preference_screen_orientation_value),
                null), 0);
    }

    public static void setScreenOrientation(Context context, int value) {
        getDefaultSharedPreferences(context).edit()
                .putString(
                        context.getString(R.string.preference_screen_orientation_value),
                        String.valueOf(value)).commit();
    }

    public static boolean isPortraitMode(Context context) {
        // Only 1 and 3 count as portrait. 0, 2 and any other value, including the default 0, are
        // treated as not portrait.
        int value = getScreenOrientation(context);
        if (value == 1 || value == 3) {
            return true;
        }
        return false;
    }

    public static int getScreenTheme(Context context) {
        // Stored as a decimal string written by setScreenTheme, with 0 passed to UaTools.getValue.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context
                        .getString(R.string.preference_screen_theme),
                null), 0);
    }

    public static void setScreenTheme(Context context, int theme) {
        getDefaultSharedPreferences(context).edit()
                .putString(
                        context.getString(R.string.preference_screen_theme),
                        String.valueOf(theme)).commit();
    }

    public static int getSnapshotMode(Context context) {
        // Stored as a decimal string written by setSnapshotMode, with 0 passed to
        // UaTools.getValue.
        return UaTools.getValue(getDefaultSharedPreferences(context).getString(context
                        .getString(R.string.preference_snap_shot_mode),
                null), 0);
    }

    public static void setSnapshotMode(Context context, int value) {
        getDefaultSharedPreferences(context).edit()
                .putString(
                        context.getString(R.string.preference_snap_shot_mode),
                        String.valueOf(value)).commit();
    }
}
