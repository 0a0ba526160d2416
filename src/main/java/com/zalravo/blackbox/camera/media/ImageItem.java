package com.zalravo.blackbox.camera.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;

import com.zalravo.blackbox.camera.CameraHelper;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

import java.io.IOException;

/**
 * A picture in MediaStore. Its thumbnail is turned upright by the picture's orientation.
 */
public class ImageItem extends MediaItem {

    private static final Logger logger = new Logger(ImageItem.class);

    private final int orientation;

    public ImageItem(ContentResolver contentResolver, long id, Uri uri, long index, long dateTaken, int orientation, String path) {
        super(contentResolver, id, uri, index, dateTaken, path);
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public Bitmap getThumbnail() {
        Bitmap bitmap = null;
        try {
            if (AppUtils.isAndroidQOrLater()) {
                // loadThumbnail already applies the orientation.
                return contentResolver.loadThumbnail(uri, new Size(512, 384), null);
            }
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (IOException | RuntimeException e) {
            logger.warn("no thumbnail for %s: %s", String.valueOf(uri), e.getMessage());
            return null;
        }
        return CameraHelper.rotateBitmap(bitmap, orientation);
    }
}
