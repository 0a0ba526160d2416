package com.zalravo.blackbox.recode;

import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.media.VideoSize;

/**
 * What CameraRenderer reports to the view that owns it, and what it asks of it. The events come
 * on the main thread, except onSurfaceCreated, which comes on the GL thread.
 */
public interface EncoderListener {

	void onVideoSizeSet(VideoSize videoSize);

	/**
	 * A recording was written to oldPath and is kept under newPath (the same path when nothing
	 * moved it). duration is in milliseconds.
	 */
	void onRecordSuccess(String oldPath, String newPath, long duration);

	void onRecordStartFailed();

	/**
	 * The latest position for the burned-in stamp, or null.
	 */
	GpsData getGpsData();

	void onError(Throwable throwable, boolean recoverable);

	boolean isStorageReady();

	/**
	 * The renderer's SurfaceTexture, passed as an Object.
	 */
	void onSurfaceCreated(Object surfaceTexture);
}
