/*
 * Records video from the device camera into a GL surface and drives the whole capture cycle for a
 * host RecordingListener. The camera is opened on a dedicated looper thread and configured with a
 * CamcorderProfile chosen from app settings. Its frames flow into a SurfaceTexture owned by
 * CameraRenderer, which both draws the preview and encodes when recording. startPreview needs that
 * texture, so startRecording only sets a pending flag until the EncoderListener's onSurfaceCreated
 * posts startPreview, which then starts the pending recording. When encoding ends, onRecordSuccess
 * finishes and saves the MovieData, may release the camera and posts a delayed stop callback;
 * saving then runs old-file removal. Camera fields are changed under this view's monitor, and
 * location data under a separate lock.
 */
package com.zalravo.blackbox.recode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.camera.CameraConfigException;
import com.zalravo.blackbox.camera.CameraConfigurator;
import com.zalravo.blackbox.camera.CameraHelper;
import com.zalravo.blackbox.camera.CameraManager;
import com.zalravo.blackbox.common.core.ResolutionManager;
import com.zalravo.blackbox.photo.SaveMovieTask;
import com.zalravo.blackbox.photo.StorageModeTask;
import com.zalravo.blackbox.photo.SubtitleWriteTask;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.media.EncoderConfig;
import com.zalravo.blackbox.vo.media.StopRecordingStatus;
import com.zalravo.blackbox.vo.media.VideoSize;
import com.zalravo.blackbox.vo.type.SubtitleType;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * GLSurfaceView that owns the camera, its preview and recording through CameraRenderer, and
 * reports every stage to a RecordingListener. Camera state changes go through synchronized
 * methods, so one RecordingCameraView monitor orders them.
 */
public class RecordingCameraView extends GLSurfaceView implements SurfaceHolder.Callback, Camera.ErrorCallback {

    private final Logger logger = new Logger(RecordingCameraView.class);
    /**
     * Path of the file being recorded. startRecording sets it from
     * RecordingUtils.createRecordingPath, and createEncoderConfig and saveMovie read it.
     */
    private String saveFilePath;
    private Camera camera;
    private int cameraId;
    /**
     * True between a successful startPreview and stopPreviewInternal. startPreview refuses to run
     * while it is set, so repeated calls do not rebind the texture.
     */
    private boolean previewRunning = false;
    /**
     * Set by startRecording when the renderer's texture does not exist yet. startPreview clears it
     * and starts the recording once the preview is up.
     */
    private boolean pendingStart = false;
    /**
     * Metadata of the current recording. startRecording replaces it for each recording and
     * finishMovieData completes it; it stays null until the first recording starts.
     */
    private MovieData movieData;
    /**
     * Latest location. setGpsData writes it and the encoder reads it through getGpsData, both
     * under gpsLock.
     */
    private GpsData gpsData;
    /**
     * Set on the first configureCamera call and never cleared, so initPreviewSize runs once per
     * view even if the camera is released and reopened.
     */
    private boolean cameraConfigured;
    private CameraConfigurator cameraConfig;
    private VideoResolutionStore cameraHelper;
    /**
     * Camera parameters as read after configuration. releaseCamera clears them, and
     * getCameraParameters reads them again lazily when they are empty.
     */
    private Camera.Parameters cameraParameters;
    /**
     * Created on first use by openCameraAsync and reused for later opens.
     */
    private CameraThread cameraThread = null;
    private int cameraCount;
    private int backCameraId;
    private int frontCameraId;
    private Object gpsLock = new Object();
    private int startSoundId;
    private int stopSoundId;
    private BlackboxDatabase fileStorage;
    /**
     * Attached to the renderer's SurfaceTexture in onSurfaceCreated. Each new camera frame asks
     * GLSurfaceView to redraw, which is what drives output in RENDERMODE_WHEN_DIRTY.
     */
    private SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            requestRender();
        }
    };

    /**
     * Main-looper handler. Message 1 starts a recording when none is running, and
     * scheduleStopCallback posts its delayed runnables here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && !isRecording())
                startRecording();
        }
    };

    /**
     * Receives encoder events from CameraRenderer. It is built in the constructor before
     * initialize, because initialize passes it to the new renderer.
     */
    private EncoderListener callback;
    /**
     * Most recent delayed stop runnable, kept so that shutdown can remove it.
     */
    private Runnable stopRunnable;
    private Handler volumeHandler;
    private SoundPool soundPool;
    private AudioManager audioManager;
    private RecordingListener listener;
    /**
     * Profile resolved from current settings. configureCamera, startPreview and startRecording
     * each recompute it before sizes and bitrates are read from it.
     */
    private CamcorderProfile profile;
    private CameraRenderer renderer;

    /**
     * Builds both main-thread handlers, the encoder callback and the listener field before calling
     * initialize, since the renderer created there keeps the callback.
     */
    public RecordingCameraView(Context context, RecordingListener listener) {
        super(context);
        // Restores the system stream volume passed in arg1; see playSound.
        volumeHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, msg.arg1, 0);
                }
            }
        };
        callback = new EncoderListener() {
            @Override
            public void onVideoSizeSet(VideoSize videoSize) {
                logger.debug("JMediaRecorderListener setVideoSize : %s", videoSize.getString());

            }

            // Runs when the encoder has finished a file. It takes the stop status held by the
            // renderer, or a default status when there is none, and clears it so the next stop
            // starts fresh. It then finishes the movie, marks the app as not recording, optionally
            // releases the camera and schedules the delayed stop callback.
            @Override
            public void onRecordSuccess(String oldPath, String newPath, long objectIndex) {
                logger.debug("JMediaRecorderListener - onRecordSuccess");

                StopRecordingStatus status = renderer.getStopStatus();
                if (status == null)
                    status = new StopRecordingStatus();

                final int type = RecordingCameraView.this.listener.getRecordType();
                final long startTime = RecordingCameraView.this.listener.getRecordingTime();
                // The remove-file flag goes to finishMovieData, which passes it to saveMovie as
                // its restart argument, and from there to startRemoveOldFiles.
                boolean deletefile = status.isRemoveFileMode();

                logger.debug("JMediaRecorderListener filePath : %s", oldPath);
                logger.debug("JMediaRecorderListener duration : %d", objectIndex);
                logger.debug("JMediaRecorderListener recordingTime : %d", startTime);

                renderer.clearStopStatus();
                // The recording time reported by the listener is stored on the movie before
                // saving; finishMovieData returns early when no movie exists.
                finishMovieData(type, startTime, deletefile);

                RecordingUtils.getGlobalApplication(getContext()).setRecordingState(false);

                if (status.isCloseCamera())
                    releaseCamera();

                scheduleStopCallback(status);
            }

            @Override
            public void onRecordStartFailed() {
                logger.debug("JMediaRecorderListener onRecordStartFailed");
            }

            // Reads under gpsLock, the lock that setGpsData takes, and returns null until a
            // location has arrived.
            @Override
            public GpsData getGpsData() {
                synchronized (gpsLock) {
                    return gpsData != null ? gpsData.clone() : null;
                }
            }

            // Only recoverable errors are cleaned up here. It uses the same steps as
            // onRecordSuccess, except that no movie is finished or saved. Other errors are only
            // logged.
            @Override
            public void onError(Throwable throwable, boolean recoverable) {
                String msg = throwable != null ? throwable.getMessage() : "error";

                logger.debug("JMediaRecorderListener onError : %b\n\n%s", recoverable, msg);

                if (recoverable) {
                    StopRecordingStatus status = renderer.getStopStatus();
                    if (status == null)
                        status = new StopRecordingStatus();

                    renderer.clearStopStatus();
                    RecordingUtils.getGlobalApplication(getContext()).setRecordingState(false);

                    if (status.isCloseCamera())
                        releaseCamera();

                    scheduleStopCallback(status);
                }
            }

            @Override
            public boolean isStorageReady() {
                return RecordingCameraView.this.listener.isStorageReady();
            }

            // The renderer's texture now exists. Frames are wired to requestRender, and on the UI
            // thread the listener is told and the preview starts if it is not running. Until this
            // point startPreview returns early because hasPreviewTexture is false.
            @Override
            public void onSurfaceCreated(Object obj) {
                SurfaceTexture surfaceTexture = (SurfaceTexture) obj;
                surfaceTexture.setOnFrameAvailableListener(frameListener);

                logger.debug("JMediaRecorderListener onSurfaceCreated");

                post(new Runnable() {
                    @Override
                    public void run() {
                        RecordingCameraView.this.listener.onSurfaceReady();

                        if (!RecordingCameraView.this.previewRunning)
                            startPreview();
                    }
                });
            }
        };
        this.listener = listener;

        initialize(context);
    }

    /**
     * startPreview and startRecording use this as the sign that onSurfaceCreated has run.
     */
    private boolean hasPreviewTexture() {
        return renderer.getRenderer().getSurfaceTexture() != null;
    }

    /**
     * Called from synchronized configureCamera, so the view's monitor stays held while the calling
     * thread blocks on the camera thread.
     */
    private void openCameraAsync() {
        if (cameraThread == null)
            cameraThread = new CameraThread();

        // the caller waits on the camera thread's monitor until the open has been tried
        synchronized (cameraThread) {
            cameraThread.openCameraAndWait();
        }
    }

    /**
     * Runs on the camera thread. On failure it resets cameraId to 0 and throws IOException, which
     * openCameraAndWait logs. On success cameraId is taken from CameraManager rather than from the
     * requested default, and size, frame-rate and snapshot capabilities are probed into
     * preferences.
     */
    private void openCamera() throws CameraConfigException, IOException {
        if (camera == null) {
            int defaultCameraId = AppSettings.getDefaultCameraId(getContext());

            Camera camera = CameraHelper.openCamera(getContext(), defaultCameraId);
            if (camera == null) {
                cameraId = 0;
                throw new IOException();
            }
            cameraId = CameraManager.getInstance().getCurrentCameraId();
            setVideoSizeValues(camera);
            setFrameRateValues(camera);
            setSnapshotValues(camera);
            // The field is assigned only after the probes finish, so configureCamera sees null,
            // and throws, whenever the open failed.
            this.camera = camera;

            logger.error("cameraId-->" + cameraId);

        }
    }

    /**
     * Delays the listener's onDelayedStop by 500 ms on the main looper, and keeps the runnable so
     * that shutdown can remove it.
     */
    private void scheduleStopCallback(final StopRecordingStatus status) {
        handler.postDelayed(stopRunnable = new Runnable() {
            @Override
            public void run() {
                listener.onDelayedStop(status);
            }
        }, 500);
    }

    private void playSound(int soundID) {
        try {
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            // The system stream is set to two thirds of its maximum, truncated. For example, a
            // maximum of 7 gives 7 / 1.5 = 4.67, so 4. The earlier volume is restored a second
            // later; a sound played while that restore is pending keeps the first captured volume.
            if (!volumeHandler.hasMessages(1))
                volumeHandler.sendMessageDelayed(getPreSoundMessage(), 1000);
            // The volume is truncated by the int cast; Math.abs does not change a non-negative
            // maximum.
            int min = (int) Math.abs(maxVolume / 1.5f);
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, min, 0);
            soundPool.play(soundID, 1.0F, 1.0F, 0,
                    0, 1.0F);
        } catch (SecurityException securityException) {
            // A SecurityException from the volume calls skips the beep, but the restore message
            // may already be queued.
            logger.debugException("playSound error : ", securityException);
        }
    }

    /**
     * Shows the failure toast only while a recording is running. The camera setters call this when
     * a parameter change throws.
     */
    private void showRecordingError() {
        if (isRecording())
            RecordingUtils.postToast(getContext(), AppUtils.getLocalizedString(getContext(), R.string.message_recording_failed), 0);
    }

    /**
     * Plays the start beep only when the isShowSpeed setting is on; playStopSound uses the same
     * setting.
     */
    private void playStartSound() {
        if (AppSettings.isShowSpeed(getContext()))
            playSound(startSoundId);
    }

    /**
     * The finally block pauses GL rendering, switches back to on-demand rendering and clears
     * previewRunning even when stopPreview throws, so a later startPreview is not refused.
     */
    private void stopPreviewInternal() {
        if (camera == null || !previewRunning)
            return;

        try {
            camera.stopPreview();
            logger.error("mServiceCamera stopPreview");
        }
        catch (Exception e){
            logger.error("mServiceCamera stopPreview error : " + e.getMessage());
        }
        finally {
            onPause();
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            previewRunning = false;
        }

    }

    private void playStopSound() {
        if (AppSettings.isShowSpeed(getContext()))
            playSound(stopSoundId);
    }

    /**
     * Sends the one-shot frame with the configured preview format and size. For formats other than
     * NV21, YUY2 and NV16, the listener still gets the format, size and camera id but null data.
     * Without camera parameters nothing is sent.
     */
    private void sendPreviewData(byte[] data, boolean removeBurden) {
        if (camera == null || cameraParameters == null || cameraParameters.getPreviewSize() == null)
            return;
        int frameFormat = cameraParameters.getPreviewFormat();
        int frameWidth = cameraParameters.getPreviewSize().width;
        int frameHeight = cameraParameters.getPreviewSize().height;
        // only YUV frame data is passed on
        if (frameFormat != ImageFormat.NV21 && frameFormat != ImageFormat.YUY2
                && frameFormat != ImageFormat.NV16)
            listener.onPreviewFrame2(null, frameFormat, frameWidth, frameHeight, removeBurden, cameraId);
        else
            listener.onPreviewFrame2(data, frameFormat, frameWidth, frameHeight, removeBurden, cameraId);
    }

    /**
     * Per-channel audio bitrate. For example, 128000 bps over 2 channels gives 64000. It is 0 when
     * there is no profile or the profile has no audio bitrate.
     */
    private int getAudioBitrate() {
        if (profile != null && profile.audioBitRate > 0)
            return profile.audioBitRate / profile.audioChannels;
        return 0;
    }

    /**
     * Uses the contrast level setting as a CamcorderProfile quality. From Honeycomb on, it takes
     * the requested quality if the camera has it, and otherwise the result of
     * getMinimumProfileQuality. If that is null and the setting is at least QUALITY_480P, it takes
     * QUALITY_HIGH. A remaining null falls back to QUALITY_LOW.
     */
    private CamcorderProfile getFrontProfileQuality() {
        CamcorderProfile profile;

        int contrastLevel = AppSettings.getContrastLevel(getContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (CamcorderProfile.hasProfile(cameraId, contrastLevel))
                profile = CamcorderProfile.get(cameraId, contrastLevel);
            else
                profile = getMinimumProfileQuality();

            if (profile == null && contrastLevel >= CamcorderProfile.QUALITY_480P) {
                profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
            }
        } else
            profile = CamcorderProfile.get(cameraId, contrastLevel);

        if (profile == null) {
            profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
        }
        return profile;
    }

    private CamcorderProfile getHighProfile() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
                CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH) :
                CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
    }

    /**
     * Tries quality constants from 8 down to 0 and returns the first one the camera has. For
     * example, with QUALITY_720P (5), QUALITY_480P (4) and QUALITY_HIGH (1) available, it returns
     * QUALITY_720P. It returns null when none match.
     */
    private CamcorderProfile getMinimumProfileQuality() {
        for (int i = 8; i >= 0; i--) {
            if (CamcorderProfile.hasProfile(cameraId, i)) {
                return CamcorderProfile.get(cameraId, i);
            }
        }
        return null;
    }

    /**
     * Fixed 1920x1080 size. It is used when no profile is known and in place of a resolution that
     * the store marks as an error resolution.
     */
    private VideoSize getNewVideoSize() {
        return new VideoSize(1920, 1080);
    }

    /**
     * Captures the current system volume into arg1 of message 1, which volumeHandler later writes
     * back.
     */
    private Message getPreSoundMessage() {
        Message message = new Message();
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        message.what = 1;
        message.arg1 = volume;
        return message;
    }

    /**
     * For the back camera, the contrast level setting is used directly as the quality. For the
     * front camera, QUALITY_HIGH is tried first and then QUALITY_LOW. Any exception, such as
     * CamcorderProfile.get rejecting a quality, falls back to QUALITY_HIGH of the default camera.
     */
    private CamcorderProfile getProfile() {
        try {
            CamcorderProfile profile;

            if (isFrontCamera()) {
                profile = getProfileForQuality(CamcorderProfile.QUALITY_HIGH);
                if (profile == null)
                    profile = getProfileForQuality(CamcorderProfile.QUALITY_LOW);
            } else {
                int contrastLevel = AppSettings.getContrastLevel(getContext());
                profile = getProfileForQuality(contrastLevel);
            }
            return profile;
        }
        catch (Exception e) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }
    }

    /**
     * Starts from the profile for the quality of the chosen video size, then overwrites its frame
     * rate, bitrate, frame size and codec field with values from settings.
     */
    private CamcorderProfile getUserCustomProfile() {
        VideoSize size = new VideoSize(AppSettings.getVideoSizeValue(getContext()));
        CamcorderProfile profile = getProfileForSize(size);

        int frameRate = AppSettings.getMaxDurationMinutes(getContext());
        logger.error("frameRate-->%d", frameRate);

        int videoBitRate = AppSettings.getBitrateBps(getContext());
        VideoSize status = null;

        // With mirroring enabled, the chosen size is kept even if the store lists it as an error
        // resolution. Otherwise an error resolution is recorded at 1920x1080.
        if (AppSettings.isMirrorEnabled(getContext())) {
            status = new VideoSize(size.getWidth(), size.getHeight());
        }
        else if (this.cameraHelper.isErrorResolution(size)) {
            VideoSize newVideoSize = getNewVideoSize();
            if (newVideoSize != null)
                status = new VideoSize(newVideoSize.getWidth(), newVideoSize.getHeight());
            else
                status = new VideoSize(size.getWidth(), size.getHeight());
        }
        else {
            status = new VideoSize(size.getWidth(), size.getHeight());
        }

        int audioSampleRate = 0;
        // In night mode the overlay color index picks a sample rate through getAudioSampleRate;
        // otherwise the rate stays 0.
        if (AppSettings
                .isNightModeEnabled(getContext()))
            audioSampleRate = getAudioSampleRate(AppSettings.getOverlayColorIndex(getContext()));

        int audioChannelCount = AppSettings.getChannelCount(getContext());

        profile.videoFrameRate = frameRate;
        profile.videoBitRate = videoBitRate;
        profile.videoFrameWidth = status.getWidth();
        profile.videoFrameHeight = status.getHeight();
        profile.videoCodec = audioChannelCount;

        // A rate of 0, from night mode being off or an index other than 1 or 2, keeps the
        // profile's own sample rate.
        if (audioSampleRate > 0)
            profile.audioSampleRate = audioSampleRate;

        return profile;
    }

    /**
     * In alternate mode the width and height are swapped, so a 1920x1080 profile gives 1080x1920.
     * Without a profile the size is 1920x1080.
     */
    private VideoSize getVideoSize() {
        if (profile == null) {
            return getNewVideoSize();
        } else {
            if (RecordingUtils.isAlternateMode(getContext()))
                return new VideoSize(
                        profile.videoFrameHeight,
                        profile.videoFrameWidth);
            else
                return new VideoSize(
                        profile.videoFrameWidth,
                        profile.videoFrameHeight);
        }
    }

    private CamcorderProfile getProfileForCurrentSettings() {
        // A contrast level of exactly 1000 selects the custom profile built from individual
        // settings. Any other value is passed on as a quality to the front- or back-camera path.
        if (AppSettings.getContrastLevel(getContext()) == 1000) {
            return getUserCustomProfile();
        } else {
            return isFrontCamera() ? getFrontProfileQuality() : getProfile();
        }
    }

    /**
     * Adds 60 when it is missing, then sorts in descending order. For example, [15, 30] becomes
     * "60", "30", "15". The caller's list is changed in place.
     */
    private String[] buildFrameRateEntries(List<Integer> supportedFrameRates) {
        // 60 fps is always offered
        if(!supportedFrameRates.contains(60))
            supportedFrameRates.add(60);

        if (supportedFrameRates != null && supportedFrameRates.size() > 0) {
            Collections.sort(supportedFrameRates, new Comparator<Integer>() {
                public int compare(Integer left, Integer right) {
                    return ((left > right) ? -1 : ((left < right) ? 1 : 0));
                }
            });

            String[] ret = new String[supportedFrameRates.size()];

            for (int i = 0; i < supportedFrameRates.size(); i++) {
                ret[i] = Integer.toString(supportedFrameRates.get(i));
            }

            return ret;
        } else {
            return null;
        }
    }

    /**
     * Sorts by pixel count, smallest first. For example, 1280x720 (921600) comes before 1920x1080
     * (2073600). Each size is formatted with VideoSize.getString. It returns null for a null or
     * empty list, which the caller treats as no entries.
     */
    private String[] buildResolutionEntries(List<Camera.Size> supportedSizes) {
        if (supportedSizes != null && supportedSizes.size() > 0) {
            //sort
            Collections.sort(supportedSizes, new Comparator<Camera.Size>() {
                public int compare(Camera.Size left, Camera.Size right) {
                    int leftResolution = left.width * left.height;
                    int rightResolution = right.width * right.height;
                    return ((rightResolution > leftResolution) ? -1 : ((rightResolution < leftResolution) ? 1 : 0));
                }
            });

            //build
            String[] ret = new String[supportedSizes.size()];
            for (int i = 0; i < supportedSizes.size(); i++) {
                Camera.Size size = supportedSizes.get(i);
                ret[i] = new VideoSize(size).getString();
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Recording config that writes to saveFilePath with the profile's video bitrate and frame
     * rate. It needs startRecording to have set both saveFilePath and profile first.
     */
    private EncoderConfig createEncoderConfig(int audioSampleRate, int audioBirate) {
        VideoSize previewSize = getVideoSize();
        logger.debug("getPreviewSize : %d, %d", previewSize.getWidth(), previewSize.getHeight());

        EncoderConfig config = new EncoderConfig(
                new File(saveFilePath),
                previewSize.getWidth(),
                previewSize.getHeight(),
                profile.videoBitRate,
                profile.videoFrameRate,
                audioSampleRate,
                audioBirate,
                null);
        return config;
    }

    /**
     * Probes preview frame rates only while the text overlay setting is null; a non-null value
     * skips the probe. Exceptions are logged and ignored, so the probe cannot make openCamera
     * fail.
     */
    private void setFrameRateValues(Camera camera) {
        if (camera == null)
            return;

        String str = AppSettings.getTextOverlay(getContext());
        if (str != null)
            return;

        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            ResolutionManager manager = new ResolutionManager(getContext());
            String[] entry = buildFrameRateEntries(cameraParameters.getSupportedPreviewFrameRates());
            if (entry != null && entry.length > 0)
                manager.applyResolutions(entry);
            else
                manager.applyDefaultResolution();
        } catch (RuntimeException runtimeException) {
            logger.warn("failed to open camera\n" + runtimeException.getMessage());
        } catch (Exception exception) {
            logger.warn("failed to open camera\n" + exception.getMessage());
        }
    }

    private void setSnapshotValues(Camera camera) {
        if (camera == null)
            return;

        // The flag is saved as true before probing, so this probe runs at most once even when
        // getParameters throws. Below Ice Cream Sandwich, support is stored as false.
        boolean isSnapshotTheater = PreferenceStore.getBoolean2(getContext(), "PREF_IS_REPLACE_VIDEO_SNAPShOT", false);

        if (isSnapshotTheater)
            return;

        try {
            PreferenceStore.saveBoolean(getContext(), "PREF_IS_REPLACE_VIDEO_SNAPShOT", true);

            boolean isSupport = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Camera.Parameters parameters = camera.getParameters();

                if (parameters != null)
                    isSupport = parameters.isVideoSnapshotSupported();
            }

            PreferenceStore.setVideoSnapshotSupport(getContext(), isSupport);
        } catch (RuntimeException runtimeException) {
            logger.warn("failed to open camera\n" + runtimeException.getMessage());
        } catch (Exception exception) {
            logger.warn("failed to open camera\n" + exception.getMessage());
        }
    }

    /**
     * Runs only while no resolution list value is stored. Supported video sizes, smallest first,
     * go to storeResolutions. When no sizes are reported, parameters are null or the API is below
     * Honeycomb, the default resolution is selected instead.
     */
    private void setVideoSizeValues(Camera camera) {
        if (camera == null)
            return;

        String str = AppSettings.getResolutionListValue(getContext());
        if (str != null)
            return;

        try {
            ResolutionManager manager = new ResolutionManager(getContext());
            Camera.Parameters parameters = camera.getParameters();

            if (parameters != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                String[] entry = buildResolutionEntries(parameters.getSupportedVideoSizes());
                if (entry != null && entry.length > 0) {
                    manager.storeResolutions(entry);
                    return;
                }
            }
            manager.selectDefaultResolution();
        } catch (RuntimeException runtimeException) {
            logger.warn("failed to open camera\n" + runtimeException.getMessage());
        } catch (Exception exception) {
            logger.warn("failed to open camera\n" + exception.getMessage());
        }
    }

    /**
     * Preview-time config with no output file, a bitrate of 0 and 30 fps. startPreview gives it to
     * the renderer before any recording starts.
     */
    private EncoderConfig createEncoderConfigFromSize(VideoSize previewSize, int audioSampleRate, int audioBirate) {
        logger.debug("getPreviewSize : %d, %d", previewSize.getWidth(), previewSize.getHeight());

        EncoderConfig config = new EncoderConfig(
                null,
                previewSize.getWidth(),
                previewSize.getHeight(),
                0,
                30,
                audioSampleRate,
                audioBirate,
                null);
        return config;
    }

    /**
     * Maps the size to a quality through VideoSize.getVideoQuality. An exception from the lookup
     * falls back to QUALITY_HIGH of the default camera.
     */
    private CamcorderProfile getProfileForSize(VideoSize videoSize) {
        int qualityIndex = videoSize.getVideoQuality();
        try {
            CamcorderProfile profile = getProfileForQuality(qualityIndex);
            return profile;
        } catch (Exception e) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }
    }

    /**
     * Uses the per-camera lookup from Gingerbread on; older releases only have the default-camera
     * form.
     */
    private CamcorderProfile getProfileForQuality(int quality) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
                CamcorderProfile.get(cameraId, quality) :
                CamcorderProfile.get(quality);
    }

    /**
     * Index 1 gives 44100 Hz and index 2 gives 16000 Hz. Any other index gives 0, which
     * getUserCustomProfile treats as "keep the profile's rate".
     */
    private int getAudioSampleRate(int audioSampleIndex) {
        int bitrate = 0;
        if (audioSampleIndex == 1)
            bitrate = 44100;
        else if (audioSampleIndex == 2)
            bitrate = 16000;
        return bitrate;
    }

    /**
     * Camera ids come from CameraManager. Both beeps are loaded into a one-stream SoundPool on the
     * system stream. The GL setup requests an OpenGL ES 2 context, asks to keep it across onPause,
     * and renders only on demand until startPreview changes the mode.
     */
    private void initialize(Context context) {
        cameraCount = CameraManager.getInstance().getCameraCount();
        backCameraId = CameraManager.getInstance().getBackCameraId();
        frontCameraId = CameraManager.getInstance().getFrontCameraId();

        logger.error("mNumberOfCameras-->" + cameraCount);
        logger.error("mFrontCameraId-->" + frontCameraId);
        logger.error("mBackCameraId-->" + backCameraId);

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        startSoundId = soundPool.load(context, R.raw.beep, 0);
        stopSoundId = soundPool.load(context, R.raw.beep_end, 0);

        fileStorage = new BlackboxDatabase(context);
        cameraHelper = new VideoResolutionStore(context);
        cameraConfig = new CameraConfigurator(context);

        renderer = new CameraRenderer(getContext(), callback);
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        setRenderer(renderer.getRenderer());
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public boolean isPreviewRunning() {
        return this.previewRunning;
    }

    public boolean isRecording() {
        return renderer.isRecording();
    }

    /**
     * Unless a recording is running, releases the camera and starts a fresh preview. startPreview
     * reopens and reconfigures the camera through ensureCameraOpen.
     */
    public void ensurePreviewStarted() {
        if (isRecording())
            return;

        stopAndReleaseCamera();
        startPreview();
    }

    /**
     * Ends the view's working life. The renderer and SoundPool released here are created only in
     * the constructor. The pending delayed stop is removed first, and the camera is stopped and
     * released last.
     */
    public void shutdown() {
        handler.removeCallbacks(this.stopRunnable);

        onPause();

        if (renderer != null)
            renderer.release();

        if (cameraThread != null)
            cameraThread.interrupt();

        if (soundPool != null)
            soundPool.release();

        cameraHelper.clearErrorResolution();

        stopAndReleaseCamera();
    }

    /**
     * Opens the camera if needed, blocking on the camera thread, and throws NullPointerException
     * with a localized message when it is still null; ensureCameraOpen turns that into
     * onRecordingError. The flattened parameters are kept so that a configuration the camera
     * rejects can be rolled back and retried.
     */
    public synchronized void configureCamera() {
        if (camera == null)
            openCameraAsync();

        if (camera == null)
            throw new NullPointerException(AppUtils.getLocalizedString(getContext(), R.string.message_camera_preparing_error));

        camera.setErrorCallback(this);

        if (!cameraConfigured) {
            cameraConfigured = true;
            cameraConfig.initPreviewSize(camera);
        }

        Camera.Parameters params = this.camera.getParameters();
        String tmp = params == null ? null : params.flatten();

        try {
            profile = getProfileForCurrentSettings();
            cameraConfig.configure(this.camera, profile, cameraId, false);
            this.cameraParameters = this.camera.getParameters();
        } catch (RuntimeException runtimeException) {
            // fall back to the parameters the camera had before configuring
            if (tmp != null) {
                params = this.camera.getParameters();
                params.unflatten(tmp);

                try {
                    camera.setParameters(params);
                    // The retry passes true as the last argument, the mode the warning below calls
                    // safe mode. If it fails as well, cameraParameters keeps its earlier value,
                    // which is null right after a release.
                    cameraConfig.configure(this.camera, profile, cameraId, true);
                    this.cameraParameters = this.camera.getParameters();
                } catch (RuntimeException runtimeException1) {
                    logger.warn("Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }

        // Runs once per install because of the tested-zoom flag. It stores isZoomSupported through
        // setAudioMuted and white balance support as the color option, and onCameraReady fires
        // only on this first pass.
        if (cameraParameters != null && !PreferenceStore.isTestedZoom(getContext())) {
            PreferenceStore.setTestedZoom(getContext(), true);
            AppSettings.setAudioMuted(getContext(), cameraParameters.isZoomSupported());
            List<String> whiteBalances = cameraParameters.getSupportedWhiteBalance();
            PreferenceStore.setColorOptionEnabled(getContext(), whiteBalances != null && !whiteBalances.isEmpty());
            if (listener != null)
                listener.onCameraReady();
        }
    }

    /**
     * The rotation comes from RecordingUtils for the current camera id. A failure is only logged.
     */
    public synchronized void updateDisplayOrientation() {
        if (!RecordingUtils.isSupported(getContext()))
            return;

        int degrees = RecordingUtils.getCameraRotationDegrees(getContext(), cameraId);

        logger.error("setDisplayOrientation-->" + degrees);

        if (this.camera != null)
            try {
                camera.setDisplayOrientation(degrees);
            }
            catch (RuntimeException runtimeException) {
                logger.warnException("setDisplayOrientation failed", runtimeException);
            }
    }

    /**
     * Differs from stopRecordingAndKeep only in the third StopRecordingStatus argument.
     */
    public synchronized void stopRecordingRemovingFile() {
        stopRecordingWithStatus(
                new StopRecordingStatus(true, false, true));
    }

    public synchronized void stopRecordingAndKeep() {
        stopRecordingWithStatus(
                new StopRecordingStatus(true, false, false));
    }

    /**
     * A movie type of 0 is replaced by the caller's type. Unless the background setting is on,
     * only type 2 movies go on to be saved; others return here unsaved.
     */
    public void finishMovieData(int type, long duration, boolean removeFile) {
        if (movieData == null)
            return;

        if (movieData.getType() == 0)
            movieData.setType(type);

        if (!AppSettings.isBackgroundEnabled(getContext()) && movieData.getType() != 2)
            return;

        movieData.setRecordingTime(duration);
        saveMovie(removeFile);
    }

    /**
     * Each camera setter delegates to CameraConfigurator. When it throws, the setter returns false
     * and shows the failure toast if a recording is running.
     */
    public boolean setColorEffect(String effectValue) {
        try{
            cameraConfig.setColorEffect(camera, effectValue);
            return true;
        }catch (Exception exception){
            showRecordingError();
            return false;
        }
    }

    public boolean setExposure(int value) {
        try{
            cameraConfig.setExposureCompensation(camera, value);
            return true;
        }catch (Exception exception){
            showRecordingError();
            return false;
        }
    }

    public boolean setFlashMode(String flashModeValue) {
        try{
            cameraConfig.setFlashMode(camera, flashModeValue);
            return true;
        }catch (Exception exception){
            showRecordingError();
            return false;
        }
    }

    public boolean setFocusMode(String focusModeValue) {
        try{
            cameraConfig.setFocusMode(camera, focusModeValue);
            return true;
        }catch (Exception exception){
            showRecordingError();
            return false;
        }

    }

    public boolean setSceneMode(String sceneModeValue) {
        try{
            cameraConfig.setSceneMode(camera, sceneModeValue);
            return true;
        }catch (Exception exception){
            showRecordingError();
            return false;
        }
    }

    /**
     * Writes the zoom into the cached parameters and the camera, and stores the value through
     * setCountdownSeconds. Without zoom support nothing changes, yet true is returned.
     */
    public boolean setZoom(int value) {
        try {
            if (cameraParameters != null && cameraParameters.isZoomSupported()) {
                cameraParameters.setZoom(value);
                camera.setParameters(cameraParameters);
                AppSettings.setCountdownSeconds(getContext(), value);
            }
            return true;
        } catch (Exception exception) {
            logger.error("error--> " + exception.getMessage());
            showRecordingError();
        }
        return false;
    }

    /**
     * Refuses while recording, while a preview runs, or before the texture exists. Otherwise it
     * opens the camera if needed, sizes and binds the texture, starts the camera preview, resumes
     * GL and gives the renderer a preview encoder config. It returns true only when a camera is
     * present. Any failure pauses rendering and reports error status 2.
     */
    public synchronized boolean startPreview() {
        logger.error("startPreview..." + previewRunning);

        if (isRecording() || previewRunning)
            return false;

        if (!hasPreviewTexture())
            return false;

        try {
            profile = getProfileForCurrentSettings();

            ensureCameraOpen();

            if (camera != null) {
                // Up to API 23, frames are drawn continuously instead of only on frame-available
                // callbacks.
                if (Build.VERSION.SDK_INT <= 23)
                    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

                VideoSize videoSize = getVideoSize();
                SurfaceTexture texture = renderer.getRenderer().getSurfaceTexture();

                logger.debug("getPreviewSize : %d, %d", videoSize.getWidth(), videoSize.getHeight());

                // The texture buffer gets the same size that the encoder config below receives,
                // for example 1080x1920 in alternate mode.
                texture.setDefaultBufferSize(videoSize.getWidth(), videoSize.getHeight());
                camera.setPreviewTexture(texture);

                updateDisplayOrientation();

                camera.startPreview();
                onResume();

                EncoderConfig config = createEncoderConfigFromSize(videoSize, profile.audioSampleRate, getAudioBitrate());
                renderer.getRenderer().setEncoderConfig(config);

                previewRunning = true;
                listener.onPreviewStarted();

                // Starts a recording that was requested before the surface existed. startRecording
                // calls startPreview again, which returns at once because previewRunning is now
                // true; the monitor is reentrant.
                if (pendingStart) {
                    pendingStart = false;
                    startRecording();
                }
                logger.error("mServiceCamera startPreview");
            }
        } catch (Exception exception) {
            onPause();
            previewRunning = false;
            exception.printStackTrace();
            listener.onRecordingError(2, false, exception);
            return false;
        }
        return camera != null;
    }

    /**
     * onStartPrepare fires before any check, so the listener gets it even when no recording
     * starts. After the camera and texture checks, a storage level of 2 blocks the start and calls
     * onRecordingBlocked. Success creates a new path, profile, encoder run and MovieData, then
     * plays the start beep.
     */
    public synchronized boolean startRecording() {
        listener.onStartPrepare();

        if (isRecording())
            return false;

        ensureCameraOpen();

        if (this.camera == null)
            return false;

        // start once the preview surface exists
        if (!hasPreviewTexture()) {
            pendingStart = true;
            return false;
        }

        // Starts the preview if it is not running; otherwise this returns at once.
        startPreview();
        updateDisplayOrientation();

        if (RecordingUtils.getSmallStorageLevel(getContext()) == 2) {
            listener.onRecordingBlocked();
            return false;
        }

        saveFilePath = RecordingUtils.createRecordingPath(getContext());
        // Recomputed so that any setting changed since the preview applies to this recording.
        profile = getProfileForCurrentSettings();

        EncoderConfig config = createEncoderConfig(profile.audioSampleRate, getAudioBitrate());
        VideoSize previewSize = new VideoSize(config.mWidth, config.mHeight);
        logger.debug("getPreviewSize : %s", previewSize.getString());

        renderer.startEncoding(config);

        RecordingUtils.getGlobalApplication(getContext()).setRecordingState(true);

        listener.onRecordingPrepared();

        // The record mode index is stored as a multiple of 90; index 1 gives 90.
        int flip = AppSettings.getRecordModeIndex(getContext()) * 90;
        // Burned-in subtitles mark the movie with the filter name "gl2"; other subtitle types
        // leave it null.
        final String filterName = AppSettings.getSubtitleTypeIndex(getContext()) == SubtitleType.BURN.ordinal() ? "gl2" : null;

        movieData = new MovieData(0L, null, System.currentTimeMillis(), 0L, 0, 0L, flip, 0L, previewSize.getString(), filterName);

        listener.onStart();
        playStartSound();

        return true;
    }

    /**
     * Does nothing when the storage level is 1. When the task completes, the current recording is
     * stopped and kept if restart is set. onMemoryLow tells the listener, through a different
     * callback for restart and non-restart. Errors while creating or starting the task are only
     * logged.
     */
    public void startRemoveOldFiles(final boolean restart) {
        if (RecordingUtils.getStorageLevel(getContext()) == 1)
            return;

        try {
            StorageModeTask storageModeTask = new StorageModeTask(getContext(), new StorageModeTask.StorageListener() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onComplete() {
                    if (restart)
                        stopRecordingAndKeep();
                }

                @Override
                public void onMemoryLow() {
                    if (RecordingCameraView.this.listener != null)
                        if (restart)
                            RecordingCameraView.this.listener.onRemoveFileCompleted();
                        else
                            RecordingCameraView.this.listener.onRemoveFinished();
                }
            });
            storageModeTask.startTask();
        } catch (Exception exception) {
            logger.error("Error-->startRemoveFileThreadSecond");
        }
    }

    /**
     * Passes movieData.cloneRecordingFile() and the current saveFilePath to SaveMovieTask. When
     * the task finishes, old-file removal runs with the same restart flag. It returns false if
     * setup throws, including when movieData is null.
     */
    public boolean saveMovie(final boolean restart) {
        try {
            final MovieData movie = movieData.cloneRecordingFile();

            SaveMovieTask saveMovieTask = new SaveMovieTask(getContext(), fileStorage, saveFilePath, movie, new SaveMovieTask.SaveListener() {
                @Override
                public void onStart() {
                    RecordingCameraView.this.listener.onRecordingFinished();
                }

                @Override
                public void onCopied(String info) {
                    if (info != null)
                        RecordingUtils.postToast(getContext(), info, 0);
                }

                @Override
                public void onFinish() {
                    RecordingCameraView.this.listener.onMovieCopy(movie);
                    RecordingCameraView.this.startRemoveOldFiles(restart);
                }

                @Override
                public void onSaved(MovieData movieData) {
                    if (movieData != null) {
                        // Subtitles are written only for a movie that got a positive index and
                        // only when SRT subtitles are chosen.
                        if (movieData.getIdx() > 0 && AppSettings.getSubtitleTypeIndex(getContext()) == SubtitleType.SRT.ordinal()) {
                            SubtitleWriteTask subtitleWriteTask = new SubtitleWriteTask(getContext(), fileStorage, movieData);
                            subtitleWriteTask.startTask();
                        }
                        RecordingCameraView.this.listener.onMovieSaved(movieData);
                    }
                }

                @Override
                public void onError(String info) {
                    if (info != null)
                        RecordingUtils.postToast(getContext(), info, 0);
                }
            });
            saveMovieTask.startTask();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public synchronized void cleanupOldFiles() {
        startRemoveOldFiles(true);
    }

    public synchronized void stopRecording() {
        stopRecordingWithStatus(new StopRecordingStatus(false, false, false));
    }

    /**
     * When nothing is recording, a restart-mode status starts a new recording instead of stopping.
     * Otherwise the stop beep plays and encoding stops, and the file is finished later through
     * onRecordSuccess or onError.
     */
    public synchronized void stopRecordingWithStatus(StopRecordingStatus status) {
        if (camera == null || !isRecording()) {
            if (status.isRestartMode())
                startRecording();
            return;
        }

        playStopSound();
        listener.onPrepareStop();

        renderer.stopEncoding(status);
        listener.onStop();
    }

    /**
     * Unlike stopRecordingWithStatus, it stops encoding without checking isRecording and clears
     * the recording flag itself. If the stop throws, the camera is released, onStop is still sent
     * and error status 4 is reported.
     */
    public synchronized void forceStop() {
        if (camera == null)
            return;

        try {
            listener.onPrepareStop();

            renderer.stopEncoding(new StopRecordingStatus(false, false, false));
            listener.onStop();

            RecordingUtils.getGlobalApplication(getContext()).setRecordingState(false);
        } catch (RuntimeException e) {
            logger.warn("stop failed--> RuntimeException");
            releaseCamera();

            listener.onStop();
            RecordingUtils.getGlobalApplication(getContext()).setRecordingState(false);
            listener.onRecordingError(4, false, e);
        } catch (Exception exception) {
            logger.warn("stop failed--> Exception");
            releaseCamera();

            listener.onStop();
            listener.onRecordingError(4, false, exception);
        }
    }

    public Camera getCamera() {
        return this.camera;
    }

    /**
     * Reads the parameters lazily when none are held and a camera exists. The getters below return
     * null or 0 when there is no camera.
     */
    public Camera.Parameters getCameraParameters() {
        if (this.camera != null && cameraParameters == null)
            cameraParameters = this.camera.getParameters();

        return cameraParameters;
    }

    public CameraConfigurator getConfigManager() {
        return this.cameraConfig;
    }

    public MovieData getCurrentMovieData() {
        return movieData;
    }

    public String getEffectValue() {
        return this.cameraConfig.getColorEffect();
    }

    public List<String> getEffectsList() {
        Camera.Parameters parameters = getCameraParameters();
        return (parameters != null) ? parameters.getSupportedColorEffects() : null;
    }

    /**
     * Packs the minimum exposure compensation into x and the maximum into y; a range of -12 to 12
     * gives Point(-12, 12).
     */
    public Point getExposurePoint() {
        Camera.Parameters parameters = getCameraParameters();
        return (parameters != null) ? new Point(
                parameters.getMinExposureCompensation(),
                parameters.getMaxExposureCompensation()) : null;
    }

    /**
     * Returns 0 when there are no camera parameters.
     */
    public float getExposurePointStep() {
        Camera.Parameters params = getCameraParameters();
        if(params != null) return params.getExposureCompensationStep();
        return 0.0f;
    }

    public int getExposurePointValue() {
        return cameraConfig.getExposureCompensation();
    }

    public List<String> getFlashModes() {
        Camera.Parameters parameters = getCameraParameters();
        return (parameters != null) ? parameters.getSupportedFlashModes() : null;
    }

    public String getFlashValue() {
        return this.cameraConfig.getFlashMode(null);
    }

    public List<String> getFocusMode() {
        Camera.Parameters parameters = getCameraParameters();
        return (parameters != null) ? parameters.getSupportedFocusModes() : null;
    }

    public String getFocusModeValue() {
        Camera.Parameters paramParameters = getCameraParameters();
        return this.cameraConfig.getFocusMode(paramParameters);
    }

    public int getMaxZoom() {
        Camera.Parameters parameters = getCameraParameters();
        return (parameters != null && parameters.isZoomSupported()) ? parameters.getMaxZoom() : 0;
    }

    /**
     * Returns 0 before the first recording.
     */
    public long getRecordKey() {
        return (movieData != null) ? movieData.getStarttime() : 0L;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public List<String> getScene() {
        Camera.Parameters parameters = getCameraParameters();
        return (parameters != null) ? parameters.getSupportedSceneModes() : null;
    }

    public String getSceneValue() {
        return this.cameraConfig.getSceneMode();
    }

    public List<String> getWhiteBalanceList() {
        Camera.Parameters params = getCameraParameters();
        return (params != null) ? params.getSupportedWhiteBalance() : null;
    }

    public String getWhiteBalanceValue() {
        return this.cameraConfig.getWhiteBalance();
    }

    /**
     * Asks for exactly the next preview frame. The callback tells the listener and forwards the
     * frame through sendPreviewData, and reports onFrameReadError if either throws. Without a
     * camera and a running preview, the listener gets onPreviewUnavailable instead.
     */
    public boolean requestOneShotFrame() {
        if (camera != null && previewRunning) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] arg0, Camera arg1) {
                    try {
                        RecordingCameraView.this.listener.onFrameCaptured();
                        RecordingCameraView.this.sendPreviewData(arg0, false);
                    } catch (Exception e) {
                        RecordingCameraView.this.listener.onFrameReadError();
                        logger.error("Error accessing file: " + e.getMessage());
                    }
                }
            });
            return true;
        } else {
            listener.onPreviewUnavailable();
            return false;
        }
    }

    /**
     * Clears the recording flag even when there is no camera. stopPreviewInternal acts only while
     * the preview runs. The cached parameters are dropped so that getCameraParameters reads them
     * from the next camera. CameraManager is released as well.
     */
    public synchronized void releaseCamera() {
        RecordingUtils.getGlobalApplication(getContext()).setRecordingState(false);

        if (camera != null) {
            if (previewRunning || !listener.isFileSaving())
                stopPreviewInternal();

            camera.release();
            camera = null;
            cameraParameters = null;

            CameraManager.getInstance().release();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Registered in configureCamera. The error code is logged and forwarded, and any recovery is
     * left to the listener.
     */
    @Override
    public void onError(int errorCode, Camera paramCamera) {
        logger.error("Camera onError--> " + errorCode);
        listener.onCameraError(errorCode);
    }

    /**
     * Stops any recording, then releases the camera; it does nothing when there is no camera.
     */
    public synchronized void stopAndReleaseCamera() {
        if (camera == null)
            return;
        stopRecording();
        releaseCamera();
    }

    /**
     * Null updates are ignored. The movie takes its address from the first update that arrives
     * while it has none. Under gpsLock, a location with the same latitude and longitude keeps the
     * stored object and only fills a missing address; a different position replaces it.
     */
    public void setGpsData(GpsData gpsData) {
        if (gpsData == null)
            return;

        if (movieData != null && movieData.getAddress() == null)
            movieData.setAddress(gpsData.getAddress());

        synchronized (this.gpsLock) {
            if (this.gpsData != null && this.gpsData.getLat() == gpsData.getLat() && this.gpsData.getLon() == gpsData.getLon()) {
                if (this.gpsData != null && this.gpsData.getAddress() == null)
                    this.gpsData.setAddress(gpsData.getAddress());
            } else {
                this.gpsData = gpsData;
            }
        }
    }

    public void setIsSave(int typeSave) {
        if (movieData != null)
            movieData.setIsSave(typeSave);
    }

    /**
     * Overrides the flag that startPreview checks and stopPreviewInternal clears.
     */
    public void setPreviewRunning(boolean paramBoolean) {
        previewRunning = paramBoolean;
    }

    public void setSaveFilePath(String paramString) {
        saveFilePath = paramString;
    }

    public void setVideoType(int videoType) {
        if (movieData != null)
            movieData.setType(videoType);
    }

    /**
     * Configures only when no camera exists. Configuration failures, including the
     * NullPointerException from a failed open, become onRecordingError with status 0 rather than
     * propagating, so callers check camera afterwards, as startRecording does.
     */
    public synchronized void ensureCameraOpen() {
        if (this.camera == null)
            try {
                configureCamera();
                listener.onCameraOpened();
            }
            catch (NullPointerException nullPointerException) {
                listener.onRecordingError(0, false, nullPointerException);
            }
            catch (Exception exception) {
                listener.onRecordingError(0, false, exception);
            }
    }

    public boolean isFrontCamera() {
        return CameraManager.getInstance().getFrontCameraId() == cameraId;
    }

    public interface RecordingListener {
        void onCameraOpened();

        void onCameraError(int errorStatus);

        void onCameraReady();

        long getRecordingTime();

        int getRecordType();

        boolean isStorageReady();

        void onFrameCaptured();

        boolean isFileSaving();

        /**
         * This view reports status 0 when opening or configuring fails, 2 when the preview fails
         * and 4 when a forced stop fails, always with stopped set to false.
         */
        void onRecordingError(int status, boolean stopped, Exception exception);

        void onMovieCopy(MovieData movieData);

        void onMovieSaved(MovieData movieData);

        void onPrepareStop();

        void onPreviewStarted();

        void onFrameReadError();

        void onPreviewUnavailable();

        /**
         * Receives one-shot preview frames. data is null for formats other than NV21, YUY2 and
         * NV16, and the last two arguments are the removeBurden flag and the camera id.
         */
        void onPreviewFrame2(byte[] data, int frameFormat, int frameWidth, int frameHeight, boolean bool, int i);

        void onRecordingBlocked();

        /**
         * Called on the main thread 500 ms after a stop completes, with the status that the stop
         * used.
         */
        void onDelayedStop(StopRecordingStatus status);

        void onSurfaceReady();

        void onRecordingFinished();

        void onStartPrepare();

        void onRecordingPrepared();

        void onRemoveFinished();

        void onRemoveFileCompleted();

        void onStart();

        void onStop();
    }

    /**
     * Looper thread used only to open the camera, so the open runs off the calling thread while
     * configureCamera waits for it.
     */
    private class CameraThread extends HandlerThread {
        private Handler handler = null;

        CameraThread() {
            super("CameraHandlerThread");
            // The thread must be started before getLooper, which waits until the looper is
            // prepared.
            start();
            handler = new Handler(getLooper());
        }

        /**
         * Synchronized because notify needs this thread object's monitor, the same monitor the
         * caller holds in openCameraAndWait.
         */
        synchronized void notifyWaiter() {
            notify();
        }

        // opens the camera on this thread and blocks the caller until it is done
        void openCameraAndWait() {
            // notifyWaiter is called whether the open succeeds or fails. A failed open also logs.
            handler.post(new Runnable() {
                public void run() {
                    try {
                        if (camera == null) {
                            RecordingCameraView.this.openCamera();
                        }
                    } catch (RuntimeException exception) {
                        logger.warn("failed to open camera111\n" + exception.getMessage());
                    } catch (IOException e) {
                        logger.warn("failed to open camera222\n" + e.getMessage());
                    } catch (Exception exception) {
                        logger.warn("failed to open camera333\n" + exception.getMessage());
                    } finally {
                        notifyWaiter();
                    }
                }
            });
            try {
                // wait releases the monitor the caller took in openCameraAndWait, which lets the
                // posted runnable's notifyWaiter take it. Because the post happens while the
                // monitor is held, the notify cannot arrive before the wait starts.
                wait();
            } catch (InterruptedException localInterruptedException) {
                logger.warn("wait was interrupted");
                // On interruption it returns without knowing whether the open finished, and
                // configureCamera then checks camera for null.
                notifyWaiter();
            }
        }

    }
}
