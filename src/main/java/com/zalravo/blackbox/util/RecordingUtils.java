/*
 * Static helpers that the recorder, player, upload and settings code call for storage paths,
 * MediaStore records, camera rotation, upload gating and UI messages. Recording paths are built
 * from StorageConfig's base directory plus subdirectory names taken from string resources.
 * createRecordingPath marks the file being written with a _recording. infix, which
 * listRecordedFiles and listUnregisteredFiles filter out. insertVideoToMediaStore registers a
 * finished video and, on Android Q or later, renames it from a source to a target path. Storage
 * Access Framework writes and deletes need a tree URI saved in PreferenceStore for a path and
 * still held as a persisted write grant, which getPersistedUri checks on each use; toasts and the
 * installed-app cache go through the GlobalApplication behind the context.
 */
package com.zalravo.blackbox.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.ChannelStatus;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.camera.CameraManager;
import com.zalravo.blackbox.camera.media.PhotoSaver;
import com.zalravo.blackbox.player.JJangPlayer;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.preference.app.AbsApplicationsLoader;
import com.zalravo.blackbox.preference.app.AppInfo;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.service.RecorderService;
import com.zalravo.blackbox.support.CheckBackgroundLocationPermissionActivity;
import com.zalravo.blackbox.util2.DateFormats;
import com.zalravo.blackbox.util2.FileUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.util2.FilePathUtils;
import com.zalravo.blackbox.util2.PermissionUtils;
import com.zalravo.blackbox.util2.StorageUtils;
import com.zalravo.blackbox.video.youtube.UploadService;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.Size;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RecordingUtils {

    /**
     * One logger shared by the static methods for debug output on volume lookups, renames and SAF
     * deletions.
     */
    private static final Logger logger = new Logger(RecordingUtils.class);

    /**
     * Types 2 and 9 each get their own localized label; every other type, including unknown
     * values, falls back to a third label.
     */
    public static String getMovieTypeLabel(Context context, int movieType) {
        String label;
        if (movieType == 2) {
            label = AppUtils.getLocalizedString(context, 2131755036);
        } else if (movieType == 9) {
            label = AppUtils.getLocalizedString(context, 2131755454);
        } else {
            label = AppUtils.getLocalizedString(context, 2131755156);
        }
        return label;
    }

    /**
     * Goes through startUploadService, so nothing starts unless the network, account, backup and
     * channel checks there pass.
     */
    public static void startUpload(Context context) {
        Intent intent = new Intent(context, UploadService.class);
        startUploadService(context, intent);
    }

    /**
     * Same path as startUpload, with the flag carried to the upload service as the CHANGE_ACCOUNT
     * boolean extra.
     */
    public static void startUploadChangeAccount(Context context, boolean isChangeAccount) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("CHANGE_ACCOUNT", isChangeAccount);
        startUploadService(context, intent);
    }

    /**
     * Returns an empty list when the path is not a directory or nothing matches. Otherwise the
     * array is wrapped by Arrays.asList and sorted by FileUtils.sortByModified, so the result is
     * fixed-size and callers cannot add or remove entries.
     */
    public static List<File> listRecordedFiles(String dirPath) {
        File directory = new File(dirPath);
        List<File> files = new ArrayList<File>();
        if (directory.isDirectory()) {
            File[] filesInDir = directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // Lowercased first so .SRT and .Srt subtitle files are excluded too.
                    if (filename.toLowerCase().endsWith(".srt")) {
                        return false;
                    }
                    // Any name containing _recording. is a file still being written by a
                    // createRecordingPath path, so it never shows up as a finished recording.
                    return (filename.indexOf("_recording." ) <= -1);
                }
            });
            if (filesInDir != null && filesInDir.length != 0) {
                files = Arrays.asList(filesInDir);
                FileUtils.sortByModified(files);
            }
        }
        return files;
    }

    /**
     * Same filter as listRecordedFiles, plus any file whose full path equals the filename of a
     * MovieData in movies is dropped, leaving files on disk that no record points to. Matching is
     * by exact string, so a record storing the same file under a different path spelling does not
     * exclude it. A null movies list skips that check; each file is compared against every record.
     */
    public static List<File> listUnregisteredFiles(String dirPath, final List<MovieData> movies) {
        File directory = new File(dirPath);
        List<File> files = new ArrayList<File>();
        if (directory.isDirectory()) {
            File[] filesInDir = directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.toLowerCase().endsWith(".srt")) {
                        return false;
                    }
                    if (filename.indexOf("_recording." ) > -1) {
                        return false;
                    }
                    if (movies != null) {
                        // new File(dir, filename).getPath() joins with the separator, so it
                        // matches records that stored the directory path, a separator and the
                        // name.
                        String filePath = new File(dir, filename).getPath();
                        for (MovieData movie : movies) {
                            if (movie.getFilename().equals(filePath)) {
                                return false;
                            }
                        }
                    }
                    return true;
                }
            });
            if (filesInDir != null && filesInDir.length != 0) {
                files = Arrays.asList(filesInDir);
                FileUtils.sortByModified(files);
            }
        }
        return files;
    }

    /**
     * Converts epoch milliseconds to the file-name timestamp that createRecordingPath embeds.
     */
    public static String formatDate(long time) {
        Date date = new Date(time);
        return DateFormats.formatFileName(date);
    }

    /**
     * Toggles between front and back: if the stored index equals the front id it switches to back,
     * otherwise (back or any other id) to front, then saves and returns it. E.g. back id 0, front
     * id 1: stored 1 gives 0; stored 0 or 2 gives 1.
     */
    public static int resolveCameraIndex(Context param) {
        int currCameraIndex = AppSettings.getCameraIndex(param);
        int backCameraIndex = CameraManager.getInstance().getBackCameraId();
        int frontCameraIndex = CameraManager.getInstance().getFrontCameraId();
        int cameraIndex = currCameraIndex == frontCameraIndex ? backCameraIndex : frontCameraIndex;
        AppSettings.setCameraIndex(param, cameraIndex);
        return cameraIndex;
    }

    /**
     * Rotation in degrees for cameraId, from the record mode and the sensor mounting angle.
     * Whether the mode is treated as front-facing is read from the stored camera index, while the
     * facing used in the final formula comes from cameraId.
     */
    public static int getCameraDisplayOrientation(Context param, int cameraId) {
        boolean isFrontCamera = CameraManager.getInstance().isFrontCamera(AppSettings.getCameraIndex(param));
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int recordMode = AppSettings.getRecordModeIndex(param);
        int degrees = 0;
        // maps the configured rotation mode to a quarter-turn index
        int orientationIndex;
        // Mode 1 turns 180 for the back camera but not the front; mode 3 turns 180 only for the
        // front camera; unknown modes and mode 3 on the back camera stay at 0.
        if (recordMode == 0) {
            orientationIndex = 1;
        } else if (recordMode == 1) {
            if (!isFrontCamera) {
                orientationIndex = 2;
            } else {
                orientationIndex = 0;
            }
        } else if (recordMode == 2) {
            orientationIndex = 3;
        } else if (recordMode == 3 && isFrontCamera) {
            orientationIndex = 2;
        } else {
            orientationIndex = 0;
        }
        switch (orientationIndex) {
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }

        // Facing 1 is CAMERA_FACING_FRONT, whose preview is mirrored, so the sum is negated. E.g.
        // sensor 270, degrees 90: (360 - 360 % 360) % 360 = 0.
        if (cameraInfo.facing == 1) {
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        } else {
            // Adding 360 before the modulo keeps the result non-negative when degrees exceeds the
            // sensor angle; e.g. sensor 90, degrees 270: (90 - 270 + 360) % 360 = 180.
            return (cameraInfo.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Builds recording directory, separator, current time in file-name format, then
     * _recording.mp4. A missing directory is created, and the path is returned whether or not
     * mkdirs succeeds.
     */
    public static String createRecordingPath(Context context) {
        String dirPath = getRecordingDirectory(context);
        File directory = new File(dirPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String date = formatDate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
        return new StringBuilder().append(dirPath)
                .append(File.separator)
                .append(date).append("_recording.").append("mp4").toString();
    }

    /**
     * Shows message as a toast for the given duration. A null context or empty message does
     * nothing.
     */
    public static void showToast(Context context, String message, int duration) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }

        postToast(context, message, duration);
    }

    /**
     * Shows message as a short toast. A null context or empty message does nothing.
     */
    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(message)) {
            return;
        }

        postToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * No null checks here: with a null context getGlobalApplication returns null and the call
     * throws NullPointerException, so the showToast overloads filter first.
     */
    public static void postToast(Context context, String message, int duration) {
        getGlobalApplication(context).showToast(message, duration);
    }

    /**
     * Returns true only when this call recycled the bitmap. On SDK 11 and later the bitmap is left
     * alone and false is returned; below that it is recycled once, skipping one already recycled.
     * Null gives false, as does any exception.
     */
    public static boolean recycleBitmap(Bitmap paramBitmap) {
        if (paramBitmap == null) {
            return false;
        }

        boolean isRecycle = false;
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                isRecycle = false;
            } else {
                if (!paramBitmap.isRecycled()) {
                    paramBitmap.recycle();
                    isRecycle = true;
                }
            }

        } catch (Exception e) {
            isRecycle = false;
        }

        return isRecycle;
    }

    /**
     * Rotates by rotation degrees with bilinear filtering; unlike scaleBitmap the source is not
     * passed to recycleBitmap, so the caller still owns it.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(rotation);

        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
        return newBitmap;
    }

    /**
     * Scales to newWidth by newHeight before rotating, so the target size is given in the source
     * orientation; e.g. 640×480 to 320×240 with rotation 90 yields 240×320. The source then goes
     * through recycleBitmap, which frees it only below SDK 11.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int rotation, int newWidth, int newHeight) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix scaleMatrix = new Matrix();
        // Float division; integer division would truncate a shrinking factor such as 320/640 to 0.
        scaleMatrix.postScale(((float) newWidth / w), ((float) newHeight / h));
        scaleMatrix.postRotate(rotation);

        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, scaleMatrix, true);
        recycleBitmap(bitmap);
        return newBitmap;
    }

    /**
     * True if the path already exists, even as a plain file, or if mkdirs creates it.
     */
    public static boolean ensureDirectory(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * False for a missing path or a regular file; otherwise reports File.canWrite.
     */
    public static boolean isWritableDirectory(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            return file.canWrite();
        } else {
            return false;
        }
    }

    /**
     * Returns true regardless of context.
     */
    public static boolean isSupported(Context context) {
        return true;
    }

    /**
     * Picks the first MediaStore external volume whose name occurs in path, comparing lowercase
     * under Locale.ENGLISH so the device locale cannot change the result. Set iteration order
     * decides between overlapping names. With no match or a null set, defaultVolume is returned.
     * getExternalVolumeNames needs API 29, and the only caller here is inside the
     * isAndroidQOrLater branch.
     */
    public static String findExternalVolumeName(Context context, String path, String defaultVolume) {
        Set<String> volumeNames = MediaStore.getExternalVolumeNames(context);
        if (volumeNames != null) {
            for (String volume : volumeNames) {
                if (volume == null || !path.toLowerCase(Locale.ENGLISH).contains(volume.toLowerCase(Locale.ENGLISH))) {
                    continue;
                }
                logger.debug("volume : %s", volume);
                return volume;
            }
        }

        return defaultVolume;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount counts as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED) ? true : false;
    }

    /**
     * Registers a finished video with MediaStore and returns the new content URI, or null if the
     * insert yields none or anything throws. On Android Q or later the file at sourcePath is
     * renamed to targetPath right after the insert, and the rename result does not affect the
     * return value.
     */
    public static Uri insertVideoToMediaStore(Context context, String sourcePath, String targetPath,
                                              MovieData movieData, GpsData gpsData, String relativeDir) {
        try {
            File file = new File(targetPath);
            ContentValues contentValues = new ContentValues();

            String name = file.getName();
            // Fixed prefix plus the target file name without its extension; below Android Q this
            // title is also the display name.
            String title = "Autoboy Blackbox - " + FilePathUtils.removeExtension(name);
            contentValues.put(MediaStore.Video.Media.TITLE, title);

            String location = movieData.getAddress();
            // An empty address leaves DESCRIPTION unset rather than storing a blank.
            if (!ValueUtils.isEmpty(location)) {
                contentValues.put(MediaStore.Video.Media.DESCRIPTION, location);
            }

            long startTime = movieData.getStarttime();
            long endTime = movieData.getEndtime();

            // Integer division truncates to whole seconds: start 10,000 ms and end 75,500 ms give
            // 65.
            long duration = (endTime - startTime) / 1000;
            String category = AppUtils.getLocalizedString(context, 2131755051);

            contentValues.put(MediaStore.Video.Media.ALBUM, category);
            contentValues.put(MediaStore.Video.Media.ARTIST, "Autoboy");
            contentValues.put(MediaStore.Video.Media.DURATION, duration);
            contentValues.put(MediaStore.Video.Media.SIZE, movieData.getFilesize());

            String videoSize = movieData.getVideoSize();
            contentValues.put(MediaStore.Video.Media.RESOLUTION, videoSize);

            // DATE_ADDED and DATE_MODIFIED are in seconds and DATE_TAKEN in milliseconds, so the
            // same end time is divided by 1000 for two of them only.
            contentValues.put(MediaStore.Video.Media.DATE_ADDED, endTime / 1000);
            contentValues.put(MediaStore.Video.Media.DATE_TAKEN, endTime);
            contentValues.put(MediaStore.Video.Media.DATE_MODIFIED, endTime / 1000);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");

            String filePath = movieData.getFilename();
            contentValues.put(MediaStore.Video.Media.DATA, filePath);
            contentValues.put(MediaStore.Video.Media.BUCKET_ID, PhotoSaver.BUCKET_ID);
            contentValues.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, StorageConfig.APP_FOLDER_NAME);

            // Coordinates are written only when a GPS fix is supplied.
            if (gpsData != null) {
                contentValues.put(MediaStore.Video.Media.LATITUDE, gpsData.getLat());
                contentValues.put(MediaStore.Video.Media.LONGITUDE, gpsData.getLon());
            }

            Uri external = null;
            // On Q and later RELATIVE_PATH places the row under DCIM when the base directory
            // contains /DCIM, otherwise under Movies, followed by relativeDir.
            if (AppUtils.isAndroidQOrLater()) {
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, name);
                String key = MediaStore.Video.Media.RELATIVE_PATH;
                String path = StorageConfig.getBaseDir();
                String value;
                if (path.lastIndexOf("/DCIM") > -1) {
                    value = String.format("%s/%s", Environment.DIRECTORY_DCIM, relativeDir);
                } else {
                    value = String.format("%s/%s", Environment.DIRECTORY_MOVIES, relativeDir);
                }
                contentValues.put(key, value);
                contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                // The volume is matched against sourcePath; with no match the primary external
                // volume is used.
                external = MediaStore.Video.Media.getContentUri(findExternalVolumeName(context, sourcePath, MediaStore.VOLUME_EXTERNAL_PRIMARY));
            } else {
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, title);
                external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }

            final ContentResolver resolver = context.getContentResolver();
            // On Q and later the rename below runs even when insert returned null.
            final Uri saved = resolver.insert(external, contentValues);
            if (AppUtils.isAndroidQOrLater()) {
                renameFile(sourcePath, targetPath);
            }

            if (saved != null) {
                // After the rename, IS_PENDING is written as 0 again on the saved row.
                if (AppUtils.isAndroidQOrLater()) {
                    contentValues.clear();
                    contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
                    resolver.update(saved, contentValues, null, null);
                }
                // ACTION_NEW_VIDEO goes out only when a row was created, carrying its content URI.
                Intent intent = new Intent(Camera.ACTION_NEW_VIDEO, saved);
                context.sendBroadcast(intent);
            }
            return saved;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Deletes through the Storage Access Framework when a persisted tree exists for the path, else
     * with File.delete. In the tree branch the path must contain one of three resource strings
     * holding at least one slash; only its first two segments are walked, and the named child is
     * deleted only if it is a writable file. Returns false for null or missing files and when no
     * string matches.
     */
    public static boolean deleteFile(Context context, File filePath) throws IOException, IllegalAccessException, InvocationTargetException {
        boolean result = false;
        if (filePath != null && filePath.exists()) {

            logger.debug("deleteFile file.getPath : %s", filePath.getPath());

            // The preference key for the tree URI is the file's own path.
            DocumentFile photoDirectory = getDocumentFile(context, filePath.getPath());

            if (photoDirectory != null && photoDirectory.exists()) {

                final String path = filePath.getPath();

                final String primaryPath = context.getString(2131755107);
                final String secondaryPath = context.getString(2131755105);
                final String eventdPath = context.getString(2131755106);

                String subDir[] = null;
                // The three strings are tried in this order and the first one contained in the
                // path decides the subdirectory.
                if (path.indexOf(primaryPath) > -1) {
                    subDir = primaryPath.split("/");
                } else if (path.indexOf(secondaryPath) > -1) {
                    subDir = secondaryPath.split("/");
                } else if (path.indexOf(eventdPath) > -1) {
                    subDir = eventdPath.split("/");
                }

                if (subDir != null && subDir.length >= 2) {
                    final String name = FilePathUtils.getName(filePath.getPath());
                    // Both segments must exist in the tree; a missing first one makes findFile
                    // return null and the next call throw.
                    photoDirectory = photoDirectory.findFile(subDir[0]);
                    photoDirectory = photoDirectory.findFile(subDir[1]);
                    DocumentFile file = photoDirectory.findFile(name);
                    if (file != null) {
                        if (file.isFile() && file.canWrite()) {
                            result = file.delete();
                            logger.debug("deleteFile isDeleted : %b", result);
                        }
                    }
                }
            } else {
                result = filePath.delete();
            }
        }
        return result;
    }

    /**
     * Only a regular file is renamed; a missing source or a directory returns false without
     * trying. File.renameTo reports false when the move fails, e.g. across mount points.
     */
    public static boolean renameFile(String srcPath, String desPath) {
        boolean result = false;

        File srcFile = new File(srcPath);

        if (srcFile.isFile()) {
            result = srcFile.renameTo(new File(desPath));
        }

        logger.debug("renameTo isSuccess : %b", result);

        return result;
    }

    /**
     * Exact, case-sensitive match of the stored account name against one fixed value; a null name
     * gives false.
     */
    public static boolean isDeveloperAccount(Context context) {
        String name = PreferenceStore.getAccountName(context);
        if ("developer@mail.example".equals(name)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delegates to GlobalApplication.hasActiveActivity; a null context gives false.
     */
    public static boolean isAppAlive(Context context) {
        GlobalApplication application = getGlobalApplication(context);
        if (application != null) {
            return application.hasActiveActivity();
        } else {
            return false;
        }
    }

    /**
     * Joins the StorageConfig directory and subDir with a forward slash and creates it when
     * missing, without reporting a mkdirs failure. Null is returned only if building the path
     * throws.
     */
    public static String createSubDirectory(String subDir) {
        String result = null;
        try {
            result = StorageConfig.getAutoboyDir() + "/" + subDir;
            File directory = new File(result);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * setPackage limits delivery to receivers in this app's own package, so the parcel is not
     * broadcast to other apps.
     */
    public static void sendBroadcastWithParcel(Context context, String action, String extra, Parcelable parcelable) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(extra, parcelable);
        context.sendBroadcast(intent);
    }

    /**
     * Background location is not a separate permission before Android Q, so true is returned
     * there; from Q on every permission in PERMISSIONS must be granted.
     */
    public static boolean hasBackgroundLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return !PermissionUtils.lacksAnyPermission(context, CheckBackgroundLocationPermissionActivity.PERMISSIONS);
        }
        return true;
    }

    /**
     * Null or empty input gives null, otherwise String.split, whose separator is a regular
     * expression, so "|" or "." must be escaped. Trailing empty tokens are dropped by split.
     */
    public static String[] splitString(String value, String separator) {
        if (value != null && !"".equals(value)) {
            return value.split(separator);
        }
        return null;
    }

    /**
     * Exact, case-sensitive membership of token among the split parts; null or empty value, or a
     * null token, gives false. E.g. value "a,b,c" with separator "," finds "b" but not "b ". The
     * empty check comes first because splitString returns null for empty input.
     */
    public static boolean containsToken(String value, String token, String separator) {
        if (value == null || value.length() == 0) {
            return false;
        }

        String[] strings = splitString(value, separator);
        for (String s : strings) {
            if (token != null && token.equals(s)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Queries the signed-in user's channels, asking only for the status part and the items/status
     * field to keep the response small, and returns true if any channel reports isLinked. Network
     * and authorization failures propagate as IOException.
     */
    public static boolean isYouTubeLinked(YouTube youTube) throws IOException {
        YouTube.Channels.List channelList = youTube.channels().list("status");
        channelList.setMine(true);
        channelList.setFields("items/status");

        ChannelListResponse listResponse = channelList.execute();
        List<Channel> channels = listResponse.getItems();
        if (channels != null) {
            for (Channel channel : channels) {
                ChannelStatus channelStatus = channel.getStatus();
                if(channelStatus != null) {
                    if (channelStatus.getIsLinked()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Like isConnectedWithAccount without the backup setting: active network, a stored account
     * name and the saved channel-linked flag.
     */
    public static boolean isConnectedWithAccount2(Context param) {

        if (!isNetworkConnected(param)) {
            return false;
        }

        String account = PreferenceStore.getAccountName(param);
        boolean isLinked = PreferenceStore.isYoutubeChannelLinked(param);

        return (account != null && isLinked);
    }

    /**
     * All four must hold: active network, stored account, backup enabled, and the saved
     * channel-linked flag. The flag is read from preferences; YouTube is not queried.
     */
    public static boolean isConnectedWithAccount(Context context) {

        if (!isNetworkConnected(context)) {
            return false;
        }

        String account = PreferenceStore.getAccountName(context);
        boolean isAllowed = AppSettings.isBackupEnabled(context);
        boolean isLinked = PreferenceStore.isYoutubeChannelLinked(context);

        return (account != null && isAllowed && isLinked);
    }

    /**
     * Returns the session list cached on GlobalApplication when it is non-empty; otherwise loads
     * every installed application with metadata, labels each, sorts with the application-name
     * comparator and stores the list as the new cache. An empty cache therefore triggers a full
     * reload on every call.
     */
    public static List<AppInfo> getInstalledApps(Context context) {
        GlobalApplication globalApplication = getGlobalApplication(context.getApplicationContext());
        List<AppInfo> result = globalApplication.getSessionList();
        if (result == null || result.size() == 0) {
            result = new ArrayList<>();
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo == null) {
                    continue;
                }
                String label = packageInfo.loadLabel(packageManager).toString();
                result.add(new AppInfo(packageInfo, label));
            }
            Collections.sort(result, new AbsApplicationsLoader.ApplicationNameComparator(packageManager));
            globalApplication = getGlobalApplication(context.getApplicationContext());
            globalApplication.setSessionList(result);
        }

        return result;
    }

    /**
     * Only cancels the toast held by GlobalApplication; no data is removed. A null context throws,
     * since getGlobalApplication then returns null.
     */
    public static void clearAppData(Context context) {
        getGlobalApplication(context).cancelToast();
    }

    /**
     * Returns null when param or its application context is null, so postToast and
     * clearAppData need a non-null context. The cast throws ClassCastException if the application
     * is not a GlobalApplication.
     */
    public static GlobalApplication getGlobalApplication(Context param) {
        if (param != null && param.getApplicationContext() != null) {
            return (GlobalApplication) param.getApplicationContext();
        }
        return null;
    }

    /**
     * The camera button: the next camera id (wrapping around) is stored, so the camera opened next
     * is that one.
     */
    public static void onRecordButtonPressed(Context context) {
        int count = CameraManager.getInstance().getCameraCount();
        if (count > 0) {
            // The modulo wraps the id into 0 to count-1; e.g. stored 1 with 2 cameras gives 0.
            AppSettings.setCameraId(context, (AppSettings.getDefaultCameraId(context) + 1) % count);
        }
    }

    /**
     * A new Settings wrapper on each call, holding the given context.
     */
    public static Settings getSettings(Context context) {
        return new Settings(context);
    }

    /**
     * Display settings that screens other than the recorder follow.
     */
    public static class Settings {
        private final Context context;

        Settings(Context context) {
            this.context = context;
        }

        /**
         * The same test that gives the recorder its simple preview layout.
         */
        public boolean isSimpleMode() {
            return AppSettings.isBackgroundRecording(context);
        }
    }

    /**
     * A cancelable dialog with one localized positive button and no listeners.
     */
    public static void showAlert(Context context, String title, String message) {
        showDialog(context, title, message, AppUtils.getLocalizedString(context, 2131755094), null, null, null, null, true);
    }

    /**
     * For an Activity context the dialog is dropped when the activity is no longer alive, so no
     * window is attached to a finished activity. Any other context, such as the application, goes
     * straight to the builder. Null buttons and listeners are handed through as given.
     */
    public static void showDialog(Context context, String title, String message, String positiveButton,
                                  String negativeButton,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener,
                                  DialogInterface.OnCancelListener cancelListener,
                                  boolean isCancelable) {
        if ((context instanceof Activity) && context != null) {
            if (!AppUtils.isActivityAlive((Activity) context)) {
                return;
            }
        }

        MessageDialogBuilder builder = new MessageDialogBuilder(context, title, message, positiveButton, negativeButton);
        builder.setPositiveListener(positiveListener);
        builder.setNegativeListener(negativeListener);
        builder.setOnCancelListener(cancelListener);
        builder.setCancelable(isCancelable);
        builder.buildDialog();
        builder.show();
    }

    public static void showDialogWithTwoButtons(Context context, String title, String message,
                                                String confirm, String decline,
                                                DialogInterface.OnClickListener positiveListener,
                                                DialogInterface.OnClickListener negativeListener) {
        showDialog(context, title, message, confirm, decline, positiveListener, negativeListener, null, true);
    }

    public static void showDialogWithButton(Context context, String title, String message, String confirm, DialogInterface.OnClickListener positiveListener) {
        showDialog(context, title, message, confirm, null, positiveListener, null, null, true);
    }

    public static boolean alwaysAllowed() {
        return true;
    }

    /**
     * Returns true when it started, showed, finished or restarted something, false when auto start
     * is off or no case applies, including GPS on with an activity already alive and GPS off with
     * delay true.
     */
    public static boolean startRecordingIfReady(Context param, boolean delay) {
        if (!AppSettings.isAutoStartEnabled(param)) {
            return false;
        }

        LocationManager locationManager = (LocationManager) param.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // With GPS on, cancelRecorderOnPowerDisconnect runs before either auto-start dialog is
            // chosen.
            IntentHelper.cancelRecorderOnPowerDisconnect(param);

            if (AppSettings.isStartInBackground(param)) {
                IntentHelper.startAutoStartDialogInBackground(param);
                return true;
            }

            // When no activity is alive, the flag stored under the Recorder class name chooses the
            // background dialog over the foreground one.
            if (!isAppAlive(param)) {
                if (IntentHelper.isFlagEnabled(param, Recorder.class.getCanonicalName())) {
                    IntentHelper.startAutoStartDialogInBackground(param);
                    return true;
                } else {
                    IntentHelper.startAutoStartDialog(param);
                    return true;
                }
            }
        } else {
            // With GPS off and delay false, the auto-start dialog is finished and the recorder
            // restarted if it is running.
            if (!delay) {
                IntentHelper.finishAutoStartDialog(param);
                IntentHelper.restartRecorderIfRunning(param);
                return true;
            }
        }

        return false;
    }

    /**
     * Nothing is sent unless isConnectedWithAccount holds. The intent is then fired as a pending
     * intent built by IntentHelper.
     */
    public static void startUploadService(Context context, Intent intent) {
        if (!isConnectedWithAccount(context)) {
            return;
        }

        boolean result = false;
        int saveLoc = AppSettings.getUploadCondition(context);
        // Condition 0 allows an upload only while RecorderService is not running; any other value
        // allows it at once.
        if (saveLoc == 0) {
            result = !IntentHelper.isServiceRunning(context, RecorderService.class.getCanonicalName(), false);
        } else {
            result = true;
        }

        if (result) {
            IntentHelper.sendPendingIntent(IntentHelper.getPendingIntent(context, intent, true));
        }
    }

    /**
     * Base directory plus a subdirectory name from a string resource; nothing is created here,
     * unlike getOrCreateDirectory.
     */
    public static String getSecondaryDirectory(Context context) {
        String secondaryDir = AppUtils.getLocalizedString(context, 2131755106);
        return new StringBuilder()
                .append(StorageConfig.getBaseDir())
                .append(File.separator)
                .append(secondaryDir).toString();
    }

    /**
     * Same construction with another resource; createRecordingPath, getTempDirectory and
     * getSizeOverBuffer all derive from this path.
     */
    public static String getRecordingDirectory(Context param) {
        String primaryDir = AppUtils.getLocalizedString(param, 2131755107);
        return new StringBuilder()
                .append(StorageConfig.getBaseDir())
                .append(File.separator)
                .append(primaryDir).toString();
    }

    /**
     * Returns the path even when mkdirs fails.
     */
    public static String getOrCreateDirectory(Context param) {
        String dirPath = getSecondaryDirectory(param);
        File directory = new File(dirPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        return dirPath;
    }

    /**
     * A sibling of the recording directory with a _temp suffix, e.g. ".../X" becomes ".../X_temp".
     * Unlike the other directory helpers it returns null when creation fails.
     */
    public static String getTempDirectory(Context param) {
        String dirPath = new StringBuilder().append(getRecordingDirectory(param)).append("_temp").toString();
        File directory = new File(dirPath);
        if (!directory.exists()) {
            if (directory.mkdirs()) {
                return dirPath;
            }
            return null;
        }
        return dirPath;
    }

    /**
     * Bytes that the recording directory holds beyond the buffer size; e.g. a 500 MB buffer
     * subtracts 524,288,000 bytes. The result is negative while the directory is under it.
     */
    public static long getSizeOverBuffer(Context context) {
        String primaryDir = getRecordingDirectory(context);
        // The long 1024L operands force long arithmetic, so large buffer settings do not overflow
        // int.
        long keepBytes = AppSettings.getBufferSize(context) * 1024L * 1024L;
        return FileUtils.getDirectorySize(primaryDir) - keepBytes;
    }

    /**
     * Both times are truncated to whole seconds before subtracting: 10,999 ms to 13,000 ms counts
     * as 13 - 10 = 3 s, though 2.001 s passed. Short means under seconds.
     */
    public static boolean isShortMovie(MovieData value, int seconds) {
        long startTime = value.getStarttime()/1000;
        long endTime = value.getEndtime()/1000;
        return (endTime - startTime < seconds);
    }

    /**
     * Segment setting times the per-minute amount from PreferenceStore, whose default argument is
     * 1,048,576; e.g. 60 × 1,048,576 = 62,914,560. getStorageLimitBytes computes the same value.
     */
    public static long getStorageReserveBytes(Context param) {
        return AppSettings.getSegmentSeconds(param) * PreferenceStore.getOneMinuteFileAmount(param, 1048576L);
    }

    public static long getStorageLimitBytes(Context param) {
        return AppSettings.getSegmentSeconds(param) * PreferenceStore.getOneMinuteFileAmount(param, 1048576L);
    }

    /**
     * Requires the limit plus 1,825,361,100 bytes, which is 1.7 × 1024³ rounded down and so
     * matches getStorageLevel's threshold. A -1 from getAvailableSpace returns false.
     */
    public static boolean hasEnoughStorage(Context param) {
        long availableSpace = StorageUtils.getAvailableSpace(StorageConfig.getBaseDir());
        return (availableSpace == -1) ? false :
                availableSpace >= getStorageLimitBytes(param) + 1825361100L;
    }

    /**
     * 0 when getAvailableSpace returns -1, 1 when at least 1.7 × 1024³ bytes are free, else 2.
     * E.g. 2,000,000,000 bytes is about 1.86, level 1; 1,500,000,000 is about 1.40, level 2.
     */
    public static int getStorageLevel(Context param) {
        long availableSpace = StorageUtils.getAvailableSpace(StorageConfig.getBaseDir());
        if (availableSpace == -1) {
            return 0;
        }
        return (Double.valueOf(availableSpace) / 1024 / 1024 / 1024) >= 1.7 ? 1 : 2;
    }

    /**
     * Same scale with a 1.35 threshold, so 1,500,000,000 bytes (about 1.40) is level 1 here but 2
     * in getStorageLevel.
     */
    public static int getSmallStorageLevel(Context param) {
        long availableSpace = StorageUtils.getAvailableSpace(StorageConfig.getBaseDir());
        if (availableSpace == -1) {
            return 0;
        }
        return (Double.valueOf(availableSpace) / 1024 / 1024 / 1024) >= 1.35 ? 1 : 2;
    }

    /**
     * Network first, then every condition of isConnectedWithAccount, which checks the network
     * again, then Wi-Fi or the mobile-upload setting.
     */
    public static boolean canUploadVideo(Context param) {
        return isNetworkConnected(param) == false ? false :
                isConnectedWithAccount(param) == false ? false :
                        Utils.isWifi(param) || AppSettings.isMobileUploadEnabled(param);
    }

    /**
     * Below Android Q true without checking; from Q on true only when a persisted writable tree
     * exists for dirPath and its DocumentFile exists.
     */
    public static boolean canAccessFile(Context param, String dirPath) {
        if (AppUtils.isAndroidQOrLater()) {
            boolean writable = false;
            DocumentFile directory = getDocumentFile(param, dirPath);
            if (directory != null) {
                if (directory.exists()) {
                    writable = true;
                } else {
                    writable = false;
                }
            } else {
                writable = false;
            }
            return writable;
        } else {
            return true;
        }
    }

    /**
     * Takes a persistable write grant; ContentResolver throws SecurityException when no such grant
     * was offered, which getPersistedUri catches and logs.
     */
    public static void persistUriPermission(Context param, Uri dirPath) {
        if (dirPath == null) {
            return;
        }
        final int flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        param.getContentResolver().takePersistableUriPermission(dirPath, flags);
    }

    /**
     * Null below Android Q, when no writable persisted URI exists for the path, or when
     * fromTreeUri throws.
     */
    private static DocumentFile getDocumentFile(Context context, String dirPath) {
        if (AppUtils.isAndroidQOrLater()) {
            Uri uriPath = getPersistedUri(context, dirPath);
            if (uriPath != null) {
                try {
                    return DocumentFile.fromTreeUri(context, uriPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads the URI saved under key, takes the persistable write grant again, then looks for it
     * among persisted permissions; it is returned only with write access. Null when nothing is
     * saved, the grant is missing or read-only, or any step throws.
     */
    public static Uri getPersistedUri(Context context, String key) {
        Uri fileUri = PreferenceStore.getSavePath(context, key);
        if (fileUri != null) {
            boolean hasPermission = false;

            try {
                persistUriPermission(context, fileUri);
                List<UriPermission> uriPermissionList = context.getContentResolver().getPersistedUriPermissions();
                if (uriPermissionList != null) {

                    for (UriPermission permission : uriPermissionList) {
                        // The first entry with an equal URI decides; a read-only grant for it
                        // yields null.
                        if (fileUri.equals(permission.getUri())) {
                            hasPermission = permission.isWritePermission();
                            break;
                        }
                    }

                    if (hasPermission) {
                        return fileUri;
                    }
                }
            } catch (Exception e) {
                logger.error("takePersistableUriPermission : %s", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Same formula as getCameraDisplayOrientation, but the mode table ignores the active camera:
     * mode 1 is always 0 and mode 3 always 180. E.g. back camera, sensor 90, mode 2 (270): (90 -
     * 270 + 360) % 360 = 180.
     */
    public static int getCameraRotationDegrees(Context context, int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int recordMode = AppSettings.getRecordModeIndex(context);

        // maps the configured rotation mode to a quarter-turn index
        int orientationIndex;
        if (recordMode == 0) {
            orientationIndex = 1;
        } else if (recordMode == 1) {
            orientationIndex = 0;
        } else if (recordMode == 2) {
            orientationIndex = 3;
        } else if (recordMode == 3) {
            orientationIndex = 2;
        } else {
            orientationIndex = 0;
        }

        int degrees = 0;
        switch (orientationIndex) {
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        } else {
            return (cameraInfo.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Modes 0 and 1 pass through; 2 and above are shifted by 6, so 2 becomes 8 and 3 becomes 9.
     */
    public static int getCameraIdOffset(Context context) {
        int label = AppSettings.getRecordModeIndex(context);
        if (label > 1) {
            label += 6;
        }
        return label;
    }

    /**
     * True for odd modes; Java's remainder keeps the sign, so -1 % 2 is -1 and also counts as
     * true.
     */
    public static boolean isAlternateMode(Context param) {
        return AppSettings.getRecordModeIndex(param) % 2 != 0;
    }

    /**
     * Deletes the file's row from the images or video table and, only if a row was removed,
     * notifies observers of its FileProvider URI. getUriForFile throws IllegalArgumentException
     * for a file outside the provider's configured paths.
     */
    public static void notifyMediaChanged(Context param, File file, boolean isImage) {
        if (file != null) {
            int result = isImage ?
                    deleteImageFromMediaStore(param, file) :
                    deleteVideoFromMediaStore(param, file);
            if (result > 0) {
                Uri fileUri = FileProvider.getUriForFile(param,
                        "com.zalravo.blackbox.provider_paths", file);
                param.getContentResolver().notifyChange(fileUri, null, false);
            }
        }
    }

    public static void notifyVideoRemoved(Context param, File file) {
        notifyMediaChanged(param, file, false);
    }

    public static void notifyImageRemoved(Context param, File file) {
        notifyMediaChanged(param, file, true);
    }

    /**
     * Package-restricted broadcast with no extras, as in sendBroadcastWithParcel.
     */
    public static void sendBroadcastAction(Context param, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(param.getPackageName());
        param.sendBroadcast(intent);
    }

    /**
     * Integer division buckets by 90: 0-89 gives L, 90-179 P, 180-269 RL, 270-359 RP; 360 and up,
     * or -90 and below, give null. -89 to -1 divide to 0, so they give L.
     */
    public static String getRotationCode(int code) {
        switch (code / 90) {
            case 0:
                return "L";
            case 1:
                return "P";
            case 2:
                return "RL";
            case 3:
                return "RP";
        }
        return null;
    }

    /**
     * Same bucketing as getRotationCode, returning a localized label instead.
     */
    public static String getRotationLabel(Context context, int param) {
        int stringRes;
        String rotation;
        switch (param / 90) {
            case 0:
                stringRes = 2131755176;
                break;
            case 1:
                stringRes = 2131755255;
                break;
            case 2:
                stringRes = 2131755456;
                break;
            case 3:
                stringRes = 2131755457;
                break;
            default:
                return null;
        }
        rotation = AppUtils.getLocalizedString(context, stringRes);
        return rotation;
    }

    /**
     * Judged by display rotation only: ROTATION_0 and ROTATION_180 count as portrait, which holds
     * on devices whose natural orientation is portrait but not on landscape-natural ones.
     */
    public static boolean isPortrait(Context context) {

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = manager.getDefaultDisplay().getRotation();
        return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
    }

    /**
     * Size in pixels of the default display plus the density factor; Display.getSize is used from
     * API 13, older releases use the deprecated width and height getters.
     */
    public static Size getScreenSize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        float dp = context.getResources().getDisplayMetrics().density;
        return new Size(size.x, size.y, dp);
    }

    /**
     * The manifest meta-data string, or an empty string when the package lookup throws; a missing
     * key gives null from Bundle.getString.
     */
    public static String getMetaDataString(Context context, String metaDataKey) {
        String value = "";

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                value = appInfo.metaData.getString(metaDataKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return value;
    }

    /**
     * False for a null context or no active network; otherwise NetworkInfo.isConnected, which is
     * false while a network is still connecting.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        } else {
            return activeNetwork.isConnected();
        }
    }

    /**
     * Index 0, and any value outside 1 to 8, gives yyyy-MM-dd HH:mm:ss; 1 to 8 vary the separator
     * and the day, month, year order, all with 24-hour time.
     */
    public static String getDateTimeFormatPattern(int formatType) {
        String pattern;
        switch (formatType) {
            case 1:
                pattern = "yyyy.MM.dd HH:mm:ss";
                break;
            case 2:
                pattern = "yyyy/MM/dd HH:mm:ss";
                break;
            case 3:
                pattern = "MM-dd-yyyy HH:mm:ss";
                break;
            case 4:
                pattern = "MM.dd.yyyy HH:mm:ss";
                break;
            case 5:
                pattern = "MM/dd/yyyy HH:mm:ss";
                break;
            case 6:
                pattern = "dd-MM-yyyy HH:mm:ss";
                break;
            case 7:
                pattern = "dd.MM.yyyy HH:mm:ss";
                break;
            case 8:
                pattern = "dd/MM/yyyy HH:mm:ss";
                break;
            case 0:
            default:
                pattern = "yyyy-MM-dd HH:mm:ss";
                break;
        }
        return pattern;
    }

    /**
     * Date-only counterparts, index for index, of getDateTimeFormatPattern.
     */
    public static String getDateFormatPattern(int formatType) {
        String pattern;
        switch (formatType) {
            case 1:
                pattern = "yyyy.MM.dd";
                break;
            case 2:
                pattern = "yyyy/MM/dd";
                break;
            case 3:
                pattern = "MM-dd-yyyy";
                break;
            case 4:
                pattern = "MM.dd.yyyy";
                break;
            case 5:
                pattern = "MM/dd/yyyy";
                break;
            case 6:
                pattern = "dd-MM-yyyy";
                break;
            case 7:
                pattern = "dd.MM.yyyy";
                break;
            case 8:
                pattern = "dd/MM/yyyy";
                break;
            case 0:
            default:
                pattern = "yyyy-MM-dd";
                break;
        }
        return pattern;
    }

    /**
     * Follows the stored stamp-format index.
     */
    public static String getDateTimePattern(Context context) {
        return getDateTimeFormatPattern(AppSettings.getStampFormatIndex(context));
    }

    /**
     * setBackground exists from API 16; older releases use the deprecated setBackgroundDrawable.
     */
    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting the player from a non-activity context such as a
     * service.
     */
    public static void startPlayerWithType(Context context, long startTime, int movieType, long saveTime) {
        Intent plugin = new Intent(context, JJangPlayer.class);
        plugin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        plugin.putExtra("startTime", startTime);
        plugin.putExtra("movieType", movieType);
        plugin.putExtra("saveTime", saveTime);
        context.startActivity(plugin);
    }

    /**
     * Same launch with only startTime; movieType and saveTime extras are absent.
     */
    public static void startPlayer(Context context, long startTime) {
        Intent plugin = new Intent(context, JJangPlayer.class);
        plugin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        plugin.putExtra("startTime", startTime);
        context.startActivity(plugin);
    }

    /**
     * Offers the URI to any video/mp4 viewer through IntentHelper.startActivitySafely.
     */
    public static void openVideo(Context context, Uri videoUri) {
        final Intent plugin = new Intent(Intent.ACTION_VIEW);
        plugin.setDataAndType(videoUri, "video/mp4");
        IntentHelper.startActivitySafely(context, plugin);
    }

    /**
     * The pattern comes from a string resource and uses the default locale; a formatter is built
     * per call, so none is shared between threads.
     */
    public static String formatTime(Context context, long time) {
        Date date = new Date(time);
        final SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(2131755171));
        return dateFormat.format(date);
    }

    /**
     * From Android Q builds an open-document-tree intent for the storage volume holding dirPath,
     * requesting persistable read, write and prefix grants, and sets the picker's initial location
     * to the path's last segment. Below Q returns null.
     */
    public static Intent createDocumentTreeIntent(Context param, String dirPath) {

        if (AppUtils.isAndroidQOrLater()) {
            File file = new File(dirPath);
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            StorageManager sm = (StorageManager) param.getSystemService(Context.STORAGE_SERVICE);
            sm.getStorageVolumes();
            // getStorageVolume returns null for a path on no known volume, and the next call then
            // throws.
            StorageVolume sv = sm.getStorageVolume(file);

            final Intent intent = sv.createOpenDocumentTreeIntent();
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The initial URI names the volume root; swapping /root/ for /document/ and appending
            // %3A (an encoded colon) plus the last segment points at a folder under that root.
            // E.g. a path ending in /DCIM appends %3ADCIM; deeper folders open at their leaf name
            // directly under the root.
            Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
            String scheme = uri.toString();
            scheme = scheme.replace("/root/", "/document/");
            String path = file.getPath();
            String base = path.substring(path.lastIndexOf("/") + 1);

            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(scheme + "%3A" + base));
            return intent;
        } else {
            return null;
        }
    }

    /**
     * Creates a document named displayName with mimeType inside the tree saved for the configured
     * save path, in the subdirectory chosen by which resource string appears in file. Returns null
     * when no tree is granted, no string matches, the target is not a writable directory, or
     * createFile fails.
     */
    public static Uri getDocumentUri(Context context, String file, String displayName, String mimeType) throws IOException, IllegalAccessException, InvocationTargetException {
        Uri fileUri = null;
        final String dirPath = AppSettings.getSavePath(context);

        DocumentFile file2 = getDocumentFile(context, dirPath);
        if (file2 != null && file2.exists()) {
            final String primaryPath = context.getString(2131755107);
            final String secondaryPath = context.getString(2131755105);
            final String eventPath = context.getString(2131755106);

            String subDir[] = null;
            if (file.indexOf(primaryPath) > -1) {
                subDir = primaryPath.split("/");
            } else if (file.indexOf(secondaryPath) > -1) {
                subDir = secondaryPath.split("/");
            } else if (file.indexOf(eventPath) > -1) {
                subDir = eventPath.split("/");
            }

            // Only the first two slash-separated segments are followed; the first must exist, or
            // the second findFile call throws.
            if (subDir != null && subDir.length >= 2) {
                file2 = file2.findFile(subDir[0]);
                file2 = file2.findFile(subDir[1]);

                if (file2 != null) {
                    if (file2.isDirectory() && file2.canWrite()) {
                        file2 = file2.createFile(mimeType, displayName);
                        if (file2 != null) {
                            fileUri = file2.getUri();
                        }
                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Six lines, each a localized caption, a space and a value: start time, end time, type label,
     * address, file path and formatted size, joined by newlines with none trailing. format is
     * applied to both times.
     */
    public static String buildMovieInfoText(Context context, MovieData movieData, String format) {

        final String movieTypeName = getMovieTypeLabel(context, movieData.getType());

        String address = movieData.getAddress();
        // The literal text "null" is treated like a missing address and replaced by a localized
        // placeholder.
        if (address == null || "".equals(address) || "null".equals(address)) {
            address = AppUtils.getLocalizedString(context, 2131755229);
        }

        StringBuilder builder = new StringBuilder();
        builder.append(AppUtils.getLocalizedString(context, 2131755480))
                .append(" ").append(DateFormats.formatMillis(movieData.getStarttime(), format))
                .append("\n")
                .append(AppUtils.getLocalizedString(context, 2131755473))
                .append(" ").append(DateFormats.formatMillis(movieData.getEndtime(), format))
                .append("\n")
                .append(AppUtils.getLocalizedString(context, 2131755478))
                .append(" ").append(movieTypeName)
                .append("\n")
                .append(AppUtils.getLocalizedString(context, 2131755477))
                .append(" ").append(address)
                .append("\n")
                .append(AppUtils.getLocalizedString(context, 2131755475))
                .append(" ").append(movieData.getFilename())
                .append("\n")
                .append(AppUtils.getLocalizedString(context, 2131755476))
                .append(" ").append(FileUtils2.formatFileSize(movieData.getFilesize()));

        return builder.toString();
    }

    /**
     * Deletes the first images row whose DATA equals the absolute path and returns the deleted row
     * count: 0 when nothing matched, the cursor was null or anything threw. Duplicate rows for one
     * path leave the later ones in place.
     */
    public static int deleteImageFromMediaStore(Context context, File filePath) {

        final String ids[] = new String[]{MediaStore.Images.Media._ID};
        final String selection[] = new String[]{filePath.getAbsolutePath()};
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = null;
        int result = 0;
        try {
            // The path is bound to the ? placeholder, so quotes or other SQL characters in it are
            // not parsed as SQL.
            cursor = contentResolver.query(uri, ids, MediaStore.Images.Media.DATA + " = ?", selection, null);
            if (cursor.moveToFirst()) {
                long targetId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri targetUri = ContentUris.withAppendedId(uri, targetId);
                result = contentResolver.delete(targetUri, null, null);
            }
        } catch (Exception e) {
            // ignored.
        } finally {
            // Closing in finally releases the cursor even when the delete throws.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Same lookup in the video table; DATA is the same column in both tables, so the Images
     * constant selects it here too.
     */
    public static int deleteVideoFromMediaStore(Context context, File filePath) {

        final String ids[] = new String[]{MediaStore.Video.Media._ID};
        final String selection[] = new String[]{filePath.getAbsolutePath()};
        final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = null;
        int result = 0;
        try {
            cursor = contentResolver.query(uri, ids, MediaStore.Images.Media.DATA + " = ?", selection, null);
            if (cursor.moveToFirst()) {
                long targetId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                Uri targetUri = ContentUris.withAppendedId(uri, targetId);
                result = contentResolver.delete(targetUri, null, null);
            }
        } catch (Exception e) {
            // ignored.
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * Below API 11 the legacy text clipboard is used; later a plain-text ClipData with a fixed
     * label. The toast shows only for a non-null toastMessage, and showToast also drops an empty
     * one.
     */
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String message, String toastMessage) {
        final String clipLabel = "SocioStation Cliped Data";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager sClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            sClipboard.setText(message);
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText(clipLabel, message);
            clipboardManager.setPrimaryClip(data);
        }

        if (toastMessage != null) {
            showToast(context, toastMessage, Toast.LENGTH_SHORT);
        }
    }
}
