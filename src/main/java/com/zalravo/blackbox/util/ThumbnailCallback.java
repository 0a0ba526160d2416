/*
 * Abstract contract: bind a thumbnail by id into an ImageView at a given size and position, and
 * release.
 */
package com.zalravo.blackbox.util;

import android.widget.ImageView;

public abstract class ThumbnailCallback {
    public ThumbnailCallback() {
    }

    public abstract void bindThumbnail(long id, ImageView imageView, int width, int height, int position, boolean force);

    public abstract void release();
}
