package com.zalravo.blackbox.camera.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One picture or video in MediaStore: its row id, content uri, capture time and file path.
 * Subclasses load the thumbnail of their media type.
 */
public abstract class MediaItem {

    protected final ContentResolver contentResolver;
    protected final long id;
    protected final Uri uri;
    protected final long index;
    protected final long dateTaken;
    protected final String path;

    /**
     * index is the item's position in the list it was loaded in (0 for a single item).
     */
    protected MediaItem(ContentResolver contentResolver, long id, Uri uri, long index, long dateTaken, String path) {
        this.contentResolver = contentResolver;
        this.id = id;
        this.uri = uri;
        this.index = index;
        this.dateTaken = dateTaken;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public String getPath() {
        return path;
    }

    /**
     * A small thumbnail from MediaStore, or null when there is none.
     */
    public abstract Bitmap getThumbnail();
}
