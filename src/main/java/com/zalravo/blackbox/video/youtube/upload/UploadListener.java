/*
 * Receives upload status codes and progress snapshots; UploadNotifier implements it and passes
 * both on.
 */
package com.zalravo.blackbox.video.youtube.upload;

public interface UploadListener {

    void onStatusChanged(int status);

    void onProgressUpdated(UploadProgressInfo progressInfo);

}
