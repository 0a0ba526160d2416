/*
 * Finishes a recorded video file in the background and reports the outcome to a SaveFileCallback.
 * doInBackground checks the file's size. It then either renames the file, registers it with the
 * media store through scanVideoFile and stores it in the database, or, when the file is too small,
 * copies it to a temp folder. Each outcome is packed into a Message whose what code onPostExecute
 * maps to onSuccess, onError or onFail. The callback hears onSaveFileStarted first, and
 * onSaveFileComplete before the outcome or on cancel, while a wake lock is held for the whole
 * background step.
 */
package com.zalravo.blackbox.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore.Video;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.gallery.ImageManager;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.Constants;
import com.zalravo.blackbox.common.FileManager;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.db.DBHelper;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.recode.service.AutoBoyWakeLockManager;
import com.zalravo.blackbox.util.DateUtil;
import com.zalravo.blackbox.util.FileCopyUtil;
import com.zalravo.blackbox.util.Util;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;

import java.io.File;
import java.text.DecimalFormat;

public class SaveFileTask extends TokAsyncTask {
	private GpsData oldGpsData;
	private final YWMLog logger = new YWMLog(SaveFileTask.class);
	private DecimalFormat gpsFormat = new DecimalFormat("#.######");
	/**
	 * Message.what codes passed from doInBackground to onPostExecute: OK carries the MovieData,
	 * while ERROR and FAIL carry a display string.
	 */
	private final int CMD_SAVE_FILE_OK = 1000;
	private final int CMD_SAVE_FILE_ERROR = 1001;
	private final int CMD_SAVE_FILE_FAIL = 999;

	/**
	 * Files below this many bytes count as too short; the constructor sets it to 300 * 1024 =
	 * 307,200 bytes.
	 */
	private long videoFileMinSize;
	private String savePath;
	private Context context;
	private DBHelper dbHelper;
	private MovieData movieData;
	private SaveFileCallback saveFileCallback;

	public SaveFileTask(Context context, DBHelper dbHelper, String savePath, MovieData movieData, SaveFileCallback saveFileCallback) {
		this.videoFileMinSize = 300 * 1024;
	
		this.context = context;
		this.dbHelper = dbHelper;
		this.savePath = savePath;
		this.movieData = movieData;
		this.saveFileCallback = saveFileCallback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the caller learns of the save before any
		// file work starts.
		saveFileCallback.onSaveFileStarted();
	}

	@Override
	protected AsyncTaskResult<Object> doInBackground(Object... params) {
		try {
			AutoBoyWakeLockManager.start(this.context, SaveFileTask.class.getName());

			logger.d("savePath:" + savePath);
			Message message = new Message();
			long fileSize = Util.getFileSize(savePath);

			// A size of 0 or less skips straight to the ERROR result with the generic save-failure
			// string.
			if (fileSize > 0) {
				// The bytes-per-recording-time ratio is stored for every non-empty file, including
				// files later rejected as too short.
				saveOneSecondFileAmount(fileSize, movieData.getRecordingTime());

				logger.d("fileSize:" + fileSize);
				logger.d("videoFileMinSize:" + videoFileMinSize);

				// Example: a 204,800-byte file is under 307,200 and goes to the temp-copy branch,
				// while a 5 MB file continues here.
				if (fileSize >= videoFileMinSize) {
					File senderFile = new File(savePath);

					if (senderFile.exists() && senderFile.isFile() && senderFile.length() > 0) {
						// drop the "_recording" marker from the finished file's name
						String fileName = savePath.replace("_recording.", ".");
						// Example: a path ending in clip_recording.mp4 becomes clip.mp4, and a
						// path without the marker stays unchanged.
						senderFile.renameTo(new File(fileName));
						// The end time is taken after the rename, and scanVideoFile uses it with
						// the start time for the duration and dates.
						movieData.setEndtime(System.currentTimeMillis());
						movieData.setFilename(fileName);
						movieData.setFilesize(fileSize);

						Uri videoUri = scanVideoFile(movieData);
						movieData.setUri(videoUri);
						if (videoUri != null) {
							String videoPath = videoUri.getPath();
							movieData.set_path(videoPath);
							// The last URI segment is read as the media store row id, with 0L
							// passed as the default.
							long videoId = UaTools.getValue(videoUri.getLastPathSegment(), 0L);
							movieData.set_id(videoId);
						}

						// The database row is written even when the media store insert returned
						// null; its index is kept only when positive.
						long idx = dbHelper.insertTmovie(movieData);
						if (idx > 0) {
							movieData.setIdx(idx);
						}

						message.what = CMD_SAVE_FILE_OK;
						message.obj = movieData;

					} else {
						message.what = CMD_SAVE_FILE_ERROR;
						message.obj = AndroidUtil.getString(context, R.string.error_message_save_recording_fail);
					}
				} else {
					// too short: keep a copy in the temp folder and report it
					String dir = Common.getVideoTempPath(context);
					String filename = Util.getFileName(savePath);
					String temp = dir + File.separator + filename;

					File f = new File(dir);
					if (!f.exists()) {
						f.mkdirs();
					}
					// The file at savePath stays in place, and the FAIL message names the temp
					// copy's path.
					FileCopyUtil.copyTransferFile(savePath, temp, true);

					// The warning is filled with the minimum size, the actual size and the temp
					// copy path, in that order.
					String noticeMessage = String.format(AndroidUtil.getString(context, R.string.message_video_length_warnning), Util.calFileSize(videoFileMinSize), Util.calFileSize(fileSize), temp);
					message.what = CMD_SAVE_FILE_FAIL;
					message.obj = noticeMessage;
				}
			} else {
				message.what = CMD_SAVE_FILE_ERROR;
				message.obj = AndroidUtil.getString(context, R.string.error_message_save_recording_fail);
			}

			FileManager fm = new FileManager(this.context);
			// Runs for every outcome that did not throw, after the message is built; an exception
			// skips it.
			fm.checkMaxFileAmount();

			return new AsyncTaskResult<Object>(message);
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = CMD_SAVE_FILE_ERROR;
			message.obj = AndroidUtil.getString(context, R.string.error_message_save_recording_fail);
			return new AsyncTaskResult<Object>(message);
		} finally {
			// Releasing in finally drops the wake lock on every exit path.
			AutoBoyWakeLockManager.stop(this.context, SaveFileTask.class.getName());
		}
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<Object> result) {
		super.onPostExecute(result);
		// Called before the outcome callback, so callers can end progress UI before handling
		// success, error or a warning.
		saveFileCallback.onSaveFileComplete();

		if (result != null && result.getResult() != null) {
			Message message = (Message) result.getResult();

			switch (message.what) {
			case CMD_SAVE_FILE_OK:
				saveFileCallback.onSuccess((MovieData) message.obj);
				break;
			case CMD_SAVE_FILE_ERROR:
				saveFileCallback.onError((String)message.obj);
				break;
			case CMD_SAVE_FILE_FAIL:
				saveFileCallback.onFail((String)message.obj);
				break;
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Keeps the started/complete pairing when the task is cancelled, since onPostExecute does
		// not run then.
		saveFileCallback.onSaveFileComplete();
	}

	/**
	 * Inserts a row into the external video media store, then broadcasts ACTION_NEW_VIDEO for the
	 * new URI; returns that URI, or null when the insert fails.
	 */
	private Uri scanVideoFile(MovieData movieData) {
		ContentValues values = new ContentValues();
		String dataTypeStr = Common.getDateTypeStr(context);
		String dateStr = DateUtil.mills2StrDate(movieData.getStarttime(), dataTypeStr);
		String displayTile = "Autoboy Blackbox - " + dateStr;
		values.put(Video.Media.TITLE, displayTile);

		if (!UaTools.isNull(movieData.getAddress())) {
			values.put(Video.Media.DESCRIPTION, movieData.getAddress());
		}

		// Duration in milliseconds; example: a start of 10,000 and an end of 70,000 give 60,000.
		long recordingTimeLong = movieData.getEndtime() - movieData.getStarttime();
		long dateLong = movieData.getEndtime();
		values.put(Video.Media.ALBUM, AndroidUtil.getString(context, R.string.app_name));
		values.put(Video.Media.ARTIST, "Autoboy");
		values.put(Video.Media.DISPLAY_NAME, displayTile);
		values.put(Video.Media.DURATION, recordingTimeLong);
		values.put(Video.Media.SIZE, movieData.getFilesize());
		values.put(Video.Media.RESOLUTION, movieData.getVideoSize());
		// DATE_ADDED and DATE_MODIFIED are in seconds while DATE_TAKEN is in milliseconds, hence
		// the division by 1000.
		values.put(Video.Media.DATE_ADDED, dateLong / 1000);
		values.put(Video.Media.DATE_TAKEN, dateLong);
		values.put(Video.Media.DATE_MODIFIED, dateLong / 1000);
		values.put(Video.Media.MIME_TYPE, "video/mp4");
		// DATA points at the renamed path, so this must run after the rename in doInBackground.
		values.put(Video.Media.DATA, movieData.getFilename());
		values.put(Video.VideoColumns.BUCKET_ID, ImageManager.CAMERA_IMAGE_BUCKET_ID);
		values.put(Video.VideoColumns.BUCKET_DISPLAY_NAME, Constants.AUTOBOY_BUCK_NAME);

		// The GPS tag is looked up by the recording's start time; with no match, the location
		// columns are left out.
		GpsData gpsData = dbHelper.getGpsTag(movieData.getStarttime());
		if (gpsData != null) {
			values.put(Video.Media.LATITUDE, gpsData.getLat());
			values.put(Video.Media.LONGITUDE, gpsData.getLon());
		}

		ContentResolver resolver = context.getContentResolver();
		Uri videoUri = resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, values);
		if (videoUri != null) {
			Intent scanIntent = new Intent(Intent.ACTION_NEW_VIDEO, videoUri);
			context.sendBroadcast(scanIntent);
		}
		return videoUri;
	}

	private void saveOneSecondFileAmount(long fileLength, long recordingTime) {
		// Skipped when recordingTime is 0 or less, which avoids a division by zero.
		if (recordingTime > 0) {
			// Integer division; example: 6,000,000 bytes over a recording time of 60 gives 100,000
			// per unit.
			long amount = fileLength / recordingTime;
			AutoBoyPreference.seOneSecondFileAmount(context, amount);

			// Read back only for logging; the 1024 * 1024 default applies when no value is stored.
			long oneSecondFileAmount = AutoBoyPreference.getOneSecondFileAmount(context, 1024 * 1024);
			logger.e("getOneSecondFileAmount--->" + oneSecondFileAmount);
		}
	}

	public interface SaveFileCallback {
		public void onSaveFileStarted();
		
		public void onSaveFileComplete();

		public void onSuccess(MovieData movieData);

		public void onFail(String warnning);

		public void onError(String error);
	}
}
