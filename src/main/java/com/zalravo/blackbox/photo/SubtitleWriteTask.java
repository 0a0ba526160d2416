/*
 * Writes an SRT subtitle file next to a saved movie when the SRT subtitle type is selected, then
 * stores the .srt path on the movie's database row. The file gets one cue per whole second between
 * the movie's start and end times. Each cue shows the wall-clock time and the speed. When a stored
 * GPS fix falls in that second, the cue also shows the fix's coordinates and address. An empty
 * address or a zero coordinate is filled from the previous matched fix kept in lastGps. Output
 * goes through a document Uri when one is returned and otherwise to a plain file path.
 */
package com.zalravo.blackbox.photo;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.service.WakeLockManager;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util2.DateFormats;
import com.zalravo.blackbox.util2.FilePathUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.type.SubtitleType;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class SubtitleWriteTask extends BaseAsyncTask {

	private final Logger logger = new Logger(SubtitleWriteTask.class);
	private Context context;
    private BlackboxDatabase database;
	private MovieData movie;
	private GpsData lastGps;
	private DecimalFormat coordFormat = new DecimalFormat("#.######");

	public SubtitleWriteTask(Context context, BlackboxDatabase database, MovieData movie) {
		this.context = context;
		this.movie = movie;
        this.database = database;
	}

	/**
	 * Emits one cue as the cue number, then "start --> end", then the text line, then the optional
	 * coordinate and address lines, and ends with a blank line that separates cues.
	 */
	private void writeEntry(BufferedWriter writer, MovieData movie, final int index, String start, String end, String text, String subtitle, String lastAddr) throws IOException {
		writer.write(String.valueOf(index));
		writer.newLine();
		writer.write(start);
		writer.write(" --> ");
		writer.write(end);
		writer.newLine();
		writer.write(text);
		writer.newLine();
		if (subtitle != null) {
			writer.write(subtitle);
			writer.newLine();

		}
		if (lastAddr != null) {
			writer.write(lastAddr);
			writer.newLine();
		}
		writer.newLine();
	}

	/**
	 * Returns the first fix at or after startIndex whose timestamp lies in [start, end), skipping
	 * null entries. The scan gives up at the first fix at or beyond end, so it relies on ascending
	 * time order. For example, with start 5000 and end 6000, fixes at 4200 and 5300 give the index
	 * of 5300, while fixes at 4200 and 6100 give -1.
	 */
	private int findGpsIndex(List<GpsData> gpsList, long start, long end, int startIndex) {
		for (int i = startIndex; i < gpsList.size(); i++) {
			final GpsData gps = gpsList.get(i);
			if (gps != null) {
				if (gps.getTimestamp() >= start && gps.getTimestamp() < end) {
					return i;
				} else if (gps.getTimestamp() > start && gps.getTimestamp() >= end) {
					return -1;
				}
			}
		}
		return -1;
	}

	private String writeSubtitleFile(MovieData movie) throws IOException, IllegalAccessException, InvocationTargetException {
		List<GpsData> gpsList = database.getGpsDataList(movie.getStarttime());
		// lastGps is cleared per file so fill-in values never come from an earlier movie.
		lastGps = null;
		// The movie filename must contain a dot, or substring throws and the task returns false;
		// e.g. "/x/clip.mp4" gives "/x/clip.srt".
		String filenameOnly = movie.getFilename().substring(0, movie.getFilename().lastIndexOf("."));
		String filenameOnlySrt = filenameOnly + ".srt";
		String directory = FilePathUtils.getFullPath(filenameOnlySrt);
		String fileName = FilePathUtils.getName(filenameOnlySrt);
		// With a document Uri the file is opened for writing through the ContentResolver; if no
		// descriptor comes back, null is returned and the movie row is not updated.
		Uri fileUri = RecordingUtils.getDocumentUri(context, directory, fileName, "video/*");
		BufferedWriter bw;
		if (fileUri != null) {
			final ParcelFileDescriptor pfd = context.getContentResolver().
					openFileDescriptor(fileUri, "w", null);
			if (pfd == null) {
				return null;
			}
			final FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
			bw = new BufferedWriter(new OutputStreamWriter(out, "UTF8"));
		} else {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filenameOnlySrt), "UTF8"));
		}
		final String dateTimePattern = RecordingUtils.getDateTimePattern(context);
		// Index 0 selects MPH and any other value Km/h, and the same index is passed to
		// convertSpeed so the number matches its label.
		final int speedUnitIndex = AppSettings.getOrientationIndex(context);
		String speedUnitStr = speedUnitIndex == 0 ? "MPH" : "Km/h";
		if (gpsList != null && gpsList.size() > 0) {
			// A zero or negative span writes no cues, leaving an empty file.
			final int totalSeconds = DateFormats.secondsBetween(new Date(movie.getStarttime()), new Date(movie.getEndtime()));
			if (totalSeconds > 0) {
				// curGpsIndex lets each second resume the search at the last matched fix instead
				// of the list start, keeping the whole pass linear.
				int curGpsIndex = 0;
				int attemptedSpeed = 0;
				for (int index = 0; index < totalSeconds; index++) {
					final long frameStart = movie.getStarttime() + index * 1000;
					final long frameEnd = movie.getStarttime() + (index + 1) * 1000;
					final int videoIndex = index;
					String start = FileUtils2.formatSrtTimestamp(movie.getStarttime(), frameStart);
					String end = FileUtils2.formatSrtTimestamp(movie.getStarttime(), frameEnd);
					int gpsIndex = findGpsIndex(gpsList, frameStart, frameEnd, curGpsIndex);
					int speed = 0;
					String subtitle = null;
					String lastAddr = null;
					if (gpsIndex > -1 && gpsIndex < gpsList.size()) {
						final GpsData gps = gpsList.get(gpsIndex);
						// The fill-ins change the GpsData objects in the list in memory only;
						// nothing is written back to the database.
						if (TextUtils.isEmpty(gps.getAddress())) {
							if (lastGps != null) {
								gps.setAddress(lastGps.getAddress());
							}
						}
						lastAddr = gps.getAddress();
						// If either coordinate is zero, both are replaced by the previous fix's
						// pair.
						if (gps.getLat() == 0 || gps.getLon() == 0) {
							if (lastGps != null) {
								gps.setLat(lastGps.getLat());
								gps.setLon(lastGps.getLon());
							}
						}
						subtitle = String.format("%s,%s",
								coordFormat.format(gps.getLat()),
								coordFormat.format(gps.getLon()));
						// a zero reading right after a non-zero one shows the previous speed
						int currentSpeed = FileUtils2.convertSpeed(gps.getSpeed(), speedUnitIndex);
						// attemptedSpeed keeps the raw last reading, so only one zero is bridged:
						// readings 40, 0, 0 display as 40, 40, 0. Seconds without a fix show 0 and
						// leave attemptedSpeed alone.
						if (currentSpeed != 0 || attemptedSpeed == 0) {
							speed = currentSpeed;
						} else {
							speed = attemptedSpeed;
						}
						attemptedSpeed = currentSpeed;
						// lastGps and the search start advance only on seconds that found a fix.
						this.lastGps = gps;
						curGpsIndex = gpsIndex;
					}
					writeEntry(bw, movie, videoIndex,
							start,
							end,
							String.format("[%s]    %d%s",
									DateFormats.formatMillis(frameStart, dateTimePattern),
									speed,
									speedUnitStr),
							subtitle,
							lastAddr
					);
				}
			}
		} else {
			// Without any GPS fixes the same per-second cues are written with speed 0 and without
			// coordinate or address lines.
			final int totalSeconds = DateFormats.secondsBetween(new Date(movie.getStarttime()), new Date(movie.getEndtime()));
			if (totalSeconds > 0) {
				for (int index = 0; index < totalSeconds; index++) {
					final long frameStart = movie.getStarttime() + index * 1000;
					final long frameEnd = movie.getStarttime() + (index + 1) * 1000;
					final int videoIndex = index;
					writeEntry(bw, movie, videoIndex,
							FileUtils2.formatSrtTimestamp(movie.getStarttime(), frameStart),
							FileUtils2.formatSrtTimestamp(movie.getStarttime(), frameEnd),
							String.format("[%s]    %d%s",
									DateFormats.formatMillis(frameStart, dateTimePattern),
                                    0,
									speedUnitStr),
							null,
							null
					);
				}
			}
		}
		bw.close();
		// The returned path is the one built from the movie filename, even when the data went
		// through a document Uri.
		return filenameOnlySrt;
	}

	@Override
	protected Result<Object> doInBackground(Object... objects) {
		try {
			WakeLockManager.acquireIfEnabled(this.context, SubtitleWriteTask.class.getName());
			// Only the SRT subtitle type produces a file; any other type returns true without
			// writing.
			if (AppSettings.getSubtitleTypeIndex(context) == SubtitleType.SRT.ordinal()) {
				String filenameOnlySrt = writeSubtitleFile(movie);
				if (filenameOnlySrt != null) {
					movie.setSubTitle(filenameOnlySrt);
					database.updateSubtitle(movie);
				}
			}
			// Exceptions become Result(false), and onPostExecute ignores the Result, so a failed
			// write reaches no caller.
			return new Result(true);
		} catch (Exception e) {
			e.printStackTrace();
			return new Result(false);
		} finally {
			WakeLockManager.releaseIfEnabled(this.context, SubtitleWriteTask.class.getName());
		}
	}

	@Override
	protected void onPostExecute(Result<Object> objectResult) {
		super.onPostExecute(objectResult);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
