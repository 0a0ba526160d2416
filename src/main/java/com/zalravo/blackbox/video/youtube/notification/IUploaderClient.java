package com.zalravo.blackbox.video.youtube.notification;

/**
 * Callbacks for upload state and progress. States 1 to 5 ascend, and failure sits apart at 99.
 */
public interface IUploaderClient {
	// Current state the upload is in

	int NOT_STARTED = 1;

	int INITIATION_STARTED = 2;

	int INITIATION_COMPLETE = 3;

	int MEDIA_IN_PROGRESS = 4;

	int MEDIA_COMPLETE = 5;

	/**
	 * This upload has failed.
	 */
	int STATE_FAILED = 99;

	/**
	 * Sets the state of the IUploaderClient
	 * 
	 * @param newState
	 *            the new state of the upload
	 */
	void onUploadStateChanged(int newState);

	void onUploadProgress(UploadProgressInfo info);

}
