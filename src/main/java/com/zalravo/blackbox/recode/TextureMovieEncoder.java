/*
 * Runs a dedicated looper thread that draws camera frames from an external texture, plus an
 * optional bitmap stamp, into the input surface of a ScreenRecorder, and passes audio to it.
 * startRecording2 starts the thread, blocks until run has created the handler, then posts the
 * start message. Public calls from other threads only post messages, and EncoderHandler dispatches
 * them to the handle and draw methods on the encoder thread, where the GL objects are created,
 * used and released. mLock guards running and ready, which gate the public entry points. After
 * stopRecording drains and releases the encoder and quits the looper, run clears the flags so
 * recording can start again.
 */
package com.zalravo.blackbox.recode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.render.Drawable2;
import com.zalravo.blackbox.render.EglCore;
import com.zalravo.blackbox.render.FullFrameRect;
import com.zalravo.blackbox.render.GlUtil;
import com.zalravo.blackbox.render.ModelTransform;
import com.zalravo.blackbox.render.RenderParams;
import com.zalravo.blackbox.render.SurfaceRenderer;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.vo.media.AudioData;
import com.zalravo.blackbox.vo.media.EncoderConfig;
import com.zalravo.blackbox.vo.media.VideoSize;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public class TextureMovieEncoder implements Runnable {
	
	private static final Logger log = new Logger(TextureMovieEncoder.class);
	
	private final Object mLock = new Object();
	
	/**
	 * Volatile because it is assigned on the encoder thread and read by callers on other threads.
	 */
	private volatile EncoderHandler handler;
	private boolean running;
	private boolean ready;
	
	private ScreenRecorder videoEncoder;
	
	private EglCore eglCore;
	private SurfaceRenderer windowSurface;
	private FullFrameRect fullFrameBlit;
	private ModelTransform renderer;
	
	private EncoderConfig config;
	private Drawable2 oesTexture;
	private float[] projectionMatrix = new float[16];
	
	private int filterMode;
	
	private ModelTransform overlayRenderer;
	private float[] overlayMatrix = new float[16];
	private WeakReference<Context> contextRef;
	
	/**
	 * Holds a bitmap handed in from any thread until the encoder thread uploads it to a texture,
	 * after which it is recycled and cleared.
	 */
	private AtomicReference<Bitmap> overlayBitmap = new AtomicReference<>();
	
	private float[] surfaceTransform = new float[16];
	private IRecorderCallback listener;
    private Handler mainHandler;
    private Drawable2 overlayTexture;
	
	public TextureMovieEncoder(Context context, IRecorderCallback listener) {
		contextRef = new WeakReference<>(context);
		this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
	}
	
	private static class EncoderHandler extends Handler {
		
		/**
		 * Weak so queued messages do not keep the encoder alive; once it has been collected,
		 * messages are logged and dropped.
		 */
		private WeakReference<TextureMovieEncoder> encoderRef;
		
		public EncoderHandler(TextureMovieEncoder encoder) {
			encoderRef = new WeakReference<TextureMovieEncoder>(encoder);
		}

		@Override
		public void handleMessage(Message inputMessage) {
			int what = inputMessage.what;
			Object obj = inputMessage.obj;
			
			TextureMovieEncoder encoder = encoderRef.get();
			if (encoder == null) {
				log.warn("EncoderHandler.handleMessage: encoder is null");
				return;
			}
			
			switch (what) {
			case MSG_START_RECORDING : {
				encoder.handleStartRecording((EncoderConfig) obj);
				break;
			}
				
			case MSG_STOP_RECORDING : {
				// quitSafely ends the loop only after messages already due are handled, and this
				// one finishes first, so handleStopRecording still drains and releases on this
				// thread.
				Looper.myLooper().quitSafely();
				log.debug("MSG_STOP_RECORDING : MSG_QUIT");
				encoder.handleStopRecording();
				break;
			}
			
			case MSG_FRAME_AVAILABLE : {
				// Rebuilds the 64-bit timestamp from two ints; the mask stops arg2's sign from
				// filling the high bits, e.g. arg1 1 and arg2 0x80000000 give 0x180000000 rather
				// than 0xFFFFFFFF80000000.
				final long timestamp = (((long) inputMessage.arg1) << 32)
						| (((long) inputMessage.arg2) & 0xffffffffL);
				encoder.drawFrame((float[]) obj, timestamp);
				break;
			}
				
			case MSG_SET_FILTER : {
				encoder.handleSetFilter(inputMessage.arg1);
				break;
			}
			
			case MSG_UPDATE_SHARED_CONTEXT : {
				encoder.handleUpdateSharedContext((EGLContext) inputMessage.obj);
				break;
			}
			
			case MSG_DRAIN : {
				encoder.drainEncoder(inputMessage.arg1 == 1);
				break;
			}
				
			case MSG_QUIT : {
				Looper.myLooper().quit();
				break;
			}
			
			default:
				// Any code not listed above is treated as a programming error.
				throw new RuntimeException("Unhandled msg what=" + what);
			}
		}
	}

	public void updateSharedContext(EGLContext sharedContext) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, sharedContext));
		}
	}

	public void onAudioData(AudioData audioData) {
		synchronized (mLock) {
			if (!ready) {
				return;
			}
		}
		
		// Audio is written directly on the caller's thread, not through the handler.
		if (videoEncoder == null) {
			return;
		}
		
		try {
			videoEncoder.writeAudio(audioData);
		} catch (Exception e) {
			log.error("audioFrameAvailable : %s", e.getMessage());
		}
	}
	
	public void onFrameAvailable(SurfaceTexture st) {
		synchronized (mLock) {
			if (!ready) {
				return;
			}
		}
		
		// The transform is copied into one reused array that is passed along with the message.
		st.getTransformMatrix(surfaceTransform);
		
		long timestamp = st.getTimestamp();
		// Frames with a zero timestamp are skipped rather than sent to the encoder.
		if (timestamp == 0) {
			log.warn("HEY: got SurfaceTexture with timestamp of zero");
			return;
		}
		
		// the 64-bit timestamp is split into the two int args
		handler.sendMessage(handler.obtainMessage(MSG_FRAME_AVAILABLE, (int) (timestamp >> 32), (int) timestamp, surfaceTransform));
	}
	
	private void drainEncoder(boolean endOfStream) {
		if (videoEncoder == null) {
			return;
		}
		
		try {
			// Reached through MSG_DRAIN; failures go to the listener with a false flag instead of
			// ending the thread.
			videoEncoder.drainAudio(endOfStream);
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(e, false);
			}
		}
	}

	public boolean isRecording() {
		synchronized (mLock) {
			return running;
		}
	}

	@Override
	public void run() {
		// The looper must exist before the handler is created, because the handler binds to this
		// thread's looper.
		Looper.prepare();
		
		synchronized (mLock) {
			handler = new EncoderHandler(this);
			ready = true;
			// Wakes startRecording2, which waits on mLock until ready is true.
			mLock.notify();
		}
		
		Looper.loop();
		
		// Reached after the looper quits; clearing running lets a later startRecording2 start a
		// new thread.
		log.debug("Encoder thread exiting");
		synchronized (mLock) {
			running = false;
			ready = false;
			handler = null;
		}
	}
	
	public void setOverlayBitmap(Bitmap overlay) {
		overlayBitmap.set(overlay);
	}

	public void setFilter(int mode) {
		synchronized (mLock) {
			if (!ready) {
				return;
			}
		}
		handler.sendMessage(handler.obtainMessage(MSG_SET_FILTER, mode, 0, null));
	}
	
	public void stopRecording() {
		synchronized (mLock) {
			if (!ready) {
				// Only logged; the stop message is still sent whenever a handler exists.
				log.debug("stopRecording : mReady = false return");
			}
		}
		if (handler != null) {
			// Pending frames are discarded so the stop is not queued behind them.
			handler.removeMessages(MSG_FRAME_AVAILABLE);
			handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORDING));
			log.debug("stopRecording : MSG_STOP_RECORDING");
		}
	}

	public void startRecording2(final EncoderConfig config) {
		this.config = config;

		log.debug("Encoder: startRecording()");
		
		synchronized (mLock) {
			// running stays true until run exits, so a second start during a session is ignored.
			if (running) {
				log.warn("Encoder thread already running");
				return;
			}
			running = true;
			Thread thread = new Thread(null, this, "JTextureMovieEncoder");
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
			// Waits until the new thread has built its handler, so the send below does not see
			// null.
			while (!ready) {
				try {
					mLock.wait();
				} catch (InterruptedException e) { }
			}
		}
		
		// Any overlay set before this call is recycled and cleared, so only one set afterwards is
		// drawn.
		releaseOverlayBitmap();
		handler.sendMessage(handler.obtainMessage(MSG_START_RECORDING, config));
	}

	/**
	 * Message codes dispatched by EncoderHandler; each must be distinct.
	 */
	private final static int MSG_START_RECORDING = 0;
	private final static int MSG_STOP_RECORDING = 0x01;
	private final static int MSG_FRAME_AVAILABLE = 0x02;
	private final static int MSG_SET_FILTER = 0x03;
	private final static int MSG_UPDATE_SHARED_CONTEXT = 0x04;
	private final static int MSG_DRAIN = 0x05;
	private final static int MSG_QUIT = 0x06;

	private void handleStartRecording(EncoderConfig config) {
		log.debug("handleStartRecording " + config);
		prepareEncoder(config);
	}
	
	private void handleStopRecording() {
		log.debug("handleStopRecording");
		
		if (videoEncoder != null) {
			videoEncoder.drain(true);
		}
		
		releaseEncoder();
	}

	private void handleUpdateSharedContext(EGLContext newSharedContext) {
		
		if (videoEncoder == null) {
			return;
		}
		
		// Release the EGLSurface and EGLContext.
		config.mEglContext = newSharedContext;
		
		log.debug("handleUpdatedSharedContext " + newSharedContext);
		
		// GL objects tied to the old context are released before a new EglCore is made sharing the
		// new context; the window surface object is kept and rebound to it.
		if (windowSurface != null) {
			windowSurface.releaseEglSurface();
		}
		if (fullFrameBlit != null) {
			fullFrameBlit.release(false);
		}
		if (eglCore != null) {
			eglCore.release();
		}

		// Create a new EGLContext and recreate the window surface.
		eglCore = new EglCore(newSharedContext, 1);
		
		windowSurface.updateContext(eglCore);
		windowSurface.makeCurrent();

		// Create new programs and such for the new context.
		fullFrameBlit = new FullFrameRect(
				new Drawable2(Drawable2.TextureTarget.TEXTURE_EXT));
	}

	private void handleSetFilter(int mode) {
		if (videoEncoder == null) {
			return;
		}
		if (renderer == null) {
			return;
		}
		// Kept so prepareEncoder applies the same filter to the next session's renderer.
		this.filterMode = mode;
		renderer.setHandle(mode);
	}

	private void drawFrame(float[] transform, long timestampNS) {
		
		if (videoEncoder == null) {
			return;
		}
		
		// Pending encoder output is drained before the next frame is submitted.
		videoEncoder.drain(false);
		
		GLES20.glViewport(0, 0, windowSurface.getWidth(), windowSurface.getHeight());
		
		// Drawing surface
		oesTexture.bindTexture();
		renderer.draw(oesTexture, projectionMatrix, transform);
		
		// Drawing overlay
		if (overlayRenderer != null && overlayTexture != null) {
			overlayRenderer.draw(overlayTexture, overlayMatrix, GlUtil.identityMatrix);
		}

		// The presentation time is taken from System.nanoTime at submission; timestampNS is not
		// used here.
		windowSurface.setPresentationTime(System.nanoTime());
		windowSurface.swapBuffers();	// swap buffers

		// Called per frame so that a bitmap set mid-recording is uploaded on this thread;
		// setupOverlay returns at once when none is pending.
		if (isRecording()) {
			setupOverlay(config.mWidth, config.mHeight);
		}
	}

	private void prepareEncoder(EncoderConfig config) {
		
		try {
			listener.onVideoSizeSelected(new VideoSize(config.mWidth, config.mHeight));
			videoEncoder = new ScreenRecorder(config, listener);
		} catch (Exception e) {
			// On failure videoEncoder stays null, so later draw, filter and drain messages return
			// early; the listener is notified on the main thread.
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onEncoderCreateFailed();
					}
				});
			}
			return;
		}
		
		eglCore = new EglCore(config.mEglContext, 1);
		windowSurface = new SurfaceRenderer(eglCore, videoEncoder.getInputSurface(), true);
		windowSurface.makeCurrent();

		// Example: mWidth 1280 and a 1280x720 surface give aspect 1.78, wid 640 and hei 360, so
		// the projection spans -640..640 by -360..360 with the origin at the centre; mWidth/2 is
		// integer division.
		float aspectRatio = windowSurface.getWidth() / (float) windowSurface.getHeight();
		float hei = config.mWidth/2/aspectRatio;
		float wid = config.mWidth/2;
		Matrix.orthoM(projectionMatrix, 0, -wid, wid, -hei, hei, -1, 1);
		// Overlay drawing uses pixel coordinates with the origin at the top left.
		overlayMatrix = createOrthoMatrix(config.mWidth, config.mHeight);

		renderer = new ModelTransform(new RenderParams(config.mWidth, config.mHeight));
		oesTexture = new Drawable2(Drawable2.TextureTarget.TEXTURE_EXT);
		oesTexture.createTextureObject();
		renderer.setHandle(filterMode);
		// Zero translation and rotation with unit scale leave the camera quad's placement
		// unchanged.
		ModelTransform.MatrixBuilder m = new ModelTransform.MatrixBuilder();
		m.reset();
		m.translate(0, 0, 0);
		m.rotateZ(0);
		m.scale(1, 1, 1);
		renderer.applyTransform(m.getMatrix());

		fullFrameBlit = new FullFrameRect(
				new Drawable2(Drawable2.TextureTarget.TEXTURE_EXT));
		
		setupOverlay(config.mWidth, config.mHeight);
	}

	private void releaseEncoder() {
		// Teardown stops the encoder first and releases eglCore last, after the surface, blit and
		// texture that were made in its context.
		if (videoEncoder != null) {
			videoEncoder.stopRecording();
			videoEncoder = null;
		}
		
		if (windowSurface != null) {
			windowSurface.releaseSurface();
			windowSurface = null;
		}
		if (fullFrameBlit != null) {
			fullFrameBlit.release(false);
			fullFrameBlit = null;
		}
		if (renderer != null) {
			renderer = null;
		}
		if (overlayTexture != null) {
			overlayTexture.release();
			overlayTexture = null;
		}
		if (eglCore != null) {
			eglCore.release();
			eglCore = null;
		}
		
		releaseOverlayBitmap();
	}

	private void releaseOverlayBitmap() {
		if (overlayBitmap != null) {
			Bitmap oldOverlay = overlayBitmap.get();
			// A bitmap is recycled only once; the reference is cleared either way.
			if (oldOverlay != null && !oldOverlay.isRecycled()) {
				oldOverlay.recycle();
			}
			overlayBitmap.set(null);
		}
	}

	private void setupOverlay(int width, int height) {
		// Nothing is built for a zero width or height.
		if (width == 0 || height == 0) {
			return;
		}

		Bitmap bitmap = overlayBitmap.get();
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		
		int minLen = Math.min(width, height);
		int oh = bitmap.getHeight();
		int ow = bitmap.getWidth();
		
		int defaultLength = context.getResources().getInteger(R.integer.video_height_default);
		
		// Sizes scale with the shorter frame side against the resource default. Example: a
		// 1280x720 frame with default 720 gives ratio 1 and scale 2; an offset of 20 gives margin
		// 20, and a 100x50 bitmap gives dx 20, dy 20, tx 120 and ty 70.
		float ratio = new Float(minLen) / new Float(defaultLength);
		final float scale = new Float(2.0f) * ratio;
		
		// margin 
		int offset = context.getResources().getInteger(R.integer.bitmap_overlay_dimens);
		int margin = (int) (new Float(offset) * ratio);

		int dx = (int) (ow*ratio) + margin - ow;
		int dy = (int) (oh*ratio) + margin - oh;
		
		int tx = ow + dx;
		int ty = oh + dy;
		
		// The texture of the previous stamp is replaced, so it is deleted first.
		if (overlayTexture != null) {
			overlayTexture.release();
		}
		overlayTexture = new Drawable2(Drawable2.TextureTarget.TEXTURE_2D);
		overlayRenderer = new ModelTransform(new RenderParams((float) ow, (float) oh));

		int texture = overlayTexture.createTextureObject();
		overlayRenderer.setHandle(texture);
		
		overlayTexture.loadBitmap(bitmap, texture);
		// After upload the bitmap is recycled and cleared, so later frames skip this setup until a
		// new one is set.
		releaseOverlayBitmap();

		// set position
		int xp = tx, yp = ty;
		int alignType = AppSettings.getAudioChannelIndex(context);
		// The value from AppSettings.getAudioChannelIndex picks the anchor, and values other than
		// 1 to 3 keep (tx, ty); with the example above on 1280x720, case 3 gives (1160, 650).
		switch (alignType) {
		case 1: xp = tx; yp = height - (oh + dy); break;
		case 2: xp = width - (ow + dx); yp = oh + dy; break;
		case 3: xp = width - tx; yp = height - (oh + dy); break;
		}
		
		final ModelTransform.MatrixBuilder m = new ModelTransform.MatrixBuilder();
		m.translate(xp, yp, 0);
		m.scale(scale, scale, 1);
		overlayRenderer.applyTransform(m.getMatrix());
	}
	
	private final float[] createOrthoMatrix(final int width, final int height) {
		// Column-major matrix mapping pixel x 0..width to -1..1 and y 0..height to 1..-1; e.g.
		// with width 1280, x 640 maps to 0.
		return new float[] {
				2.0f / width, 0f, 0f, 0f,
				0f, -2.0f / height, 0f, 0f,
				0f, 0f, 1f, 0f,
				-1f, 1f, 0f, 1f
		};
	}

}
