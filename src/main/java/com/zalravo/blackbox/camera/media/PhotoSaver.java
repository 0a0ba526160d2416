package com.zalravo.blackbox.camera.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.StorageConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Writes snapshot pictures and registers them in MediaStore, and finds the app's newest pictures
 * and videos there.
 */
public class PhotoSaver {

    private static final Logger logger = new Logger(PhotoSaver.class);

    /**
     * MediaStore bucket id of the app's folder: the hash of its lower-cased path, as MediaStore
     * computes bucket ids.
     */
    public static final String BUCKET_ID = String.valueOf(StorageConfig.publicAutoboyDir.toLowerCase(Locale.ROOT).hashCode());

    // The app's media live in folders named "autoboy" under the chosen storage root.
    private static final String APP_PATH_PATTERN = "%" + File.separator + "autoboy" + File.separator + "%";

    private PhotoSaver() {
    }

    /**
     * Writes the picture (source compressed at quality, or else the given bytes) and inserts its
     * MediaStore row. From Android Q the bytes go to pendingPath, which the caller renames to path
     * after the insert; before Q they go to path. Returns the new row's uri, or null on failure.
     */
    public static Uri addImage(Context context, ContentResolver resolver, String title, long dateTaken,
                               Location location, String path, String pendingPath, Bitmap source,
                               byte[] jpegData, int quality, int orientation) {
        boolean scopedStorage = AppUtils.isAndroidQOrLater();
        File file = new File(scopedStorage ? pendingPath : path);

        OutputStream out = null;
        try {
            File directory = file.getParentFile();
            if (directory != null && !directory.exists()) {
                directory.mkdirs();
            }
            out = new FileOutputStream(file);
            if (source != null) {
                source.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } else {
                out.write(jpegData);
            }
        } catch (IOException e) {
            logger.warnException("failed to write picture " + file.getPath(), e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.warn("close failed: %s", e.getMessage());
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }

        Uri collection;
        if (scopedStorage) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, getRelativePath(path));
            collection = MediaStore.Images.Media.getContentUri(
                    RecordingUtils.findExternalVolumeName(context, path, MediaStore.VOLUME_EXTERNAL_PRIMARY));
        } else {
            values.put(MediaStore.Images.Media.DATA, path);
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        try {
            Uri uri = resolver.insert(collection, values);
            if (uri != null) {
                context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
            }
            return uri;
        } catch (RuntimeException e) {
            logger.warnException("failed to insert picture " + path, e);
            return null;
        }
    }

    /**
     * The folder of path relative to its storage volume, from its DCIM or Pictures part; other
     * folders go under Pictures with their own name.
     */
    private static String getRelativePath(String path) {
        File parent = new File(path).getParentFile();
        String dir = parent != null ? parent.getAbsolutePath() : "";
        for (String top : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES }) {
            int index = dir.indexOf(File.separator + top + File.separator);
            if (index < 0 && dir.endsWith(File.separator + top)) {
                index = dir.length() - top.length() - 1;
            }
            if (index >= 0) {
                return dir.substring(index + 1);
            }
        }
        return Environment.DIRECTORY_PICTURES + File.separator + (parent != null ? parent.getName() : "");
    }

    /**
     * The newest pictures (up to imageCount) and, with includeVideos, the newest videos (up to
     * videoCount) in the app's folders, newest first.
     */
    public static ArrayList<MediaItem> loadRecentItems(Context context, ContentResolver resolver, int imageCount,
                                                       boolean includeVideos, int videoCount) {
        ArrayList<MediaItem> items = new ArrayList<>();
        loadImages(resolver, imageCount, items);
        if (includeVideos) {
            loadVideos(resolver, videoCount, items);
        }
        Collections.sort(items, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem left, MediaItem right) {
                return Long.compare(right.getDateTaken(), left.getDateTaken());
            }
        });
        return items;
    }

    private static void loadImages(ContentResolver resolver, int limit, ArrayList<MediaItem> items) {
        if (limit <= 0) {
            return;
        }
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATA
        };
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.DATA + " LIKE ?", new String[] { APP_PATH_PATTERN },
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor == null) {
                return;
            }
            int index = 0;
            while (index < limit && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                items.add(new ImageItem(resolver, id, uri, index, cursor.getLong(1), cursor.getInt(2), cursor.getString(3)));
                index++;
            }
        } catch (RuntimeException e) {
            logger.warn("picture query failed: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void loadVideos(ContentResolver resolver, int limit, ArrayList<MediaItem> items) {
        if (limit <= 0) {
            return;
        }
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA
        };
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Video.Media.DATA + " LIKE ?", new String[] { APP_PATH_PATTERN },
                    MediaStore.Video.Media.DATE_TAKEN + " DESC");
            if (cursor == null) {
                return;
            }
            int index = 0;
            while (index < limit && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                items.add(new VideoItem(resolver, id, uri, index, cursor.getLong(1), cursor.getString(2)));
                index++;
            }
        } catch (RuntimeException e) {
            logger.warn("video query failed: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
