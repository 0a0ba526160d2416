package com.zalravo.blackbox.camera.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

import java.io.IOException;

/**
 * A video in MediaStore; its thumbnail is a frame of the video.
 */
public class VideoItem extends MediaItem {

    private static final Logger logger = new Logger(VideoItem.class);

    public VideoItem(ContentResolver contentResolver, long id, Uri uri, long index, long dateTaken, String path) {
        super(contentResolver, id, uri, index, dateTaken, path);
    }

    @Override
    public Bitmap getThumbnail() {
        try {
            if (AppUtils.isAndroidQOrLater()) {
                return contentResolver.loadThumbnail(uri, new Size(512, 384), null);
            }
            return MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id,
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
        } catch (IOException | RuntimeException e) {
            logger.warn("no thumbnail for %s: %s", String.valueOf(uri), e.getMessage());
            return null;
        }
    }
}
