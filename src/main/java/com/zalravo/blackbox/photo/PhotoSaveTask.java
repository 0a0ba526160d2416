/*
 * Saves one camera capture as a photo file and database record in the background. A raw preview
 * frame is rotated and compressed to JPEG; an already-encoded capture is decoded, rotated to the
 * display orientation and re-encoded. The bytes go through PhotoSaver into the image subdirectory,
 * then GPS data, an optional reverse-geocoded address and the photo row are written through
 * BlackboxDatabase. doInBackground returns a Result holding either the PhotoData or the caught
 * exception, and only a successful PhotoData reaches the listener in onPostExecute.
 */
package com.zalravo.blackbox.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.media.PhotoSaver;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.service.WakeLockManager;
import com.zalravo.blackbox.util.AddressResolver;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.MediaUtils;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.ImageRotator;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.PhotoData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

public class PhotoSaveTask extends BaseAsyncTask {

    private Logger logger = new Logger(PhotoSaveTask.class);

    /**
     * Holds raw frame bytes in imageFormat when alreadyJpeg is false, otherwise encoded bytes;
     * doInBackground replaces it with the bytes that are finally saved.
     */
    private byte[] jpegData;
    private Context context;
    /**
     * A positive value is stored on the PhotoData and gives type 2; zero or less gives type 1.
     */
    private long startTime;
    private PhotoSaveListener listener;
    private int imageFormat;
    private int frameWidth;
    private int frameHeight;
    private boolean alreadyJpeg;
    private BlackboxDatabase database;
    /**
     * Passed to RecordingUtils to derive the rotation in degrees for both the raw and the encoded
     * path.
     */
    private int sensorOrientation;

    public PhotoSaveTask(
            Context context,
            byte[] jpegData,
            int imageFormat,
            int frameWidth,
            int frameHeight,
            long startTime,
            PhotoSaveListener listener,
            boolean alreadyJpeg,
            int sensorOrientation) {
        this.jpegData = jpegData;
        this.context = context;
        this.startTime = startTime;
        this.listener = listener;
        this.imageFormat = imageFormat;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.alreadyJpeg = alreadyJpeg;
        this.sensorOrientation = sensorOrientation;

        // The database helper is created on whichever thread constructs the task, before it is
        // started.
        database = new BlackboxDatabase(context);
    }

    @Override
    protected Result<Object> doInBackground(Object... params) {

        // The first task argument must be a GpsData or null, as supplied by
        // startTaskWith(gpsData).
        GpsData gpsData = (GpsData) params[0];

        try {
            int quality = AppSettings.getQualityPercent(context);

            // The release sits in the finally block, so it also runs on the early returns for null
            // bitmaps and on exceptions.
            WakeLockManager.acquireIfEnabled(context, PhotoSaveTask.class.getName());

            // 카메라 프리뷰 프레임(YUV)을 회전한 뒤 JPEG으로 압축한다.
            int orientation = 0;

            if (!alreadyJpeg) {
                orientation = RecordingUtils.getCameraRotationDegrees(context, sensorOrientation);
                int width, height;

                // A 90 or 270 degree rotation swaps the axes: a 1280x720 frame becomes 720x1280,
                // and YuvImage and the crop rectangle must use those swapped sizes.
                if (orientation == 0 || orientation == 180) {
                    width = frameWidth;
                    height = frameHeight;
                } else {
                    width = frameHeight;
                    height = frameWidth;
                }

                // The rotator takes the unrotated frame size and returns a buffer laid out for the
                // width and height chosen above.
                byte[] rotatedData = ImageRotator.rotateByOrientation(context, jpegData, frameWidth, frameHeight, orientation);
                // Null strides let YuvImage compute default row strides from the width.
                YuvImage yuv = new YuvImage(rotatedData, imageFormat, width, height, null);
                Rect rect = new Rect(0, 0, width, height);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                yuv.compressToJpeg(rect, quality, out);

                jpegData = out.toByteArray();
            }

            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            String dateString = RecordingUtils.formatTime(context, currentTimeMillis);
            String filename = dateString + ".jpg";

            // For encoded input, a null bitmap from either decoding or scaling returns an error
            // Result before any file is written.
            if (alreadyJpeg) {

                Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);

                if (bitmap == null) { // 이미지 만들어 질 때 예외처리 만들자
                    return new Result<Object>(new Exception("Bitmap is null..."));
                }

                orientation = RecordingUtils.getCameraDisplayOrientation(context, sensorOrientation);

                Bitmap bitmap2 = RecordingUtils.scaleBitmap(bitmap, orientation, bitmap.getWidth(), bitmap.getHeight());

                if (bitmap2 == null) { // 이미지 만들어 질 때 예외처리 만들자
                    return new Result<Object>(new Exception("Bitmap is null..."));
                }

                // bitmap2 is recycled only after its bytes have been produced, since encoding
                // needs its pixels.
                jpegData = MediaUtils.toPngBytes(bitmap2);
                bitmap2.recycle();
            }

            logger.error("orientation-->" + orientation);

            String imageSubDir = RecordingUtils.createSubDirectory(context.getString(R.string.directory_image));
            String fileAbsolutePath = imageSubDir + "/" + filename;

            // String.replace swaps every ".jpg" in the path, so "dir/a.jpg" becomes
            // "dir/a_pending.jpg".
            String pendingFileName = fileAbsolutePath.replace(".jpg", "_pending.jpg");
            Uri uri = PhotoSaver.addImage(context, context.getContentResolver(), dateString, currentTimeMillis, null, fileAbsolutePath, pendingFileName, null, jpegData, quality, orientation);

            // On Android Q and later the pending file is renamed to the final path; earlier
            // versions skip the rename.
            if (AppUtils.isAndroidQOrLater()) {
                // Rename output file
                RecordingUtils.renameFile(pendingFileName, fileAbsolutePath);
            }

            PhotoData photoData = new PhotoData();
            photoData.setData(jpegData);
            photoData.setUri(uri);

            // When PhotoSaver returns no Uri, the path and id stay unset; otherwise the id is
            // parsed from the last path segment, defaulting to 0.
            if (uri != null) {
                logger.error(uri.getPath());
                photoData.set_path(uri.getPath());
                photoData.set_id(ValueUtils.parseLong(uri.getLastPathSegment(), 0));
            }

            photoData.setOrientation(0);
            photoData.setFilename(imageSubDir + "/" + filename);

            // Type 2 is used when a start time was supplied, type 1 otherwise.
            if (startTime > 0) {
                photoData.setStartTime(startTime);
                photoData.setType(2);
            } else {
                photoData.setType(1);
            }

            // Stays 0 when there is no GPS data, and that 0 is stored as the photo's location
            // index.
            long gpsIndex = 0;

            if (gpsData != null) {
                gpsIndex = database.insertGpsData(gpsData);
                gpsData.setLastedLocationRowId(gpsIndex);

                // The address is looked up only when it is empty, the network is connected, the
                // date-stamp setting is on and the GPS insert returned a positive row id. The
                // result is written back to the ADDRESS column of the TLOCATION row whose IDX is
                // that id.
                if (ValueUtils.isEmpty(gpsData.getAddress())) {
                    if (RecordingUtils.isNetworkConnected(context)) {
                        if (AppSettings.isDateStampEnabled(context)) {
                            if (gpsIndex > 0) {
                                Location location = gpsData.getLocation();
                                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                Geocoder geocoder = new Geocoder(context);
                                String address = AddressResolver.getAddressFromLatLng(context, geocoder, latLng);
                                gpsData.setAddress(address);

                                database.updateStringColumn("TLOCATION", "IDX",
                                        gpsData.getLastedLocationRowId(), "ADDRESS", gpsData.getAddress());

                            }
                        }
                    }
                }
                photoData.setAddress(gpsData.getAddress());
            }

            File tempFile = new File(photoData.getFilename());
            // File.length returns 0 when nothing exists at the filename path.
            photoData.setFilesize(tempFile.length());
            photoData.setLocationIdx(gpsIndex);
            photoData.setSavetime(currentTimeMillis);

            // The GPS row index is set before insertPhoto so it is included in the inserted photo
            // row.
            long rowId = database.insertPhoto(photoData);
            photoData.setLocationIdx(rowId);

            photoData.setGpsData(gpsData);

            return new Result<Object>(photoData);

        } catch (Exception e) {
            // Any failure becomes an error Result, which makes onPostExecute skip the listener.
            e.printStackTrace();
            return new Result<Object>(e);

        } finally {
            WakeLockManager.releaseIfEnabled(context, PhotoSaveTask.class.getName());
        }
    }

    @Override
    protected void onPostExecute(Result<Object> result) {
        super.onPostExecute(result);

        // Runs on the main thread; a null, failed or empty result produces no callback. Per
        // AsyncTask, a task cancelled through cancelTask gets onCancelled instead of this method.
        if (result == null || result.hasError() || result.getValue() == null) {
            return;
        }

        PhotoData photoData = (PhotoData) result.getValue();

        if (photoData != null && listener != null) {
            listener.onSaved(photoData);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Receives the saved PhotoData on the main thread, after the file and database rows are
     * written.
     */
    public interface PhotoSaveListener {
        void onSaved(PhotoData photoData);
    }
}
