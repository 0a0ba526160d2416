/*
 * Audio recording settings: source, channel layout, sample rate, PCM encoding and packet size. The
 * defaults are camcorder input, stereo, 44.1 kHz and 16-bit PCM. Callers read the settings through
 * getters, and the bitrate and channel count are derived from the stored rate and channel layout.
 */
package com.zalravo.blackbox.vo.media;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.zalravo.blackbox.util.Logger;

public class AudioConfig {

	private final Logger logger = new Logger(AudioConfig.class);
	
	private int audioBitrate;

	// 오디오 소스로 무엇을 이용할 것인가? (예: MediaRecorder.AudioSource.MIC)
	private int audioSource = MediaRecorder.AudioSource.CAMCORDER;

	// 녹음시 채널 설정 (예: AudioFormat.CHANNEL_IN_STEREO)
	private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

	private int audioSampleRateInHz = 44100; // Hz, 녹음시 초당 sampling rate (44.1kHz)

	// 녹음 데이터를 어떤 포맷으로 저장할 것인가? (예: AudioFormat.ENCODING_PCM_8BIT)
	private int audioEncodingFormat = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Stays 0 until setAudioPacketSize is called.
	 */
	private int audioPacketSize = 0;

	private final int bytesPerSample = 2;

	public AudioConfig() {
	}

	/**
	 * Sets source, channels, sample rate and bitrate; the encoding format keeps its 16-bit PCM
	 * default.
	 */
	public AudioConfig(int audioSource, int channelConfig,
			int audioSampleRateInHz, int audioBitrate) {
		super();
		this.audioSource = audioSource;
		this.channelConfig = channelConfig;
		this.audioSampleRateInHz = audioSampleRateInHz;
		this.audioBitrate = audioBitrate;
	}

	public int getAudioBitrate() {
		int channelCount = getChannelCount();
		// Raw PCM rate in bytes per second, computed as 2 bytes per sample × sample rate ×
		// channels. For the stereo default this is 2 × 44100 × 2 = 176400. Each call also writes a
		// debug log line.
		int audio_bitRate = 2 * audioSampleRateInHz * channelCount;
		logger.debug("audioBitrate : %d", audio_bitRate);
		return audio_bitRate;
	}

	public int getAudioEncodingFormat() {
		return audioEncodingFormat;
	}

	public int getAudioPacketSize() {
		return audioPacketSize;
	}

	public int getAudioSampleRateInHz() {
		return audioSampleRateInHz;
	}

	public int getAudioSource() {
		return audioSource;
	}

	public int getBytesPerSample() {
		// Returns the literal 2, which matches 16-bit PCM.
		return 2;
	}
	
	public int getChannelConfig() {
		return channelConfig;
	}

	public int getChannelCount() {
		// Any channel configuration other than CHANNEL_IN_STEREO, including mono, counts as one
		// channel.
		return channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
	}

	public void setAudioBitrate(int audioBitrate) {
		this.audioBitrate = audioBitrate;
	}

	public void setAudioEncodingFormat(int audioEncodingFormat) {
		this.audioEncodingFormat = audioEncodingFormat;
	}

	public void setAudioPacketSize(int audioPacketSize) {
		this.audioPacketSize = audioPacketSize;
	}

	public void setAudioSampleRateInHz(int audioSampleRateInHz) {
		this.audioSampleRateInHz = audioSampleRateInHz;
	}

	public void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}

	public void setChannelConfig(int channel) {
		this.channelConfig = channel;
	}

}
