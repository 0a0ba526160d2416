/*
 * Three flags that describe how a recording stop should proceed: whether to restart, whether to
 * remove the file, and whether to close the camera. The no-argument constructor leaves all three
 * false, and the setters change them afterwards.
 */
package com.zalravo.blackbox.vo.media;

public class StopRecordingStatus {
	
	private boolean isRestartMode;
	private boolean isRemoveFileMode;
	private boolean isCloseCamera;
	
	public StopRecordingStatus() {
	}

	/**
	 * The arguments map in order to the restart, remove-file and close-camera flags.
	 */
	public StopRecordingStatus(boolean reStartMode, boolean removeFileMode, boolean closeCamera) {
		isRestartMode = reStartMode;
		isRemoveFileMode = removeFileMode;
		isCloseCamera = closeCamera;
	}

	public boolean isCloseCamera() {
		return isCloseCamera;
	}

	public boolean isRemoveFileMode() {
		return isRemoveFileMode;
	}

	public boolean isRestartMode() {
		return isRestartMode;
	}

	public void setCloseCamera(boolean closeCamera) {
		this.isCloseCamera = closeCamera;
	}

	public void setRemoveFileMode(boolean isRemoveFileMode) {
	    this.isRemoveFileMode = isRemoveFileMode;
	}

	public void setRestartMode(boolean isRestartMode) {
		this.isRestartMode = isRestartMode;
	}
	
}
