/*
 * Mutable pair that links a save path string to its Uri; the constructor and setters store both
 * exactly as given, with no null checks.
 */
package com.zalravo.blackbox.vo;

import android.net.Uri;

public class StorageUriVo {
    private String savePath;
    private Uri uri;

    public StorageUriVo(String savePath, Uri uri) {
        this.savePath = savePath;
        this.uri = uri;
    }

    public String getSavePath() {
        return savePath;
    }

    public Uri getUri() {
        return uri;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
