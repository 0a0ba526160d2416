package com.zalravo.blackbox.recode;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalravo.blackbox.render.Drawable2;
import com.zalravo.blackbox.render.FullFrameRect;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.PermissionUtils;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util2.DateFormats;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.media.AudioConfig;
import com.zalravo.blackbox.vo.media.AudioData;
import com.zalravo.blackbox.vo.media.EncoderConfig;
import com.zalravo.blackbox.vo.media.StopRecordingStatus;
import com.zalravo.blackbox.vo.media.VideoSize;
import com.zalravo.blackbox.vo.type.SubtitleType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Joins the camera preview and the recorder. Its GL renderer (for the GLSurfaceView of
 * RecordingCameraView) makes the camera's SurfaceTexture, draws each frame to the screen and, while
 * recording, hands it to a TextureMovieEncoder sharing its EGL context. An audio thread feeds the
 * microphone to the encoder, and a burned-in stamp (time, speed, position) is sent as the
 * encoder's overlay once a second when the subtitle setting asks for it. Results reach the
 * EncoderListener on the main thread.
 */
public class CameraRenderer implements IRecorderCallback {

	private static final Logger logger = new Logger(CameraRenderer.class);

	private static final long STAMP_INTERVAL_MS = 1000;
	// Size of the stamp text in bitmap pixels; the encoder draws the bitmap scaled to the video.
	private static final float STAMP_TEXT_SIZE = 12f;
	private static final int AUDIO_CHUNK_SIZE = 2048;
	// How long a new recording waits for the previous encoder thread to end.
	private static final long ENCODER_FINISH_WAIT_MS = 2000;

	private final Context context;
	private final EncoderListener listener;
	private final TextureMovieEncoder encoder;
	private final PreviewRenderer renderer;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean recording;
	private boolean failed;
	private StopRecordingStatus stopStatus;
	private volatile AudioCapture audioCapture;

	private final Runnable stampRunnable = new Runnable() {
		@Override
		public void run() {
			if (!recording) {
				return;
			}
			CameraRenderer.this.encoder.setOverlayBitmap(createStampBitmap(CameraRenderer.this.listener.getGpsData()));
			mainHandler.postDelayed(this, STAMP_INTERVAL_MS);
		}
	};

	public CameraRenderer(Context context, EncoderListener listener) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.listener = listener;
		this.encoder = new TextureMovieEncoder(this.context, this);
		this.renderer = new PreviewRenderer();
	}

	public PreviewRenderer getRenderer() {
		return renderer;
	}

	/**
	 * True from startEncoding until stopEncoding or a failure.
	 */
	public boolean isRecording() {
		return recording;
	}

	public StopRecordingStatus getStopStatus() {
		return stopStatus;
	}

	public void clearStopStatus() {
		stopStatus = null;
	}

	/**
	 * Starts a recording into config.mOutputFile. The encoder itself starts on the GL thread with
	 * the next camera frame, because it must share that thread's EGL context.
	 */
	public void startEncoding(EncoderConfig config) {
		if (recording) {
			return;
		}
		if (!listener.isStorageReady()) {
			logger.warn("storage not ready, recording not started");
			listener.onRecordStartFailed();
			return;
		}

		waitForPreviousEncoder();

		if (AppSettings.isSoundRecordEnabled(context) && config.audioSampleRate > 0
				&& !PermissionUtils.isPermissionDenied(context, Manifest.permission.RECORD_AUDIO)) {
			config.setAudioInfo(new AudioConfig(MediaRecorder.AudioSource.CAMCORDER,
					AudioFormat.CHANNEL_IN_MONO, config.audioSampleRate, config.audioBitrate));
		}

		stopStatus = null;
		failed = false;
		recording = true;
		renderer.requestEncoderStart(config);

		if (AppSettings.getSubtitleTypeIndex(context) == SubtitleType.BURN.ordinal()) {
			mainHandler.postDelayed(stampRunnable, STAMP_INTERVAL_MS);
		}
	}

	/**
	 * Stops the recording; the kept file is reported through onRecordSuccess once the encoder
	 * has closed it. The status is kept for the listener to read.
	 */
	public void stopEncoding(StopRecordingStatus status) {
		stopStatus = status;
		if (!recording) {
			return;
		}
		recording = false;
		finishEncoder();
	}

	/**
	 * Ends any recording and drops the preview texture. Called when the view shuts down.
	 */
	public void release() {
		if (recording) {
			stopEncoding(new StopRecordingStatus());
		}
		mainHandler.removeCallbacks(stampRunnable);
		renderer.releaseSurfaceTexture();
	}

	private void finishEncoder() {
		mainHandler.removeCallbacks(stampRunnable);
		renderer.cancelEncoderStart();
		stopAudioCapture();
		encoder.stopRecording();
	}

	/**
	 * The previous encoder thread ends shortly after its file was reported; a start in that
	 * window would be refused by the encoder, so it waits for it.
	 */
	private void waitForPreviousEncoder() {
		long deadline = System.currentTimeMillis() + ENCODER_FINISH_WAIT_MS;
		while (encoder.isRecording() && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private void startAudioCapture(AudioConfig audioConfig) {
		stopAudioCapture();
		audioCapture = new AudioCapture(audioConfig);
		audioCapture.start();
	}

	private void stopAudioCapture() {
		AudioCapture capture = audioCapture;
		audioCapture = null;
		if (capture != null) {
			capture.finish();
		}
	}

	private Bitmap createStampBitmap(GpsData gpsData) {
		List<String> lines = new ArrayList<>();

		int speedUnitIndex = AppSettings.getOrientationIndex(context);
		int speed = gpsData != null ? FileUtils2.convertSpeed(gpsData.getSpeed(), speedUnitIndex) : 0;
		lines.add(String.format(Locale.US, "[%s]    %d%s",
				DateFormats.formatMillis(System.currentTimeMillis(), RecordingUtils.getDateTimePattern(context)),
				speed, speedUnitIndex == 0 ? "MPH" : "Km/h"));

		if (gpsData != null) {
			lines.add(String.format(Locale.US, "%.6f,%.6f", gpsData.getLat(), gpsData.getLon()));
			if (!TextUtils.isEmpty(gpsData.getAddress())) {
				lines.add(gpsData.getAddress());
			}
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(STAMP_TEXT_SIZE);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(1.5f, 1f, 1f, Color.BLACK);

		Paint.FontMetrics metrics = paint.getFontMetrics();
		float lineHeight = metrics.descent - metrics.ascent;
		float width = 1;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}

		Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 4,
				(int) Math.ceil(lineHeight * lines.size()) + 4, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float y = 2 - metrics.ascent;
		for (String line : lines) {
			canvas.drawText(line, 2, y, paint);
			y += lineHeight;
		}
		return bitmap;
	}

	// IRecorderCallback: these come from the encoder thread, except onEncoderCreateFailed.

	@Override
	public void onVideoSizeSelected(final VideoSize videoSize) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onVideoSizeSet(videoSize);
			}
		});
	}

	@Override
	public void onEncoderCreateFailed() {
		// Already on the main thread. The encoder thread still runs and is ended here.
		if (recording) {
			recording = false;
			finishEncoder();
		}
		failed = true;
		listener.onRecordStartFailed();
	}

	@Override
	public void onError(final Exception exception, final boolean recoverable) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (failed) {
					return;
				}
				failed = true;
				if (recording) {
					recording = false;
					finishEncoder();
				}
				listener.onError(exception, recoverable);
			}
		});
	}

	@Override
	public void onRecordStopped(final String outputPath, final long durationMs) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!failed) {
					listener.onRecordSuccess(outputPath, outputPath, durationMs);
				}
			}
		});
	}

	/**
	 * The GLSurfaceView renderer: owns the camera texture and its SurfaceTexture, draws them to
	 * the view and passes frames to the encoder while recording. Runs on the GL thread.
	 */
	public class PreviewRenderer implements GLSurfaceView.Renderer {

		private final float[] texMatrix = new float[16];
		private FullFrameRect fullFrame;
		private int textureId;
		private volatile SurfaceTexture surfaceTexture;
		private volatile EncoderConfig previewConfig;
		private EncoderConfig pendingStart;
		private boolean encoderRunning;
		private boolean contextChanged;
		private int viewWidth;
		private int viewHeight;

		public SurfaceTexture getSurfaceTexture() {
			return surfaceTexture;
		}

		/**
		 * The size of the frames the camera delivers (set by startPreview). The preview keeps
		 * its aspect ratio inside the view.
		 */
		public void setEncoderConfig(EncoderConfig config) {
			this.previewConfig = config;
		}

		synchronized void requestEncoderStart(EncoderConfig config) {
			pendingStart = config;
		}

		synchronized void cancelEncoderStart() {
			pendingStart = null;
			encoderRunning = false;
		}

		void releaseSurfaceTexture() {
			SurfaceTexture texture = surfaceTexture;
			surfaceTexture = null;
			if (texture != null) {
				texture.release();
			}
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// A new context (first start or after a loss) gets a new camera texture; a running
			// encoder is moved onto it.
			if (fullFrame != null) {
				fullFrame.release(false);
			}
			fullFrame = new FullFrameRect(new Drawable2(Drawable2.TextureTarget.TEXTURE_EXT));
			textureId = fullFrame.createTextureObject();

			SurfaceTexture old = surfaceTexture;
			surfaceTexture = new SurfaceTexture(textureId);
			if (old != null) {
				old.release();
			}
			synchronized (this) {
				contextChanged = encoderRunning;
			}
			listener.onSurfaceCreated(surfaceTexture);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			viewWidth = width;
			viewHeight = height;
			GLES20.glViewport(0, 0, width, height);
		}

		/**
		 * The largest centred area of the view with the frames' aspect ratio; the whole view
		 * before a preview size is known.
		 */
		private void setPreviewViewport() {
			EncoderConfig config = previewConfig;
			if (config == null || config.mWidth <= 0 || config.mHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
				GLES20.glViewport(0, 0, viewWidth, viewHeight);
				return;
			}
			float frameAspect = config.mWidth / (float) config.mHeight;
			int width = viewWidth;
			int height = Math.round(width / frameAspect);
			if (height > viewHeight) {
				height = viewHeight;
				width = Math.round(height * frameAspect);
			}
			GLES20.glViewport((viewWidth - width) / 2, (viewHeight - height) / 2, width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			SurfaceTexture texture = surfaceTexture;
			if (texture == null) {
				return;
			}
			try {
				texture.updateTexImage();
			} catch (RuntimeException e) {
				logger.warn("updateTexImage failed: %s", e.getMessage());
				return;
			}
			texture.getTransformMatrix(texMatrix);

			GLES20.glClearColor(0f, 0f, 0f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			setPreviewViewport();
			fullFrame.drawFrame(textureId, texMatrix);

			EncoderConfig start;
			boolean running;
			boolean moved;
			synchronized (this) {
				start = pendingStart;
				pendingStart = null;
				if (start != null) {
					encoderRunning = true;
				}
				running = encoderRunning;
				moved = contextChanged;
				contextChanged = false;
			}

			if (start != null) {
				start.mEglContext = EGL14.eglGetCurrentContext();
				encoder.startRecording2(start);
				encoder.setFilter(textureId);
				if (start.audioConfig != null) {
					startAudioCapture(start.audioConfig);
				}
			} else if (running && moved) {
				encoder.updateSharedContext(EGL14.eglGetCurrentContext());
				encoder.setFilter(textureId);
			}

			if (running) {
				encoder.onFrameAvailable(texture);
			}
		}
	}

	/**
	 * Reads the microphone in PCM chunks and hands them to the encoder until finished.
	 */
	private class AudioCapture extends Thread {
		private final AudioConfig audioConfig;
		private volatile boolean running = true;

		AudioCapture(AudioConfig audioConfig) {
			super("CameraRendererAudio");
			this.audioConfig = audioConfig;
		}

		void finish() {
			running = false;
			try {
				join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void run() {
			int sampleRate = audioConfig.getAudioSampleRateInHz();
			int channelConfig = audioConfig.getChannelConfig();
			int encoding = audioConfig.getAudioEncodingFormat();
			int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding);
			if (minBufferSize <= 0) {
				logger.warn("audio format not supported: %d Hz", sampleRate);
				return;
			}

			int bytesPerFrame = audioConfig.getBytesPerSample() * audioConfig.getChannelCount();
			AudioRecord audioRecord = null;
			try {
				audioRecord = new AudioRecord(audioConfig.getAudioSource(), sampleRate, channelConfig, encoding,
						Math.max(minBufferSize * 2, AUDIO_CHUNK_SIZE * 4));
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					logger.warn("AudioRecord not initialized");
					return;
				}
				audioRecord.startRecording();

				ByteBuffer buffer = ByteBuffer.allocateDirect(AUDIO_CHUNK_SIZE);
				while (running) {
					buffer.clear();
					int read = audioRecord.read(buffer, AUDIO_CHUNK_SIZE);
					if (read > 0) {
						// The chunk started the length of its samples before now.
						long durationUs = (read / bytesPerFrame) * 1000000L / sampleRate;
						long ptsUs = System.nanoTime() / 1000 - durationUs;
						encoder.onAudioData(new AudioData(buffer, read, ptsUs, false));
					} else if (read < 0) {
						logger.warn("AudioRecord read failed: %d", read);
						break;
					}
				}
			} catch (RuntimeException e) {
				logger.warn("audio capture failed: %s", e.getMessage());
			} finally {
				if (audioRecord != null) {
					try {
						audioRecord.stop();
					} catch (IllegalStateException e) {
						logger.warn("AudioRecord stop failed: %s", e.getMessage());
					}
					audioRecord.release();
				}
			}
		}
	}
}
