/*
 * Settings handed to a video and audio encoder: output file, frame size, optional top and bottom
 * crop, video bitrate and frame rate, a shared EGL context, and audio rate and bitrate. An
 * AudioConfig can be attached later with setAudioInfo. Only getVideoBitrate derives a value;
 * everything else is stored as given.
 */
package com.zalravo.blackbox.vo.media;

import android.opengl.EGLContext;

import java.io.File;

public class EncoderConfig {
	
	public File mOutputFile;
	public int mWidth;
	public int mHeight;

	public int mBitRate;
	public int mFrameRate;
	public EGLContext mEglContext;
	
	public float mTopCropped;
	public float mBottomCropped;
	
	public int audioSampleRate;
	public int audioBitrate;

    public AudioConfig audioConfig;

	/**
	 * Leaves both crop values at 0 and audioConfig null.
	 */
	public EncoderConfig(File outputFile, int width, int height, int bitRate,
			int frameRate, int audioSampleRate, int audioBitrate, EGLContext sharedEglContext) {

		this.mOutputFile = outputFile;
		this.mWidth = width;
		this.mHeight = height;
		this.mBitRate = bitRate;
		this.mFrameRate = frameRate;
		this.mEglContext = sharedEglContext;
		this.audioSampleRate = audioSampleRate;
		this.audioBitrate = audioBitrate;
	}
	
	public EncoderConfig(File outputFile, int width, int height, float topCropped, float bottomCropped, int bitRate,
			int frameRate, int audioSampleRate, int audioBitrate, EGLContext sharedEglContext) {

		this.mOutputFile = outputFile;
		this.mWidth = width;
		this.mHeight = height;
		this.mTopCropped = topCropped;
		this.mBottomCropped = bottomCropped;
		this.mBitRate = bitRate;
		this.mFrameRate = frameRate;
		this.mEglContext = sharedEglContext;
		this.audioSampleRate = audioSampleRate;
		this.audioBitrate = audioBitrate;
	}

	public int getVideoBitrate() {
		if (mBitRate == 0) {
			// A bitrate of 0 means one is derived as shorter side × 256 × frame rate. For example,
			// 1920x1080 at 30 fps gives 1080 × 256 × 30 = 8294400.
			return (Math.min(mWidth, mHeight) * 256 * mFrameRate);
		}
		return mBitRate;
	}

    public void setAudioInfo(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

	@Override
	public String toString() {
		// Prints the stored mBitRate rather than the derived value, and needs mOutputFile to be
		// non-null.
		return "EncoderConfig: " + mWidth + "x" + mHeight + " @" + mBitRate
				+ " to '" + mOutputFile.toString() + "' ctxt=" + mEglContext;
	}
}
