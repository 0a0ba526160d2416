package com.zalravo.blackbox.player.screenrecorder;

import java.io.File;

/**
 * What a screen recording is made with: the file it is written to. ScreenRecorder asks for the
 * file when recording starts.
 */
public interface RecordingOptions {
    File createOutputFile();
}
