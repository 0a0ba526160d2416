package com.zalravo.blackbox.util2;

import android.content.Context;
import android.content.res.Configuration;

import com.zalravo.blackbox.util.RecordingUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * File, size, time and speed helpers for the recorder, the lists and the subtitle writer.
 */
public class FileUtils2 {

    /**
     * GPS speed in metres per second to whole km/h, or to whole MPH when unitIndex is 0 (the
     * speed-unit setting: 0 MPH, otherwise km/h).
     */
    public static int convertSpeed(float metersPerSecond, int unitIndex) {
        int kph = (int) (metersPerSecond * 3600 / 1000f);
        if (unitIndex == 0) {
            return (int) (0.6214f * kph);
        }
        return kph;
    }

    /**
     * Deletes a recorded file, through the persisted document tree when there is one.
     */
    public static boolean deleteFile(Context context, File file) throws IOException, IllegalAccessException, InvocationTargetException {
        return RecordingUtils.deleteFile(context, file);
    }

    /**
     * Deletes the files that belong to a movie: its ".srt" subtitle beside it (same name, last
     * extension swapped). Returns true if a subtitle was deleted.
     */
    public static boolean deleteRelatedFiles(Context context, String moviePath) throws IOException, IllegalAccessException, InvocationTargetException {
        if (moviePath == null) {
            return false;
        }
        int dot = moviePath.lastIndexOf('.');
        String base = dot > moviePath.lastIndexOf(File.separatorChar) ? moviePath.substring(0, dot) : moviePath;
        File srtFile = new File(base + ".srt");
        if (!srtFile.exists()) {
            return false;
        }
        return RecordingUtils.deleteFile(context, srtFile);
    }

    public static boolean deletePath(Context context, String moviePath) throws IOException, IllegalAccessException, InvocationTargetException {
        return deleteRelatedFiles(context, moviePath);
    }

    /**
     * Seconds as "HH:MM:SS", e.g. 3661 gives "01:01:01". Negative values count as 0.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * The elapsed recording seconds shown in the notification and the widget, as "HH:MM:SS".
     */
    public static String formatRecordingTime(long seconds) {
        return formatDuration(seconds);
    }

    /**
     * The offset of time from startTime, both in milliseconds, as an SRT cue time
     * "HH:MM:SS,mmm"; e.g. 3,723,004 ms gives "01:02:03,004".
     */
    public static String formatSrtTimestamp(long startTime, long time) {
        long offset = time - startTime;
        if (offset < 0) {
            offset = 0;
        }
        long millis = offset % 1000;
        long totalSeconds = offset / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", totalSeconds / 3600, (totalSeconds % 3600) / 60,
                totalSeconds % 60, millis);
    }

    /**
     * Bytes in the largest fitting unit with up to one decimal: 1536 gives "1.5 KB", 10485760 gives
     * "10 MB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes <= 0) {
            return "0 B";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int group = (int) (Math.log10(bytes) / Math.log10(1024));
        if (group >= units.length) {
            group = units.length - 1;
        }
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, group)) + " " + units[group];
    }

    /**
     * The last path segment, e.g. "/a/b/clip.mp4" gives "clip.mp4".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * The file's length in bytes; 0 for a missing file.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        return file.length();
    }

    /**
     * True on large and extra-large screens (tablets).
     */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
