package com.zalravo.blackbox.player.screenrecorder;

import com.zalravo.blackbox.vo.media.VideoSize;

/**
 * Recording options that also hear how the recording went. Times are the recorded length in ms.
 */
public interface RecordingListener extends RecordingOptions {

    /**
     * The size the screen is encoded at, told once the encoder is set up.
     */
    void onVideoSize(VideoSize size);

    /**
     * The file is complete and closed.
     */
    void onRecordingFinished(String path, String mime, long recordingTime);

    /**
     * The capture or the encoder failed; nothing usable was written.
     */
    void onRecordingError(Throwable error, long recordingTime);

    /**
     * Encoding ran, but the file could not be finished.
     */
    void onSaveError(Throwable error, long recordingTime);
}
