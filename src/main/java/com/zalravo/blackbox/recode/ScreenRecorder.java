package com.zalravo.blackbox.recode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.Surface;

import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.vo.media.AudioConfig;
import com.zalravo.blackbox.vo.media.AudioData;
import com.zalravo.blackbox.vo.media.EncoderConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the recorder's video (H.264 from an input Surface) and, when the config carries an
 * AudioConfig, its audio (AAC from PCM chunks) into one MP4 file through MediaMuxer. Video calls
 * (drain) come from the encoder thread and audio calls (writeAudio, drainAudio) from the audio
 * thread; the muxer is shared under a lock and starts once every track has its format.
 */
public class ScreenRecorder {

	private static final Logger logger = new Logger(ScreenRecorder.class);

	private static final String VIDEO_MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
	private static final String AUDIO_MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
	private static final int I_FRAME_INTERVAL = 1;
	private static final int DEFAULT_FRAME_RATE = 30;
	private static final int DEFAULT_AUDIO_BITRATE = 64000;
	private static final long TIMEOUT_US = 10000;
	// How many empty polls an end-of-stream drain waits for the EOS buffer (10 ms each).
	private static final int EOS_MAX_TRIES = 100;

	private final IRecorderCallback callback;
	private final String outputPath;

	private MediaCodec videoCodec;
	private MediaCodec audioCodec;
	private Surface inputSurface;
	private MediaMuxer muxer;

	private final Object muxerLock = new Object();
	private final Object audioLock = new Object();

	private final MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
	private final MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();

	private int videoTrack = -1;
	private int audioTrack = -1;
	private boolean muxerStarted;
	private boolean audioEnded;
	private boolean errorReported;

	private long firstVideoPtsUs = -1;
	private long lastVideoPtsUs = -1;
	private long lastAudioPtsUs = -1;

	/**
	 * Creates and starts the codecs and the muxer. Any failure releases what was made and
	 * throws.
	 */
	public ScreenRecorder(EncoderConfig config, IRecorderCallback callback) throws IOException {
		this.callback = callback;
		if (config.mOutputFile == null) {
			throw new IOException("no output file");
		}
		this.outputPath = config.mOutputFile.getAbsolutePath();

		try {
			int frameRate = config.mFrameRate > 0 ? config.mFrameRate : DEFAULT_FRAME_RATE;
			MediaFormat videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, config.mWidth, config.mHeight);
			videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.getVideoBitrate());
			videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
			videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
			logger.debug("video format: %s", videoFormat.toString());

			videoCodec = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
			videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			inputSurface = videoCodec.createInputSurface();
			videoCodec.start();

			AudioConfig audioConfig = config.audioConfig;
			if (audioConfig != null) {
				int bitrate = config.audioBitrate > 0 ? config.audioBitrate : DEFAULT_AUDIO_BITRATE;
				MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE,
						audioConfig.getAudioSampleRateInHz(), audioConfig.getChannelCount());
				audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
				audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
				logger.debug("audio format: %s", audioFormat.toString());

				audioCodec = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
				audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				audioCodec.start();
			}

			muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException | RuntimeException e) {
			releaseAll();
			throw e;
		}
	}

	public Surface getInputSurface() {
		return inputSurface;
	}

	/**
	 * Moves encoded video to the muxer. With endOfStream the input is closed first and the call
	 * waits for the last buffer.
	 */
	public void drain(boolean endOfStream) {
		if (videoCodec == null) {
			return;
		}
		try {
			if (endOfStream) {
				videoCodec.signalEndOfInputStream();
			}
			drainCodec(videoCodec, videoInfo, true, endOfStream);
		} catch (RuntimeException e) {
			reportError(e);
		}
	}

	/**
	 * Feeds one PCM chunk to the audio encoder and moves what it has encoded to the muxer.
	 */
	public void writeAudio(AudioData audioData) {
		synchronized (audioLock) {
			if (audioCodec == null || audioEnded) {
				return;
			}
			int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
			if (index >= 0) {
				ByteBuffer input = audioCodec.getInputBuffer(index);
				int size = 0;
				if (input != null) {
					input.clear();
					if (audioData.buffer != null && audioData.size > 0) {
						ByteBuffer source = audioData.buffer.duplicate();
						source.position(0);
						size = Math.min(audioData.size, input.remaining());
						source.limit(size);
						input.put(source);
					}
				}
				audioCodec.queueInputBuffer(index, 0, size, audioData.presentTimeUs,
						audioData.endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
				if (audioData.endOfStream) {
					audioEnded = true;
				}
			} else {
				logger.warn("audio input buffer not available, chunk dropped");
			}
			drainAudio(audioData.endOfStream);
		}
	}

	public void drainAudio(boolean endOfStream) {
		synchronized (audioLock) {
			if (audioCodec == null) {
				return;
			}
			try {
				drainCodec(audioCodec, audioInfo, false, endOfStream);
			} catch (RuntimeException e) {
				reportError(e);
			}
		}
	}

	/**
	 * Ends the audio stream, stops the codecs and closes the file. Reports the finished file, or
	 * an error when no video sample reached it. The input Surface is released by its
	 * SurfaceRenderer.
	 */
	public void stopRecording() {
		RuntimeException failure = null;

		synchronized (audioLock) {
			if (audioCodec != null) {
				try {
					if (!audioEnded) {
						int index = audioCodec.dequeueInputBuffer(TIMEOUT_US);
						if (index >= 0) {
							audioCodec.queueInputBuffer(index, 0, 0, Math.max(lastAudioPtsUs, 0),
									MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							audioEnded = true;
							drainCodec(audioCodec, audioInfo, false, true);
						}
					}
				} catch (RuntimeException e) {
					logger.warn("audio end of stream failed: %s", e.getMessage());
				}
			}
		}

		boolean written;
		synchronized (muxerLock) {
			written = muxerStarted && firstVideoPtsUs >= 0;
			if (muxer != null) {
				try {
					if (muxerStarted) {
						muxer.stop();
					}
				} catch (RuntimeException e) {
					failure = e;
					written = false;
				}
			}
		}

		long durationMs = written ? (lastVideoPtsUs - firstVideoPtsUs) / 1000 : 0;
		releaseAll();

		if (written) {
			callback.onRecordStopped(outputPath, durationMs);
		} else {
			callback.onError(failure != null ? failure : new IOException("no frame was written to " + outputPath), true);
		}
	}

	private void releaseAll() {
		synchronized (audioLock) {
			if (audioCodec != null) {
				try {
					audioCodec.stop();
				} catch (RuntimeException e) {
					logger.warn("audio codec stop failed: %s", e.getMessage());
				}
				audioCodec.release();
				audioCodec = null;
			}
		}
		if (videoCodec != null) {
			try {
				videoCodec.stop();
			} catch (RuntimeException e) {
				logger.warn("video codec stop failed: %s", e.getMessage());
			}
			videoCodec.release();
			videoCodec = null;
		}
		synchronized (muxerLock) {
			if (muxer != null) {
				muxer.release();
				muxer = null;
			}
			muxerStarted = false;
		}
	}

	/**
	 * Reports the first failure only; later ones come from the same broken codec.
	 */
	private void reportError(RuntimeException e) {
		logger.error("encoder failed: %s", e.getMessage());
		if (!errorReported) {
			errorReported = true;
			callback.onError(e, true);
		}
	}

	private void drainCodec(MediaCodec codec, MediaCodec.BufferInfo info, boolean video, boolean endOfStream) {
		int emptyTries = 0;
		while (true) {
			int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
			if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream || ++emptyTries >= EOS_MAX_TRIES) {
					break;
				}
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				addTrack(video, codec.getOutputFormat());
			} else if (index >= 0) {
				ByteBuffer data = codec.getOutputBuffer(index);
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// The config data reached the muxer with the track format.
					info.size = 0;
				}
				if (info.size > 0 && data != null) {
					writeSample(video, data, info);
				}
				codec.releaseOutputBuffer(index, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					break;
				}
			}
		}
	}

	private void addTrack(boolean video, MediaFormat format) {
		synchronized (muxerLock) {
			if (muxer == null || muxerStarted) {
				logger.warn("format changed after the muxer started");
				return;
			}
			if (video) {
				videoTrack = muxer.addTrack(format);
			} else {
				audioTrack = muxer.addTrack(format);
			}
			if (videoTrack >= 0 && (audioCodec == null || audioTrack >= 0)) {
				muxer.start();
				muxerStarted = true;
				// Video that came before the start was dropped, so the file begins at a key frame.
				if (videoCodec != null) {
					Bundle params = new Bundle();
					params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
					videoCodec.setParameters(params);
				}
			}
		}
	}

	private void writeSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
		synchronized (muxerLock) {
			if (!muxerStarted) {
				return;
			}
			if (video) {
				// The file starts at the first key frame.
				if (firstVideoPtsUs < 0 && (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0) {
					return;
				}
			} else if (info.presentationTimeUs <= lastAudioPtsUs) {
				// The muxer needs rising audio times.
				info.presentationTimeUs = lastAudioPtsUs + 1;
			}
			data.position(info.offset);
			data.limit(info.offset + info.size);
			muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
			if (video) {
				if (firstVideoPtsUs < 0) {
					firstVideoPtsUs = info.presentationTimeUs;
				}
				lastVideoPtsUs = info.presentationTimeUs;
			} else {
				lastAudioPtsUs = info.presentationTimeUs;
			}
		}
	}
}
