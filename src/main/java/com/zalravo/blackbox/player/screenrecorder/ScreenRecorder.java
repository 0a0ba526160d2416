package com.zalravo.blackbox.player.screenrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.vo.media.VideoSize;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Records the screen into an MP4 file: a MediaProjection mirrors the display into the input
 * surface of an H.264 MediaCodec encoder, and a worker thread moves the encoded frames into a
 * MediaMuxer. The capture needs the user's consent first (requestCapture, then startCapture with
 * the answer); record() then starts writing and stop() finishes the file.
 */
public class ScreenRecorder {

    /**
     * The steps of a capture, told on the main thread.
     */
    public interface RecordingListener {
        void onPrepared();

        void onStopped();

        void onProjectionReady(MediaProjection projection);
    }

    // The activity's onActivityResult takes the consent answer under this code.
    private static final int REQUEST_CAPTURE = 8080;

    private static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String FILE_MIME = "video/mp4";
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    // The longer side is scaled down to this; both sides are cut to a multiple of 16 for the
    // encoder. For example, 2400x1080 becomes 1920x864.
    private static final int MAX_SIDE = 1920;
    private static final long DEQUEUE_TIMEOUT_US = 10000;

    private final Logger log = new Logger(ScreenRecorder.class);

    private final Activity activity;
    private final MediaProjectionManager projectionManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RecordingListener listener;
    private RecordingOptions options;

    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaCodec encoder;
    private Surface inputSurface;
    private MediaMuxer muxer;
    private Thread encoderThread;
    private String outputPath;

    private volatile boolean recording;
    private volatile boolean stopRequested;

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // The system or the user ended the projection, for example from the cast tile.
            if (recording) {
                stop();
            }
        }
    };

    public ScreenRecorder(Activity activity) {
        this.activity = activity;
        this.projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public void setOptions(RecordingOptions options) {
        this.options = options;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Shows the system consent dialog; the answer reaches the activity's onActivityResult.
     */
    public void requestCapture() {
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    /**
     * Takes the granted consent and gets the projection from it.
     */
    public void startCapture(Intent data) {
        try {
            projection = projectionManager.getMediaProjection(Activity.RESULT_OK, data);
        } catch (Exception e) {
            log.errorException("getMediaProjection failed", e);
            projection = null;
        }

        if (projection == null) {
            reportRecordingError(new IllegalStateException("No media projection"), 0);
            notifyStopped();
            return;
        }

        projection.registerCallback(projectionCallback, mainHandler);

        if (listener != null) {
            listener.onPrepared();
            listener.onProjectionReady(projection);
        }
    }

    /**
     * Starts writing the screen into the file the options name.
     */
    public void record() {
        if (projection == null || recording) return;

        File outputFile = options != null ? options.createOutputFile() : null;
        if (outputFile == null) {
            releaseAll();
            reportRecordingError(new IllegalStateException("No output file"), 0);
            notifyStopped();
            return;
        }
        outputPath = outputFile.getAbsolutePath();

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(metrics.widthPixels, metrics.heightPixels));
            int width = ((int) (metrics.widthPixels * scale)) & ~15;
            int height = ((int) (metrics.heightPixels * scale)) & ~15;

            MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (width * height * FRAME_RATE * 0.15f));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

            encoder = MediaCodec.createEncoderByType(VIDEO_MIME);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = encoder.createInputSurface();
            encoder.start();

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            virtualDisplay = projection.createVirtualDisplay("ScreenRecorder", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, inputSurface, null, null);

            if (outcomeListener() != null) {
                outcomeListener().onVideoSize(new VideoSize(width, height));
            }
        } catch (Exception e) {
            log.errorException("screen recorder setup failed", e);
            releaseAll();
            new File(outputPath).delete();
            reportRecordingError(e, 0);
            notifyStopped();
            return;
        }

        stopRequested = false;
        recording = true;
        encoderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drainEncoder();
            }
        }, "ScreenRecorder");
        encoderThread.start();
    }

    /**
     * Ends the recording. The encoder thread finishes the file, reports it through the options
     * and then tells the listener that the capture stopped.
     */
    public void stop() {
        if (encoderThread == null) {
            // Consent was given but nothing was recorded: just give the projection back.
            releaseAll();
            notifyStopped();
            return;
        }

        recording = false;
        stopRequested = true;
    }

    private void drainEncoder() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        boolean muxerStarted = false;
        boolean endSignalled = false;
        long firstUs = -1;
        long lastUs = 0;
        Throwable recordingError = null;

        try {
            while (true) {
                if (stopRequested && !endSignalled) {
                    encoder.signalEndOfInputStream();
                    endSignalled = true;
                }

                int index = encoder.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (index >= 0) {
                    ByteBuffer data = encoder.getOutputBuffer(index);
                    // Codec config data went to the muxer with the format; it is no frame.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        info.size = 0;
                    }
                    if (info.size > 0 && muxerStarted && data != null) {
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        muxer.writeSampleData(track, data, info);
                        if (firstUs < 0) {
                            firstUs = info.presentationTimeUs;
                        }
                        lastUs = info.presentationTimeUs;
                    }
                    encoder.releaseOutputBuffer(index, false);

                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log.errorException("screen encoding failed", e);
            recordingError = e;
        }

        long recordingTime = firstUs < 0 ? 0 : (lastUs - firstUs) / 1000;

        // A muxer that never got a frame cannot be stopped, so that file is not saved.
        Throwable saveError = null;
        try {
            muxer.stop();
        } catch (Exception e) {
            log.errorException("finishing the file failed", e);
            saveError = e;
        }

        releaseAll();
        encoderThread = null;
        recording = false;

        if (recordingError != null) {
            new File(outputPath).delete();
            reportRecordingError(recordingError, recordingTime);
        } else if (saveError != null) {
            new File(outputPath).delete();
            if (outcomeListener() != null) {
                outcomeListener().onSaveError(saveError, recordingTime);
            }
        } else if (outcomeListener() != null) {
            outcomeListener().onRecordingFinished(outputPath, FILE_MIME, recordingTime);
        }

        notifyStopped();
    }

    /**
     * The options hear the outcome when they are a (top-level) RecordingListener.
     */
    private com.zalravo.blackbox.player.screenrecorder.RecordingListener outcomeListener() {
        return options instanceof com.zalravo.blackbox.player.screenrecorder.RecordingListener
                ? (com.zalravo.blackbox.player.screenrecorder.RecordingListener) options : null;
    }

    private void reportRecordingError(Throwable error, long recordingTime) {
        if (outcomeListener() != null) {
            outcomeListener().onRecordingError(error, recordingTime);
        }
    }

    private void notifyStopped() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStopped();
                }
            }
        });
    }

    private void releaseAll() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (encoder != null) {
            try {
                encoder.stop();
            } catch (Exception e) {
                log.errorException("encoder stop failed", e);
            }
            encoder.release();
            encoder = null;
        }

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                log.errorException("muxer release failed", e);
            }
            muxer = null;
        }

        if (projection != null) {
            projection.unregisterCallback(projectionCallback);
            projection.stop();
            projection = null;
        }
    }
}
