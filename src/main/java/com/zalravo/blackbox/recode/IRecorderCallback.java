package com.zalravo.blackbox.recode;

import com.zalravo.blackbox.vo.media.VideoSize;

/**
 * Events of the encoder thread (TextureMovieEncoder and ScreenRecorder). They arrive on the
 * encoder thread, except onEncoderCreateFailed, which TextureMovieEncoder posts to the main
 * thread.
 */
public interface IRecorderCallback {

	void onVideoSizeSelected(VideoSize videoSize);

	void onEncoderCreateFailed();

	/**
	 * recoverable is true when the recording can be ended and a new one started.
	 */
	void onError(Exception exception, boolean recoverable);

	/**
	 * The muxer has written and closed the file; durationMs is the span of the written samples.
	 */
	void onRecordStopped(String outputPath, long durationMs);
}
