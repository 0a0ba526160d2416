/*
 * Holds a video id, a title and a forced flag for one video; setSubtitle accepts a value but keeps
 * nothing.
 */
package com.zalravo.blackbox.video.youtube;

public class VideoEntry {

	String videoId;
	String title;
	boolean forced = false;

	public String getTitle() {
		return this.title;
	}

	public String getVideoId() {
		return this.videoId;
	}

	public boolean isForced() {
		return forced;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setSubtitle(String subtitle) {
		// The subtitle is not stored.
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}
}
