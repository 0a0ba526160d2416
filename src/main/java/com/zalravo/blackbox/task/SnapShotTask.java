/*
 * Saves a camera frame as a JPEG photo, records it in the database and hands the result to a
 * SnapshotPreviewCallback. Raw frames are rotated to the camera orientation and compressed to
 * JPEG. JPEG input is decoded, rotated by the video orientation hint and re-encoded. Either way,
 * the bytes go to the media store through ImageManager.addImage. GPS data passed as the first
 * execute parameter is stored as a location row, optionally geocoded to an address, and linked to
 * the photo row. Failures come back as exceptions inside the result and produce no callback.
 */
package com.zalravo.blackbox.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.gallery.ImageManager;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.GeoHelper;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.common.YWMUtil;
import com.zalravo.blackbox.common.exception.YWMException;
import com.zalravo.blackbox.db.DBHelper;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.recode.service.AutoBoyWakeLockManager;
import com.zalravo.blackbox.util.ImageUtils;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.PhotoData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SnapShotTask extends TokAsyncTask {
	private Context context;
	private byte[] imageData;
	private YWMLog logger = new YWMLog(SnapShotTask.class);
	/**
	 * A positive value is saved as the photo's start time and marks the photo as type 2; otherwise
	 * the photo is type 1.
	 */
	private long recordKey;
	private SnapshotPreviewCallback snapshotPreviewCallback;
	private DBHelper dbHelper;
	private int imageFormat;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Chooses the input path: true for JPEG bytes, false for raw frames in imageFormat that are
	 * compressed here.
	 */
	private boolean isJpeg;
	private int cameraId;

	public SnapShotTask(Context context, byte[] data, int imageFormat, int imageWidth, int imageHeight, long recordKey, final SnapshotPreviewCallback snapshotPreviewCallback, boolean isJpeg, int cameraId) {
		this.imageData = data;
		this.context = context;
		this.recordKey = recordKey;
		this.snapshotPreviewCallback = snapshotPreviewCallback;

		this.imageFormat = imageFormat;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.isJpeg = isJpeg;
		this.cameraId = cameraId;

		// Each task opens its own DBHelper from the given context.
		this.dbHelper = new DBHelper(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected AsyncTaskResult<Object> doInBackground(Object... params) {
		File sdcard = Environment.getExternalStorageDirectory();
		// Returns before the wake lock is taken when external storage is not a writable directory.
		if (!sdcard.isDirectory() || !sdcard.canWrite()) {
			return new AsyncTaskResult<Object>(new YWMException("photo save fail.."));
		}

		// The first parameter must be a GpsData or null; the cast sits outside the try, so a wrong
		// type or an empty parameter array is not caught below.
		GpsData gpsData = (GpsData) params[0];
		try {
			final int snapshotQualityValue = RecordPreferences.getSnapshotQualityValue(this.context);
			AutoBoyWakeLockManager.start(this.context, SnapShotTask.class.getName());

			int degrees = 0;
			if (!isJpeg) {
				degrees = Common.getCameraOrientationDegree(context, cameraId);
				int width = 0;
				int heigth = 0;

				// For 90 or 270 degrees the width and height swap; example: a 640x480 frame at 90
				// degrees becomes 480x640 after rotation.
				if (degrees == 0 || degrees == 180) {
					width = this.imageWidth;
					heigth = this.imageHeight;
				} else {
					width = this.imageHeight;
					heigth = this.imageWidth;
				}

				this.imageData = ImageUtils.rotateYuvImage(context, this.imageData, this.imageWidth, this.imageHeight, degrees);
				YuvImage image = new YuvImage(this.imageData, imageFormat, width, heigth, null);
				Rect rect = new Rect(0, 0, width, heigth);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Compresses the whole rotated frame at the quality read from preferences, and the
				// JPEG bytes then replace imageData.
				image.compressToJpeg(rect, snapshotQualityValue, baos);

				this.imageData = baos.toByteArray();
			} 

			long now = System.currentTimeMillis();
			String title = createName(now);
			String fileName = title + ".jpg";

			if (isJpeg) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(this.imageData, 0, this.imageData.length);
				// A null bitmap means the bytes could not be decoded, and the error goes back as
				// an exception result.
				if (bitmap == null) {
					return new AsyncTaskResult<Object>(new Exception("Bitmap is null..."));
				}

				// JPEG input uses the video orientation hint, not the camera orientation used for
				// raw frames.
				degrees = Common.getVideoOrientationHint(this.context, this.cameraId);
				Bitmap rotateBitmap = Common.rotateBitmap(bitmap, degrees, bitmap.getWidth(), bitmap.getHeight());
				if (rotateBitmap == null) {
					return new AsyncTaskResult<Object>(new Exception("Bitmap is null..."));
				}
				
				this.imageData = YWMUtil.bitmapToByteArray(rotateBitmap);
				// The rotated bitmap is recycled only after its bytes have been copied out.
				rotateBitmap.recycle();
			}

			logger.e("orientation-->" + degrees);

			String path = Common.getPhotoFilePath(null);
			// A null URI sends back a YWMException instead of a PhotoData.
			Uri uri = ImageManager.addImage(context.getContentResolver(), title, now, null, path, fileName, null, this.imageData, snapshotQualityValue);

			if (uri != null) {
				PhotoData photoData = new PhotoData();
				photoData.setData(this.imageData);
				photoData.setUri(uri);

				if (uri != null) {
					String photoPath = uri.getPath();
					photoData.set_path(photoPath);
					long photoId = UaTools.getValue(uri.getLastPathSegment(), 0L);
					photoData.set_id(photoId);
				}

				// Orientation is 0 because the pixels were already rotated above.
				photoData.setOrientation(0);

				logger.e(uri.getPath());

				// The path is rebuilt from the directory and name given to addImage, then used
				// below to read the saved size.
				photoData.setFilename(path + "/" + fileName);
				if (this.recordKey > 0) {
					photoData.setStartTime(this.recordKey);
					photoData.setType(2);
				} else {
					photoData.setType(1);
				}

				long rowId = 0;
				if (gpsData != null) {
					// The location row is written first, so its row id can be linked to the photo
					// and used for the address update.
					rowId = dbHelper.insertLocation(gpsData);
					gpsData.setLastedLocationRowId(rowId);

					// Geocoding runs only when the address is empty, the network is available, the
					// address preference is on and the location insert returned a positive row id.
					if (UaTools.isNull(gpsData.getAddress()) && Common.isNetworkAvailable(this.context) && RecordPreferences.isUseAddress(this.context)) {
						if (rowId > 0) {
							Location location = gpsData.getLocation();
							final LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
							Geocoder gc = new Geocoder(this.context);
							String address = GeoHelper.geoCoding(this.context, gc, current);
							gpsData.setAddress(address);

							// Writes the looked-up address into the ADDRESS column of the
							// TLOCATION row just inserted.
							dbHelper.updateField("TLOCATION", "IDX", gpsData.getLastedLocationRowId(), "ADDRESS", gpsData.getAddress());
						}
					}

					photoData.setAddress(gpsData.getAddress());
				}

				// The size is read from disk, so it is 0 if nothing exists at the rebuilt path.
				photoData.setFilesize(new File(photoData.getFilename()).length());
				photoData.setLocationIdx(rowId);
				photoData.setSavetime(now);
				long locationIdx = dbHelper.insertTphoto(photoData);
				photoData.setLocationIdx(locationIdx);

				photoData.setGpsData(gpsData);
				return new AsyncTaskResult<Object>(photoData);
			} else {
				return new AsyncTaskResult<Object>(new YWMException("photo save fail.."));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new AsyncTaskResult<Object>(e);
		} finally {
			AutoBoyWakeLockManager.stop(this.context, SnapShotTask.class.getName());
		}
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<Object> result) {
		super.onPostExecute(result);
		// Only a successful result holding a PhotoData reaches the callback; errors produce no
		// callback here.
		if (result != null && !result.existError() && result.getResult() != null) {
			PhotoData photoData = (PhotoData) result.getResult();
			if (photoData != null && snapshotPreviewCallback != null) {
				snapshotPreviewCallback.loadThumbnailComplete(photoData);
			}
		}
	}

	public interface SnapshotPreviewCallback {
		public void loadThumbnailComplete(PhotoData photoData);
	}

	public String createName(long dateTaken) {
		Date date = new Date(dateTaken);
		// The date pattern comes from a string resource, so file names follow whatever format that
		// resource holds.
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.image_file_name_format));

		return dateFormat.format(date);
	}

}
