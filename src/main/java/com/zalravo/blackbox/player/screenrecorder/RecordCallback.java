/*
 * Receives a recording's outcome (success with path and name, failure, or codec exception) and
 * duration updates, supplies a File and accepts a VideoSize.
 */
package com.zalravo.blackbox.player.screenrecorder;

import com.zalravo.blackbox.vo.media.VideoSize;

import java.io.File;

public interface RecordCallback {
    void onRecordSuccess(String fileFullPath, String fileName, long coverDurationMills);
    void onRecordFailed(Throwable e, long coverDurationMills);
    void onCodecException(Throwable e, long coverDurationMills);
    void onRecordedDurationChanged(long coverDurationMills);
    File getFilePath();
    void setVideoSize(VideoSize size);
}
