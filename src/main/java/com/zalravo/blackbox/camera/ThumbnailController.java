package com.zalravo.blackbox.camera;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.PhotoData;

import java.io.IOException;

/**
 * Shows the newest capture (photo or movie) in the preview's thumbnail button and remembers what
 * it is: its uri, and the photo or movie record behind it. Setting a photo forgets the movie and
 * the other way round, so the button always opens the newest capture.
 */
public class ThumbnailController {

    private static final Logger logger = new Logger(ThumbnailController.class);
    private static final long ANIMATION_DURATION_MS = 500;

    private final Resources resources;
    private final ImageView thumbnailView;
    private final ContentResolver contentResolver;

    private Uri uri;
    private Bitmap thumbnail;
    private PhotoData photoData;
    private MovieData movieData;

    public ThumbnailController(Resources resources, ImageView thumbnailView, ContentResolver contentResolver) {
        this.resources = resources;
        this.thumbnailView = thumbnailView;
        this.contentResolver = contentResolver;
    }

    /**
     * Shows the bitmap for the media at uri. A null bitmap clears the button.
     */
    public void setThumbnail(Uri uri, Bitmap bitmap) {
        this.uri = bitmap != null ? uri : null;
        showBitmap(bitmap);
    }

    /**
     * Shows a bitmap that has no media uri.
     */
    public void setBitmap(Bitmap bitmap) {
        this.uri = null;
        showBitmap(bitmap);
    }

    private void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            thumbnail = null;
            thumbnailView.setImageDrawable(null);
            return;
        }
        int width = thumbnailView.getWidth();
        int height = thumbnailView.getHeight();
        // Cropped to the button's shape once it has been laid out.
        thumbnail = width > 0 && height > 0 ? ThumbnailUtils.extractThumbnail(bitmap, width, height) : bitmap;
        thumbnailView.setImageDrawable(new BitmapDrawable(resources, thumbnail));
    }

    /**
     * Grows the new thumbnail out of the button's centre.
     */
    public void startThumbnailAnimation() {
        if (thumbnail == null) {
            return;
        }
        ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ANIMATION_DURATION_MS);
        thumbnailView.startAnimation(animation);
    }

    public PhotoData getPhotoData() {
        return photoData;
    }

    public void setPhotoData(PhotoData photoData) {
        this.photoData = photoData;
        if (photoData != null) {
            this.movieData = null;
        }
    }

    public MovieData getMovieData() {
        return movieData;
    }

    public void setMovieData(MovieData movieData) {
        this.movieData = movieData;
        if (movieData != null) {
            this.photoData = null;
        }
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * True when a shown thumbnail has a uri whose media still exists.
     */
    public boolean hasMedia() {
        if (uri == null) {
            return false;
        }
        ParcelFileDescriptor pfd = null;
        try {
            pfd = contentResolver.openFileDescriptor(uri, "r");
            return pfd != null;
        } catch (IOException | RuntimeException e) {
            logger.debug("media gone: %s", uri.toString());
            return false;
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    logger.warn("close failed: %s", e.getMessage());
                }
            }
        }
    }
}
