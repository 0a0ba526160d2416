/*
 * Static helpers for the upload notification code: they read a filename from a Content-Disposition
 * header, match a path against the download cache and external storage roots, check mount state
 * and free space, and delete files. They also turn byte counts, speed and remaining time into
 * display strings and map IUploaderClient states to string resources. The notification progress
 * string is built from the megabyte string and the percentage string. The class holds no per-call
 * state.
 */
package com.zalravo.blackbox.video.youtube.notification;

import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helpers {

	private final static Logger logger = new Logger(Helpers.class);

	private Helpers() {
	}

	/**
	 * Seeded once at class load from milliseconds since boot and shared by every caller through
	 * this public field.
	 */
	public static Random sRandom = new Random(SystemClock.uptimeMillis());

	/**
	 * Case-sensitive; matches text like attachment; filename="clip.mp4" with optional whitespace
	 * around the semicolon and equals sign, and group 1 holds the name without quotes.
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern .compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

	static String parseContentDisposition(String contentDisposition) {
		try {
			Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
			// find() lets the match start anywhere in the header, so a leading prefix such as a
			// second parameter does not stop it.
			if (m.find()) {
				return m.group(1);
			}
		} catch (IllegalStateException ex) {
			// This function is defined as returning null when it can't parse
			// the header
		}
		return null;
	}

	/**
	 * Returns the filesystem volume appropriate for a filename. If the
	 * requested file is on the downloads cache filesystem, this returns that
	 * root; if the requested file is on the external storage volume, that
	 * volume is returned. If it is neither, this throws an
	 * IllegalArgumentException
	 */
	public static File getFilesystemRoot(String path) {
		File cachedValue = null;
		if (cachedValue == null) {
			File internalCache = Environment.getDownloadCacheDirectory();
			// A plain string-prefix test; the download cache is tried before external storage, so
			// it wins when both prefixes match.
			if (path.startsWith(internalCache.getPath())) {
				cachedValue = internalCache;
			}
		}
		if (cachedValue == null) {
			File system = Environment.getExternalStorageDirectory();
			if (path.startsWith(system.getPath())) {
				cachedValue = system;
			}
		}
		// Reached only when neither root is a prefix of the path.
		if (cachedValue == null) {
			throw new IllegalArgumentException("Cannot determine filesystem root for "
					+ path);
		}
		return cachedValue;
	}

	public static boolean isExternalMediaMounted() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// No SD card found.
			logger.debug("no external storage");
			return false;
		}
		return true;
	}

	/**
	 * @return the number of bytes available on the filesystem rooted at the
	 *         given File
	 */
	public static long getAvailableBytes(File root) {
		StatFs stat = new StatFs(root.getPath());
		// put a bit of margin (in case creating the file grows the system by a
		// few blocks)
		long availableBlocks = (long) stat.getAvailableBlocks() - 4;
		return stat.getBlockSize() * availableBlocks;
	}

	/**
	 * Checks whether the filename looks legitimate
	 */
	public static boolean isFilenameValid(String filename) {
		// Collapses only the first run of slashes, so //sdcard/a becomes /sdcard/a before the
		// prefix check.
		filename = filename.replaceFirst("/+", "/"); // normalize leading
		// slashes
		return 
			filename.startsWith(Environment.getDownloadCacheDirectory().toString()) || 
			filename.startsWith(Environment.getExternalStorageDirectory().toString());
	}

	static void deleteFile(String path) {
		try {
			File file = new File(path);
			// The boolean result of delete() is ignored; only thrown exceptions are logged.
			file.delete();
		} catch (Exception e) {
			logger.warnException("file: '" + path + "' couldn't be deleted", e);
		}
	}

	public static String getDownloadProgressString(long totalBytesSoFar, long totalBytes) {
		// A zero total would make the percentage divide by zero, so each formatter returns an
		// empty string instead.
		if (totalBytes == 0) {
			logger.error("Notification called when total is zero");
			return "";
		}
		StringBuilder progressText = new StringBuilder();
		// Divides by 1,048,576 and keeps two decimals in the default locale, so 5,242,880 of
		// 10,485,760 gives 5.00MB /10.00MB.
		progressText.append(String.format("%.2f", (float) totalBytesSoFar / (1024 * 1024)));
		progressText.append("MB");
		progressText.append(" /");
		progressText.append(String.format("%.2f", (float) totalBytes / (1024 * 1024)));
		progressText.append("MB");
		return progressText.toString();
	}

	public static String getDownloadProgressStringNotification(long totalBytesSoFar, long totalBytes) {
		if (totalBytes == 0) {
			logger.error("Notification called when total is zero");
			return "";
		}
		StringBuilder progressText = new StringBuilder();
		// Combined with the percentage, the same example gives 5.00MB /10.00MB (50%).
		progressText.append(getDownloadProgressString(totalBytesSoFar, totalBytes));
		progressText.append(" (");
		progressText.append(getDownloadProgressPercent(totalBytesSoFar,		totalBytes));
		progressText.append(")");
		return progressText.toString();
	}

	public static String getDownloadProgressPercent(long totalBytesSoFar, long totalBytes) {
		if (totalBytes == 0) {
			logger.error("Notification called when total is zero");
			return "";
		}
		// Multiplies before the integer division, so 1 of 3 bytes gives 33%.
		return Long.toString(totalBytesSoFar * 100 / totalBytes) + "%";
	}

	public static String getSpeedString(float currentSpeed) {
		StringBuilder speedText = new StringBuilder();
		// Scales by 1000/1024 with two decimals, for example 2.048 becomes 2.00.
		speedText.append(String.format("%.2f", (currentSpeed * 1000) / 1024));
		return speedText.toString();
	}

	public static String getTimeRemaining(long timeRemaining) {
		SimpleDateFormat sdf;
		// Durations above 3,600,000 ms show hours and minutes, shorter ones minutes and seconds.
		if (timeRemaining > (60 * 60 * 1000)) sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		else sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());

		// The duration is formatted as an instant after the epoch; subtracting the zone's raw
		// offset cancels the local shift, so 90,000 ms prints as 01:30.
		long gmtRemain = timeRemaining
				- TimeZone.getDefault().getRawOffset();
		return sdf.format(new Date(gmtRemain));
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		switch (state) {
		case IUploaderClient.INITIATION_STARTED:
			return R.string.initiation_started;
		case IUploaderClient.MEDIA_IN_PROGRESS:
			return R.string.upload_in_progress;
		case IUploaderClient.INITIATION_COMPLETE:
			return R.string.initiation_completed;
		case IUploaderClient.NOT_STARTED:
		case IUploaderClient.MEDIA_COMPLETE:
			return R.string.autoboy_upload_failed;
		case IUploaderClient.STATE_FAILED:
			return R.string.autoboy_upload_failed;
		// Any state not listed above falls back to the initiation-started string.
		default:
			return R.string.initiation_started;
		}
	}
}
