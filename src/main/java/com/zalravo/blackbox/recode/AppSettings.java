/*
 * Static accessors over the app's default SharedPreferences that turn stored switches, list
 * choices and free text into the values the recorder works with. Most list settings are stored as
 * decimal strings and read back through ValueUtils.parseInt with a fallback of their own.
 * Conversion tables then map those indexes to seconds, bytes, bits per second, picture sizes or
 * localized labels. Keys come mostly from string resources, plus four literal keys declared near
 * the end. Several getters are aliases that read another setting under a different name, so two
 * names can share one stored value, and each write ends in a blocking commit().
 */
package com.zalravo.blackbox.recode;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.preference.PreferenceManager;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.CameraManager;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.vo.media.VideoSize;
import com.zalravo.blackbox.vo.type.SubtitleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Storage types: list choices are written as strings, switches as booleans, and the camera id and
 * countdown value as ints. SharedPreferences throws ClassCastException when a key is read with a
 * getter of another type, so each key must keep one type across every reader and writer below.
 */
public class AppSettings {
    /**
     * Used by parseResolutions and parseFrameRates, which log one info line for each entry they
     * parse.
     */
    private static final Logger logger = new Logger(AppSettings.class);

    public static int getExposureIndex(Context context) {
        // The stored text is parsed with 0 as the fallback handed to ValueUtils.parseInt. Most
        // index getters below follow the same pattern, each with its own fallback.
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755356), null), 0);
    }

    public static boolean isMobileUploadEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755358), false);
    }

    public static boolean isWideAngleEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755359), false);
    }

    public static void setCameraId(Context context, int id) {
        // Written with putInt, so this key must always be read with getInt, as getDefaultCameraId
        // does. setDefaultCameraSelected is the only method here that removes it.
        getSharedPreferences(context).edit().putInt(context.getString(2131755368), id).commit();
    }

    public static boolean isSpeedVisible(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755380), false);
    }

    public static void setSpeedVisible(Context context, boolean visible) {
        // isShowSpeed and setShowSpeed use a different key, so these two speed switches are stored
        // apart and can disagree.
        getSharedPreferences(context).edit().putBoolean(context.getString(2131755380), visible).commit();
    }

    // Without a stored value, the index of the device language in the language array is used
    public static int getLanguageIndex(Context context) {
        String value = getLanguageValue(context);
        if (value == null) {
            String[] languages = context.getResources().getStringArray(2130903058);
            Locale locale = Locale.getDefault();
            // Each array entry is compared with Locale.getLanguage() of the default locale. For
            // example, if entry 2 equals the device's language code, 2 is returned, and nothing is
            // saved.
            for (int i = 0; i < languages.length; i++) {
                if (locale.getLanguage().equals(languages[i])) {
                    return i;
                }
            }
            // No entry matched, so 5 is returned. This is the same value passed as the parse
            // fallback for a stored value.
            return 5;
        }
        return ValueUtils.parseInt(value, 5);
    }

    public static String getLanguageValue(Context context) {
        return getSharedPreferences(context).getString(context.getString(2131755400), null);
    }

    public static void setLanguageIndex(Context context, int index) {
        // The index is stored as decimal text under the key getLanguageValue reads, so once a
        // value is set, getLanguageIndex no longer searches the locale.
        getSharedPreferences(context).edit().putString(context.getString(2131755400), String.valueOf(index)).commit();
    }

    public static int getChannelCount(Context context) {
        int index = AppSettings.getEncoderIndex(context);

        // Encoder indexes 0, 1 and 2 pass through unchanged, and any other value, including a
        // negative one, yields 3. With nothing stored, the encoder fallback of 2 gives 2.
        if (index == 0) {
            return 0;
        } else if (index == 1) {
            return 1;
        } else if (index == 2) {
            return 2;
        } else {
            return 3;
        }
    }

    public static int getAudioChannelIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755397), null), 1);
    }

    public static int getStabilizerIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755431), null), 5);
    }

    public static int getSensitivityIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755408), null), 1);
    }

    public static int getSensitivityLevel(Context context) {
        // Shifts the zero-based index by one, so the fallback index 1 gives level 2.
        return getSensitivityIndex(context) + 1;
    }

    public static boolean isPhotoEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755390), true);
    }

    public static boolean isAutoPlayEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755425), true);
    }

    public static String getBitrateLabel(Context context) {
        int index = getBitrateIndex(context);
        String[] labels = AppUtils.getLocalizedStringArray(context, 2130903087);
        // The stored index must lie inside the label array, or ArrayIndexOutOfBoundsException is
        // thrown. With the fallback index 8, the array needs at least nine labels.
        return labels[index];
    }

    public static boolean setSoundRecordEnabled(Context context, boolean enabled) {
        // Unlike most setters here, this one returns commit()'s result, which is true once the new
        // value has reached storage.
        return getSharedPreferences(context).edit().putBoolean(context.getString(2131755406), enabled).commit();
    }

    public static boolean isSoundRecordEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755406), true);
    }

    public static String getLogFileName(Context context) {
        return getSharedPreferences(context).getString(context.getString(2131755375), null);
    }

    public static int getDefaultCameraId(Context context) {
        // The camera manager's default is fetched on every call, even when an id is stored. It
        // only serves as the getInt fallback for an absent key.
        int defaultCameraId = CameraManager.getInstance().getDefaultCameraId();
        return getSharedPreferences(context).getInt(context.getString(2131755368), defaultCameraId);
    }

    public static boolean isEmergencyEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755377), false);
    }

    public static void setLogFileName(Context context, String logFilename) {
        getSharedPreferences(context).edit().putString(context.getString(2131755375), logFilename).commit();
    }

    static public boolean isBackgroundEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755355), true);
    }

    static public boolean isBackgroundRecording(Context context) {
        int mode = AppSettings.getRecordModeIndex(context);
        // Record-mode indexes 1 and 3 count as background recording. Index 0, the fallback, and
        // every other index do not.
        return mode == 1 || mode == 3;
    }

    public static int getRecordModeIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755398), null), 0);
    }

    public static void setRecordModeIndex(Context context, int index) {
        getSharedPreferences(context).edit().putString(context.getString(2131755398), String.valueOf(index)).commit();
    }

    public static boolean isDateStampEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755402), true);
    }

    public static boolean isAudioMuted(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755392), false);
    }

    public static int getMaxFileCount(Context context) {
        // The stored file count is text like the list indexes, with 5 as the parse fallback.
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755360), null), 5);
    }

    public static void setSegmentIndex(Context context, int index) {
        getSharedPreferences(context).edit().putString(context.getString(2131755393), String.valueOf(index)).commit();
    }

    public static int getCameraIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755399), null), 0);
    }

    public static void setCameraIndex(Context context, int index) {
        getSharedPreferences(context).edit().putString(context.getString(2131755399), String.valueOf(index)).commit();
    }

    public static boolean isLocationStampEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755422), false);
    }

    public static int getResolutionIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755410), null), 3);
    }

    public static void setResolutionIndex(Context context, int index) {
        // getPictureSize turns this index into a concrete width and height.
        getSharedPreferences(context).edit().putString(context.getString(2131755410), String.valueOf(index)).commit();
    }

    public static boolean isDeleteAfterUploadEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755386), false);
    }

    public static void setSensitivity(Context context, int level) {
        // The value is stored under the key getSensitivityIndex reads, so getSensitivityLevel
        // returns it plus one and getShockSensitivity maps it to a threshold.
        getSharedPreferences(context).edit().putString(context.getString(2131755408), String.valueOf(level)).commit();
    }

    public static boolean isShowSpeed(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755432), false);
    }

    public static boolean isCaptionUploadEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755423), true);
    }

    public static boolean isMirrorEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755405), false);
    }

    public static int getVideoSizeIndex(Context context) {
        // The stored size string may be null; a VideoSize is built from it either way before the
        // search.
        String videoSize = getVideoSizeValue(context);
        VideoSize vs = new VideoSize(videoSize);
        // Stays 0 when no resolution list is stored or nothing matches, which looks the same to
        // callers as a match on the first entry.
        int index = 0;
        List<VideoSize> videoSizeList = AppSettings.parseResolutions(context);
        if (videoSizeList != null) {
            for (int i = 0; i < videoSizeList.size(); i++) {
                VideoSize frame = videoSizeList.get(i);
                // The first entry for which VideoSize.compare returns true wins, so duplicates
                // later in the list are never chosen.
                if (frame.compare(vs)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }


    public static VideoSize getVideoSize(Context context) {
        return new VideoSize(getVideoSizeValue(context));
    }

    public static boolean isBackupEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755424), false);
    }

    public static void setBackupEnabled(Context context, boolean enabled) {
        getSharedPreferences(context).edit().putBoolean(context.getString(2131755424), enabled).commit();
    }

    public static int getMaxDurationMinutes(Context context) {
        // Parses the string held under getTextOverlay's key as an integer, with 30 as the fallback
        // handed to ValueUtils.parseInt.
        return ValueUtils.parseInt(getTextOverlay(context), 30);
    }

    public static void setFrameRateList(Context context, String frameText) {
        // The text is stored as given. parseFrameRates later splits it on commas, so it must be
        // integers separated by bare commas.
        AppSettings.putPreference(context, context.getString(2131755379), frameText);
    }

    public static String getLoopDurationText(Context context) {
        // Reads the same key with the same fallback 3 as getLoopIndex, so this text and
        // getLoopDurationSeconds describe the same choice.
        int index = ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755394), null), 3);
        return AppSettings.formatDurationText(context, index);
    }

    public static String getStorageDirectory(Context context) {
        // The localized directory name serves only as the fallback when no directory has been
        // stored.
        return getSharedPreferences(context).getString(context.getString(2131755415), AppUtils.getLocalizedString(context, 2131755123));
    }

    public static String getStabilizerLabel(Context context) {
        int index = getStabilizerIndex(context);
        String[] labels = AppUtils.getLocalizedStringArray(context, 2130903106);
        // The stored index must lie inside the label array; the fallback index 5 needs at least
        // six labels.
        return labels[index];
    }

    public static int getRotationIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755381), null), 0);
    }

    public static void setOrientationIndex(Context context, int orientationIndex) {
        // Integer.toString produces the same decimal text as String.valueOf, so the value
        // round-trips through getOrientationIndex, whose fallback is 1.
        getSharedPreferences(context).edit().putString(context.getString(2131755411), Integer.toString(orientationIndex)).commit();
    }

    public static int getOrientationIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755411), null), 1);
    }

    public static boolean isShowSeconds(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755436), false);
    }

    public static String getSubtitleFile(Context context) {
        return getSharedPreferences(context).getString(context.getString(2131755361), null);
    }

    public static void setSubtitleType(Context context, SubtitleType type) {
        // Stores the enum ordinal as text. Reordering SubtitleType's constants would change what
        // already stored values mean; getSubtitleTypeIndex reads the value back with the SRT
        // ordinal as fallback.
        getSharedPreferences(context).edit().putString(context.getString(2131755374), "" + type.ordinal()).commit();
    }

    public static void setSubtitleFile(Context context, String filePath) {
        getSharedPreferences(context).edit().putString(context.getString(2131755361), filePath).commit();
    }

    public static int getSegmentIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755393), null), 1);
    }

    public static int getSegmentSeconds(Context context) {
        // The fallback segment index 1 becomes 300 seconds through toSegmentSeconds.
        int index = AppSettings.getSegmentIndex(context);
        return AppSettings.toSegmentSeconds(index);
    }

    public static long getLoopDurationSeconds(Context context) {
        // With nothing stored, the loop index falls back to 3, which toLoopDurationSeconds turns
        // into 60 seconds.
        return toLoopDurationSeconds(getLoopIndex(context));
    }

    public static int getLoopIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755394), null), 3);
    }

    public static int getOverlayColorIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755416), null), 0);
    }

    public static String getSavePath(Context context) {
        String path = AppSettings.getSavePathSetting(context);

        // The constant is the receiver of equals, so a null setting fails the test and null is
        // returned. Only the exact marker text hands the lookup to PreferenceStore.
        if (AppSettings.PATH_MENUAL.equals(path)) {
            return PreferenceStore.getManualSaveFilePath(context);
        }

        return path;
    }

    public static int getSubtitleTypeIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755374), null), SubtitleType.SRT.ordinal());
    }

    public static String getTextOverlay(Context context) {
        // Plain string read with no parsing; getMaxDurationMinutes parses this same value as a
        // number.
        return AppSettings.getPreference(context, context.getString(2131755378), null);
    }

    public static void setTextOverlay(Context context, String text) {
        AppSettings.putPreference(context, context.getString(2131755378), text);
    }

    public static boolean isDigitalImageStabilizationEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755372), false);
    }

    public static int getFrameRateIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755407), null), 0);
    }

    public static boolean isNightModeEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755421), false);
    }

    public static String getResolutionListValue(Context context) {
        // Holds the comma-separated text that parseResolutions splits into VideoSize entries;
        // setResolutionListValue replaces the whole text at once.
        return AppSettings.getPreference(context, context.getString(2131755429), null);
    }

    public static void setResolutionListValue(Context context, String resolutionText) {
        AppSettings.putPreference(context, context.getString(2131755429), resolutionText);
    }

    public static boolean isAutoRecordEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755433), false);
    }

    public static int getStampFormatIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755412), null), 1);
    }

    public static void setRecordGpsUse(Context context, boolean visible) {
        // Writes the key that isLocationStampEnabled, and through it isGpsEnabled, read.
        getSharedPreferences(context).edit().putBoolean(context.getString(2131755422), visible).commit();
    }

    public static boolean isVoiceRecordEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755437), false);
    }

    public static boolean isAutoPowerOn(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755438), false);
    }

    public static String getVideoSizeValue(Context context) {
        // Raw size string. getVideoSize and getVideoSizeIndex build a VideoSize from it even when
        // it is null.
        return AppSettings.getPreference(context, context.getString(2131755401), null);
    }

    public static int getStampPositionIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755439), null), 1);
    }

    public static void setStampPositionIndex(Context context, int index) {
        // Stored as decimal text through putPreference, which matches the string that
        // getStampPositionIndex parses with fallback 1.
        AppSettings.putPreference(context, context.getString(2131755439), Integer.toString(index));
    }

    public static String getStampPositionLabel(Context context) {
        int index = getStampPositionIndex(context);
        // The label getter and getStampPositionName index two different arrays with the same
        // position, so both arrays need an entry for every stored position.
        String[] values = AppUtils.getLocalizedStringArray(context, 2130903109);
        return values[index];
    }

    public static String getStampPositionName(Context context) {
        int index = getStampPositionIndex(context);
        String[] values = AppUtils.getLocalizedStringArray(context, 2130903108);
        return values[index];
    }

    public static int getDelayIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755403), null), 2);
    }

    public static int getDelayMillis(Context context) {
        // Index 2, which is the fallback, and any index without a case give 5000 ms. For example,
        // index 3 gives 6000 ms and index 7 gives 5000 ms.
        switch (getDelayIndex(context)) {
            case 0:
                return 2500;
            case 1:
                return 4000;
            case 3:
                return 6000;
            case 4:
                return 7000;
            default:
                return 5000;
        }
    }

    public static int getFocusIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755371), null), 0);
    }

    public static boolean isPreviewEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755426), true);
    }

    public static String getStampFormatLabel(Context context) {
        int index = getStampFormatIndex(context);
        String[] values = AppUtils.getLocalizedStringArray(context, 2130903084);
        return values[index];
    }

    public static int getOverlayScaleIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755435), null), 0);
    }

    public static void setDeleteAfterUploadEnabled(Context context, boolean enabled) {
        getSharedPreferences(context).edit().putBoolean(context.getString(2131755386), enabled).commit();
    }

    // id is a CamcorderProfile quality id
    public static String getProfileLabel(Context context, int id) {
        final String[] values = context.getResources().getStringArray(2130903063);

        // Each known id picks a fixed position in the label array, in the same order that
        // getSupportedProfileLabels and getSupportedProfileIds build their lists. For example, id
        // 1 takes position 0 and id 0 takes position 1.
        if (id == 1) {
            return values[0];
        } else if (id == 0) {
            return values[1];
        } else if (id == 10) {
            return values[2];
        } else if (id == 8) {
            return values[3];
        } else if (id == 11) {
            return values[4];
        } else if (id == 12) {
            return values[5];
        } else if (id == 6) {
            return values[6];
        } else if (id == 5) {
            return values[7];
        } else if (id == 4) {
            return values[8];
        } else if (id == 3) {
            return values[9];
        } else if (id == 7) {
            return values[10];
        } else if (id == 2) {
            return values[11];
        }

        // Any other id, including 1000, lands on the last position, 12, so the label array needs
        // at least thirteen entries.
        return values[12];
    }

    public static boolean isCaptureEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755441), true);
    }

    public static boolean isRotationEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755384), false);
    }

    public static void setVideoSizeValue(Context context, String videoSize) {
        AppSettings.putPreference(context, context.getString(2131755401), videoSize);
    }

    public static int getCodecIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755427), null), 6);
    }

    public static int getEncoderIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755430), null), 2);
    }

    public static void setShowSpeed(Context context, boolean visible) {
        getSharedPreferences(context).edit().putBoolean(context.getString(2131755432), visible).commit();
    }

    public static int getSpeedIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755414), null), 1);
    }

    public static String getSpeedName(Context context) {
        int index = getSpeedIndex(context);
        String[] values = AppUtils.getLocalizedStringArray(context, 2130903092);
        return values[index];
    }

    public static void setCountdownSeconds(Context context, int seconds) {
        getSharedPreferences(context).edit().putInt(context.getString(2131755440), seconds).commit();
    }

    public static String getSpeedLabel(Context context) {
        int index = getOverlayScaleIndex(context);
        String[] values = AppUtils.getLocalizedStringArray(context, 2130903113);
        return values[index];
    }

    public static String getVideoQualityName(Context context) {
        int index = AppSettings.getSegmentIndex(context);
        String[] values = AppUtils.getLocalizedStringArray(context, 2130903064);
        return values[index];
    }

    public static List<String> getResolutionList(Context context) {
        List<String> list = null;
        // Each parsed VideoSize is turned back into its string form. The result is null, not an
        // empty list, when no resolution list is stored.
        List<VideoSize> videoSizeList = AppSettings.parseResolutions(context);
        if (videoSizeList != null) {
            list = new ArrayList<String>();
            for (VideoSize videoSize : videoSizeList) {
                list.add(videoSize.getString());
            }
        }
        return list;
    }

    // Ids are CamcorderProfile quality ids
    public static String[] getSupportedProfileLabels(Context context) {
        final String[] allValues = context.getResources().getStringArray(2130903063);
        final List<String> values = new ArrayList<>();
        // Positions 0 and 1 are added without a hasProfile check, and position 12 always closes
        // the list.
        values.add(allValues[0]);
        values.add(allValues[1]);

        // The hasProfile checks run in the same order as in getSupportedProfileIds, so the label
        // at each position of this result belongs to the id at the same position there. Changing
        // the order in one method without the other breaks that pairing.
        if (CamcorderProfile.hasProfile(10)) {
            values.add(allValues[2]);
        }

        if (CamcorderProfile.hasProfile(8)) {
            values.add(allValues[3]);
        }

        if (CamcorderProfile.hasProfile(11)) {
            values.add(allValues[4]);
        }

        if (CamcorderProfile.hasProfile(12)) {
            values.add(allValues[5]);
        }

        if (CamcorderProfile.hasProfile(6)) {
            values.add(allValues[6]);
        }

        if (CamcorderProfile.hasProfile(5)) {
            values.add(allValues[7]);
        }

        if (CamcorderProfile.hasProfile(4)) {
            values.add(allValues[8]);
        }

        if (CamcorderProfile.hasProfile(3)) {
            values.add(allValues[9]);
        }

        if (CamcorderProfile.hasProfile(7)) {
            values.add(allValues[10]);
        }

        if (CamcorderProfile.hasProfile(2)) {
            values.add(allValues[11]);
        }

        values.add(allValues[12]);

        // For example, on a device where only qualities 6 and 5 pass hasProfile, the result holds
        // five labels, taken from positions 0, 1, 6, 7 and 12.
        return values.toArray(new String[values.size()]);
    }

    public static long getBufferSize(Context context) {
        // With nothing stored, buffer index 8 becomes 512 KiB, or 524288 bytes, through
        // toBufferSizeBytes.
        return AppSettings.toBufferSizeBytes(getBufferIndex(context));
    }

    public static int getBufferIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755387), null), 8);
    }

    public static List<Integer> getFrameRateList(Context context) {
        return AppSettings.parseFrameRates(context);
    }

    // Ids are CamcorderProfile quality ids
    public static String[] getSupportedProfileIds() {
        List<String> values = new ArrayList<>();
        // For the same example device as in getSupportedProfileLabels, this returns the ids 1, 0,
        // 6, 5 and 1000, in that order.
        values.add(Integer.toString(1));
        values.add(Integer.toString(0));

        if (CamcorderProfile.hasProfile(10)) {
            values.add(Integer.toString(10));
        }

        if (CamcorderProfile.hasProfile(8)) {
            values.add(Integer.toString(8));
        }

        if (CamcorderProfile.hasProfile(11)) {
            values.add(Integer.toString(11));
        }

        if (CamcorderProfile.hasProfile(12)) {
            values.add(Integer.toString(12));
        }

        if (CamcorderProfile.hasProfile(6)) {
            values.add(Integer.toString(6));
        }

        if (CamcorderProfile.hasProfile(5)) {
            values.add(Integer.toString(5));
        }

        if (CamcorderProfile.hasProfile(4)) {
            values.add(Integer.toString(4));
        }

        if (CamcorderProfile.hasProfile(3)) {
            values.add(Integer.toString(3));
        }

        if (CamcorderProfile.hasProfile(7)) {
            values.add(Integer.toString(7));
        }

        if (CamcorderProfile.hasProfile(2)) {
            values.add(Integer.toString(2));
        }

        // 1000 is appended without a check. It matches the final label that
        // getSupportedProfileLabels appends and the fallback position in getProfileLabel.
        values.add(Integer.toString(1000));

        return values.toArray(new String[values.size()]);
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        // Generic string reader used by the free-text settings. SharedPreferences returns
        // defaultValue only when the key is absent.
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static List<VideoSize> parseResolutions(Context context) {
        String resolutionList = getPreference(context, context.getString(2131755429), null);
        // Nothing stored gives null rather than an empty list, and getVideoSizeIndex and
        // getResolutionList check for that.
        List<VideoSize> resolutions = null;
        if (resolutionList != null) {
            // The whole text is lower-cased and trimmed, then split on commas. Spaces next to
            // inner commas stay inside the tokens, and each token becomes one VideoSize, kept in
            // stored order.
            String [] tokens =	resolutionList.toLowerCase().trim().split(",");
            if (tokens != null && tokens.length > 0) {
                resolutions = new ArrayList<VideoSize>();
                for (String token : tokens) {
                    VideoSize frame = new VideoSize(token);
                    resolutions.add(frame);
                    logger.info("resolution-->" + frame.getString());
                }
            }
        }
        return resolutions;
    }

    public static List<Integer> parseFrameRates(Context context) {
        String frameRateList = getPreference(context, context.getString(2131755379), null);
        // Null when no frame-rate text is stored, as with parseResolutions.
        List<Integer> frameRates = null;

        if (frameRateList != null) {
            String [] tokens =	frameRateList.toLowerCase().trim().split(",");
            if (tokens != null && tokens.length > 0) {
                frameRates = new ArrayList<>();
                for (String token : tokens) {
                    // Integer.valueOf throws NumberFormatException for a token that is not a plain
                    // integer, such as " 25" from "30, 25", and the exception leaves this method.
                    // Text like "30,25,24" yields [30, 25, 24].
                    int frameRate = Integer.valueOf(token);
                    frameRates.add(frameRate);
                    logger.info("frameRate-->" + frameRate);
                }
            }
        }
        return frameRates;
    }

    public static long toBufferSizeBytes(int index) {
        // Index 0 gives 1024 bytes and index 1 gives 4096; each later index doubles the size, up
        // to 4194304 bytes at index 11. The products are computed in int and widened to long, and
        // the largest still fits in int.
        switch (index) {
            case 0:
                return 1024;
            case 1:
                return 1024 * 4;
            case 2:
                return 1024 * 8;
            case 3:
                return 1024 * 16;
            case 4:
                return 1024 * 32;
            case 5:
                return 1024 * 64;
            case 6:
                return 1024 * 128;
            case 7:
                return 1024 * 256;
            case 8:
                return 1024 * 512;
            case 9:
                return 1024 * 1024;
            case 10:
                return 1024 * 1024 * 2;
            case 11:
                return 1024 * 1024 * 4;
        }

        // Any index outside 0 to 11 gives 16384 bytes, the same as index 3.
        return 1024 * 16;
    }

    public static int toSegmentSeconds(int index) {
        // Index 0 gives 60 seconds, and indexes 1 and 3 to 9 have their own cases; for example,
        // index 8 gives 7200 seconds. Index 2 has no case, so it shares the 600-second fallback
        // with every unknown index.
        switch (index) {
            case 0:
                return 60;
            case 1:
                return 60 * 5;
            case 3:
                return 60 * 20;
            case 4:
                return 60 * 30;
            case 5:
                return 60 * 40;
            case 6:
                return 60 * 50;
            case 7:
                return 60 * 60;
            case 8:
                return 60 * 60 * 2;
            case 9:
                return 60 * 60 * 3;
        }

        return 60 * 10;
    }

    public static long toLoopDurationSeconds(int index) {
        // Indexes 0 to 11 run from 5 seconds up to 3600 seconds. formatDurationText follows the
        // same index order for its display text, so the two tables must change together.
        switch (index) {
            case 0:
                return 5;
            case 1:
                return 10;
            case 2:
                return 30;
            case 3:
                return 60;
            case 4:
                return 60 * 3;
            case 5:
                return 60 * 5;
            case 6:
                return 60 * 10;
            case 7:
                return 60 * 20;
            case 8:
                return 60 * 30;
            case 9:
                return 60 * 40;
            case 10:
                return 60 * 50;
            case 11:
                return 60 * 60;
        }

        // Unknown indexes give 60 seconds, the same as index 3, which is also getLoopIndex's
        // fallback.
        return 60;
    }

    public static int toPreRecordSeconds(Context context, int index) {
        // Index 1 means 0 seconds, and indexes 2 to 7 step from 5 up to 300 seconds. Index 0 and
        // any other index give -1, so callers must treat a negative result apart from a zero wait.
        switch (index) {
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
            default:
                return -1;
        }
    }

    public static String formatDurationText(Context context, int index) {
        // Joins a number with a localized unit string so that each index reads like its
        // toLoopDurationSeconds value. For example, index 4 gives "3" followed by the unit string
        // shared by indexes 4 to 10, matching 180 seconds.
        switch (index) {
            case 0:
                return "5" + AppUtils.getLocalizedString(context, 2131755572);
            case 1:
                return "10" + AppUtils.getLocalizedString(context, 2131755572);
            case 2:
                return "30" + AppUtils.getLocalizedString(context, 2131755572);
            case 3:
                return "1" + AppUtils.getLocalizedString(context, 2131755569);
            case 4:
                return "3" + AppUtils.getLocalizedString(context, 2131755570);
            case 5:
                return "5" + AppUtils.getLocalizedString(context, 2131755570);
            case 6:
                return "10" + AppUtils.getLocalizedString(context, 2131755570);
            case 7:
                return "20" + AppUtils.getLocalizedString(context, 2131755570);
            case 8:
                return "30" + AppUtils.getLocalizedString(context, 2131755570);
            case 9:
                return "40" + AppUtils.getLocalizedString(context, 2131755570);
            case 10:
                return "50" + AppUtils.getLocalizedString(context, 2131755570);
            case 11:
                return "1" + AppUtils.getLocalizedString(context, 2131755568);
        }

        // An unknown index yields the same text as index 3, just as toLoopDurationSeconds falls
        // back to index 3's 60 seconds.
        return "1" + AppUtils.getLocalizedString(context, 2131755569);
    }

    public static boolean putIntPreference(Context context, String key, int value) {
        // Int counterpart of putPreference. A key written here must only be read with
        // getPreferenceInt or another getInt call.
        return getSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static boolean putPreference(Context context, String key, String value) {
        return getSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static int getPreferenceInt(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static int getCountdownSeconds(Context context) {
        // Read with getInt and fallback 0, matching the putInt in setCountdownSeconds.
        // getZoomRatio reads this same value.
        return getSharedPreferences(context).getInt(context.getString(2131755440), 0);
    }

    public static void setAutoStartEnabled(Context context, boolean enabled) {
        getSharedPreferences(context).edit().putBoolean(context.getString(2131755385), enabled).commit();
    }

    public static int getAudioBitrateIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755389), null), 4);
    }

    public static int getContrastLevel(Context context) {
        // Stored as decimal text like the list indexes, with 6 as the parse fallback;
        // setContrastLevel writes it back the same way.
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755391), null), 6);
    }

    public static void setContrastLevel(Context context, int level) {
        getSharedPreferences(context).edit().putString(context.getString(2131755391), String.valueOf(level)).commit();
    }

    public static int getQualityIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755409), null), 1);
    }

    public static int getQualityPercent(Context context) {
        // The quality index maps to a percentage: 0 gives 100, the fallback 1 gives 90, and 4
        // gives 35. Index 5 and any other index give 20.
        int contrast = getQualityIndex(context);
        switch (contrast) {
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

    public static String getSavePathSetting(Context context) {
        return getSharedPreferences(context).getString(context.getString(2131755395), null);
    }

    public static void setSavePathSetting(Context context, String path) {
        getSharedPreferences(context).edit().putString(context.getString(2131755395), path).commit();
    }

    public static int getBitrateIndex(Context context) {
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(2131755413), null), 8);
    }

    public static int getBitrateBps(Context context) {
        // Reads getCodecIndex, whose fallback 6 gives 8000000 bits per second. Indexes 0 to 13 run
        // from 1000000 up to 40000000, and any other index also gives 8000000.
        int bitrate = getCodecIndex(context);

        switch (bitrate) {
            case 0 :
                return 1000000;
            case 1 :
                return 2000000;
            case 2 :
                return 3000000;
            case 3 :
                return 4000000;
            case 4 :
                return 5000000;
            case 5 :
                return 6000000;
            case 6 :
                return 8000000;
            case 7 :
                return 10000000;
            case 8:
                return 13000000;
            case 9:
                return 15000000;
            case 10:
                return 17000000;
            case 11:
                return 20000000;
            case 12:
                return 30000000;
            case 13:
                return 40000000;
            default:
                return 8000000;
        }
    }

    public static VideoSize getPictureSize(Context context) {
        // The fallback resolution index 3 gives 1280x720. Indexes without a case, such as 11 and
        // up or negative values, give 1600x1200, the same as index 4.
        switch (getResolutionIndex(context)) {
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
            default:
                return new VideoSize(1600, 1200);
        }
    }

    /**
     * Marker value for the save-path setting. getSavePath compares against this exact text and
     * then asks PreferenceStore for the actual path.
     */
    public final static String PATH_MENUAL = "PATH_MENUAL";

    public static SharedPreferences getSharedPreferences(Context context) {
        // Every accessor in the class goes through this method, so all settings share the app's
        // default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
    // Full-screen switch of the settings screen; every activity reads it to hide the status bar.
    public static boolean isAutoStartEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(2131755385), false);
    }

    public static boolean isFullScreen(Context context) {
        // Reads the same stored switch as isAutoStartEnabled, so setAutoStartEnabled changes both
        // answers.
        return isAutoStartEnabled(context);
    }

    // Screen style picked on the first start (NewFeature): 1 shows the overlay screen.
    public static int getScreenMode(Context context) {
        // Shares the camera-index key, so setScreenMode and setCameraIndex overwrite each other,
        // and getTheme returns the same value.
        return getCameraIndex(context);
    }

    public static void setScreenMode(Context context, int mode) {
        setCameraIndex(context, mode);
    }

    // 0 Android location provider, 1 fused provider.
    public static int getGpsMethod(Context context) {
        // Decimal text with 0 as the parse fallback when no method has been stored.
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(R.string.pref_key_gps_method), null), 0);
    }

    // Stored as the video profile: a CamcorderProfile quality id, or 1000 for user-defined settings.
    public static int getStorageSetting(Context context) {
        // The fallback is 1 when nothing is stored. setCameraPosition writes this same key.
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(R.string.preference_key_storage_setting), null), 1);
    }

    public static void setCameraPosition(Context context, int profileId) {
        // Stores the profile id as decimal text under the storage-setting key that
        // getStorageSetting parses.
        getSharedPreferences(context).edit().putString(context.getString(R.string.preference_key_storage_setting), String.valueOf(profileId)).commit();
    }

    public static int getVideoQualityIndex(Context context) {
        // The index getters in this group all go through getListIndex, so each one falls back to 0
        // when its key holds nothing.
        return getListIndex(context, R.string.preference_key_recording_video_quality);
    }

    public static int getAudioRecordingIndex(Context context) {
        return getListIndex(context, R.string.preference_key_record_audio);
    }

    public static String getRecordAudioSummary(Context context) {
        String[] values = AppUtils.getLocalizedStringArray(context, R.array.audio_recording_values);
        // The stored index, 0 by fallback, must lie inside the audio recording value array.
        return values[getAudioRecordingIndex(context)];
    }

    public static int getShakingSensitivityIndex(Context context) {
        return getListIndex(context, R.string.preference_key_shaking_sensitivity);
    }

    public static int getScreenRecordIndex(Context context) {
        return getListIndex(context, R.string.preference_key_recording_screen_record);
    }

    public static int getBrightnessIndex(Context context) {
        return getListIndex(context, R.string.preference_key_screen_brightness);
    }

    public static int getAutoRecordingIndex(Context context) {
        return getListIndex(context, R.string.preference_key_auto_recording);
    }

    // Sets the impact-detection (auto recording) choice.
    public static void setAutoRecordStartTime(Context context, int index) {
        getSharedPreferences(context).edit().putString(context.getString(R.string.preference_key_auto_recording), String.valueOf(index)).commit();
    }

    public static int getRecAfterParkingIndex(Context context) {
        return getListIndex(context, R.string.preference_key_rec_after_parking);
    }

    public static int getParkingModeIndex(Context context) {
        return getListIndex(context, R.string.preference_key_parking_modes);
    }

    public static int getGpsRecordingIndex(Context context) {
        return getListIndex(context, R.string.preference_key_gps_recording);
    }

    public static int getMovingPictureIndex(Context context) {
        return getListIndex(context, R.string.preference_key_moving_picture);
    }

    public static boolean isCrashReportEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(R.string.preference_key_record_gps), true);
    }

    // Stop recording while a phone call is active.
    public static boolean isStopOnCallEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(context.getString(R.string.preference_key_settings_permission_state), false);
    }

    public static void setPhoneStateEnabled(Context context, boolean enabled) {
        // Writes the switch that isStopOnCallEnabled reads, and through it
        // isResumeAfterCallEnabled.
        getSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_key_settings_permission_state), enabled).commit();
    }

    public static boolean isGpsEnabled(Context context) {
        return isLocationStampEnabled(context);
    }

    // Seconds to wait before stopping: the power-disconnect and low-battery options use the same table.
    public static int getDelaySeconds(Context context, int optionIndex) {
        return toPreRecordSeconds(context, optionIndex);
    }

    public static int getPowerDisconnectStopOption(Context context) {
        // With nothing stored, option 4 is used, which getDelaySeconds turns into 30 seconds.
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(R.string.preference_power_stop_seconds), null), 4);
    }

    public static int getLowBatteryStopOption(Context context) {
        // With nothing stored, option 5 is used, which getDelaySeconds turns into 60 seconds.
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(R.string.preference_battery_stop_seconds), null), 5);
    }

    // Shock sensor threshold for the chosen impact sensitivity: a more sensitive choice gives a
    // lower threshold. The default index 1, and any unknown index, give 5000.
    public static int getShockSensitivity(Context context) {
        // Index 0 raises the threshold to 6000 and index 4 lowers it to 2500. The index itself is
        // written by setSensitivity or setSensitivityIndex.
        switch (getSensitivityIndex(context)) {
            case 0:
                return 6000;
            case 2:
                return 4000;
            case 3:
                return 3000;
            case 4:
                return 2500;
        }
        return 5000;
    }

    // Recording length, in seconds, of a manual (event) recording.
    public static long getManualModeDuration(Context context) {
        // Same value as getLoopDurationSeconds, which is 60 seconds when nothing is stored.
        return getLoopDurationSeconds(context);
    }

    private static int getListIndex(Context context, int keyResId) {
        // Shared parser for the resource-keyed index settings above: it parses the string under
        // the key, with 0 as the fallback.
        return ValueUtils.parseInt(getSharedPreferences(context).getString(context.getString(keyResId), null), 0);
    }
    // Start the recorder in the background (no screen) when it is started automatically.
    public static boolean isStartInBackground(Context context) {
        // Read under a literal key rather than a string resource; the literal keys are declared
        // further down.
        return getSharedPreferences(context).getBoolean(KEY_AUTO_START_BACKGROUND, false);
    }

    // 0 uploads only while the recorder service is not running; any other value uploads at once.
    public static int getUploadCondition(Context context) {
        // Decimal text with 0 as the fallback. getOverlayColorName also uses this value to pick
        // its label.
        return ValueUtils.parseInt(getSharedPreferences(context).getString(KEY_UPLOAD_CONDITION, null), 0);
    }

    // Start recording as soon as the recorder screen opens.
    public static boolean isAutoStartRecording(Context context) {
        // Reads the same switch as isAutoPowerOn, so both names always agree.
        return isAutoPowerOn(context);
    }

    // Selecting the default camera again drops the stored camera id, so getDefaultCameraId falls
    // back to the camera manager's default.
    public static void setDefaultCameraSelected(Context context, boolean selected) {
        // Passing false leaves any stored id untouched; this method never stores a new id.
        if (selected) {
            getSharedPreferences(context).edit().remove(context.getString(2131755368)).commit();
        }
    }

    public static void setPreviewMode(Context context, int mode) {
        // Stored as decimal text under the literal preview-mode key.
        getSharedPreferences(context).edit().putString(KEY_PREVIEW_MODE, String.valueOf(mode)).commit();
    }

    public static void setCompatibilityMode(Context context, boolean enabled) {
        getSharedPreferences(context).edit().putBoolean(KEY_COMPATIBILITY_MODE, enabled).commit();
    }

    /**
     * Literal keys rather than string resources. Renaming one leaves the value already saved under
     * the old text behind.
     */
    private static final String KEY_AUTO_START_BACKGROUND = "key_auto_start_background";
    private static final String KEY_UPLOAD_CONDITION = "key_upload_condition";
    private static final String KEY_PREVIEW_MODE = "key_preview_mode";
    private static final String KEY_COMPATIBILITY_MODE = "key_compatibility_mode";
    public static void setBitrateIndex(Context context, int index) {
        // Writes, as decimal text, the key that getBitrateIndex parses with fallback 8.
        getSharedPreferences(context).edit().putString(context.getString(2131755413), String.valueOf(index)).commit();
    }

    public static void setNightModeEnabled(Context context, boolean enabled) {
        getSharedPreferences(context).edit().putBoolean(context.getString(2131755421), enabled).commit();
    }

    public static void setMirrorEnabled(Context context, boolean enabled) {
        getSharedPreferences(context).edit().putBoolean(context.getString(2131755405), enabled).commit();
    }

    // The pinch zoom last applied to the camera, stored through setCountdownSeconds by
    // RecordingCameraView.setZoom.
    public static float getZoomRatio(Context context) {
        // The stored value is an int, so the float returned is always a whole number.
        return getCountdownSeconds(context);
    }

    // The impact-sensor switch of the settings screen, which announces its changes with
    // ACTION_SENSOR_SETTING_CHANGED.
    public static boolean isShockDetectionEnabled(Context context) {
        // This switch counts as on when it has never been set.
        return getSharedPreferences(context).getBoolean(context.getString(R.string.pref_key_gps_approve_time), true);
    }

    // A recording paused for a ringing call resumes after it under the same pause-on-calls switch.
    public static boolean isResumeAfterCallEnabled(Context context) {
        return isStopOnCallEnabled(context);
    }

    // The shutter plays unless the phone is set to silent or vibrate.
    public static boolean isShutterSoundEnabled(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // When getSystemService returns null, the method returns true rather than failing.
        return audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    // Label of the YouTube upload condition (the list stored under prefs_overlay_key).
    public static String getOverlayColorName(Context context) {
        String[] labels = AppUtils.getLocalizedStringArray(context, R.array.youtube_upload_condition_entries);
        // The upload-condition index picks the label, so the array needs an entry for every value
        // that can be stored under that key.
        return labels[getUploadCondition(context)];
    }

    public static void setAudioMuted(Context context, boolean muted) {
        getSharedPreferences(context).edit().putBoolean(context.getString(2131755392), muted).commit();
    }

    public static void setSensitivityIndex(Context context, int index) {
        // Delegates to setSensitivity, so the index is written as text under the key
        // getSensitivityIndex reads.
        setSensitivity(context, index);
    }

    public static void setSavePath(Context context, String path) {
        // Stores the text as given. Passing PATH_MENUAL makes getSavePath, and so
        // getRecordDirectory, defer to PreferenceStore.
        setSavePathSetting(context, path);
    }

    // The settings screens read these under their own names.
    public static int getTheme(Context context) {
        return getCameraIndex(context);
    }

    public static int getOrientation(Context context) {
        // Returns the record-mode index, the same value isBackgroundRecording tests for 1 or 3.
        return getRecordModeIndex(context);
    }

    public static int getVideoQuality(Context context) {
        return getQualityIndex(context);
    }

    public static int getResolution(Context context) {
        // Returns the same index getPictureSize maps to a width and height, with 3 as its
        // fallback.
        return getResolutionIndex(context);
    }

    public static String getStoragePath(Context context) {
        return getStorageDirectory(context);
    }

    public static int getChannelIndex(Context context) {
        return getAudioChannelIndex(context);
    }

    public static String getRecordDirectory(Context context) {
        // Goes through getSavePath, so the PATH_MENUAL marker is resolved here, while
        // getDirectoryValue returns the raw stored setting.
        return getSavePath(context);
    }

    public static String getDirectoryValue(Context context) {
        return getSavePathSetting(context);
    }

    public static String getVideoSettingName(Context context) {
        // The name is picked with the segment index, so its label array needs an entry for every
        // segment choice.
        return getVideoQualityName(context);
    }

    public static int getDateFormatType(Context context) {
        // Same index as getStampFormatIndex, which falls back to 1.
        return getStampFormatIndex(context);
    }

    // The YouTube privacy label (public, unlisted, private).
    public static String getFileFormatLabel(Context context) {
        // Same value as getStampPositionLabel, read from the same array at the stored stamp
        // position.
        return getStampPositionLabel(context);
    }
}
