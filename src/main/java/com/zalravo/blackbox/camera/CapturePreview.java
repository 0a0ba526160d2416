package com.zalravo.blackbox.camera;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.widget.ImageView;

/**
 * The ThumbnailController of the recorder screens, bound to their capture preview button.
 */
public class CapturePreview extends ThumbnailController {

    public CapturePreview(Resources resources, ImageView previewView, ContentResolver contentResolver) {
        super(resources, previewView, contentResolver);
    }
}
