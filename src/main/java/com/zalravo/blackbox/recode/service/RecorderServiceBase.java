/*
 * Runs the recording camera as a StandOut floating-window service. It owns a RecordingCameraView
 * and a BasePreviewPresenter, reacts to the view's RecordingListener callbacks, and answers the
 * presenter through a PreviewControl listener. A one-second timer on a two-thread scheduled
 * executor counts each segment, ends it at the configured length and starts memory checks, while a
 * second scheduled task requests single frames for periodic photos; both hand UI work to a
 * main-looper Handler by message code. The window moves between three layouts tracked in
 * captureMode, and the foreground notification is rebuilt from the recording and capture flags.
 * Stopping is coordinated through finishing, killPending and controller.isActivityReady(), which
 * isStopping() combines, so setRecorderCallbacks must run before any callback arrives.
 */
package com.zalravo.blackbox.recode.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.Main;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.ui.OverlayPopup;
import com.zalravo.blackbox.gallery.PhotoListActivity;
import com.zalravo.blackbox.history.VideoListActivity;
import com.zalravo.blackbox.notification.NotificationHelper;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.receiver.job.JobSchedulerHelper;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.RecordingCameraView;
import com.zalravo.blackbox.recode.widget.AutoboyWidgetService;
import com.zalravo.blackbox.photo.MemoryCheckTask;
import com.zalravo.blackbox.photo.PhotoSaveTask;
import com.zalravo.blackbox.photo.StorageCleanupTask;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.ProAppUtils;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.StorageConfig;
import com.zalravo.blackbox.util.StorageLocator;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.video.youtube.UploadService;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MemoryVo;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.NotificationData;
import com.zalravo.blackbox.vo.PackageVo;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.RecorderStatus;
import com.zalravo.blackbox.vo.media.StopRecordingStatus;
import com.zalravo.blackbox.vo.media.VideoSize;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply onRecorderFinished, which killAutoboy() and onDelayedStop call to end the
 * session, releaseResources, which onDestroy calls after the recorder view is shut down,
 * onFullscreenChanged, and the notify hooks.
 */
public abstract class RecorderServiceBase extends StandOutWindow implements View.OnClickListener {

    private final Logger logger = new Logger(RecorderServiceBase.class);

    /**
     * Handler message codes. Their values only need to be distinct from each other;
     * clearPendingMessages() removes the ones listed in handledMessages.
     */
    private static final int MSG_START_RECORDING = 109;
    private static final int MSG_UPDATE_RECORDING_TIME = 803;
    private static final int MSG_RECORDING_TIME_LIMIT = 805;
    private static final int MSG_SHOW_FLOATING = 807;
    private static final int MSG_RESTART_CAMERA = 809;
    private static final int MSG_RESTORE_FLOATING = 811;
    private static final int MSG_RETRY_RECORDING = 812;
    private static final int MSG_SHOW_CAMERA_CONTROLS = 813;
    private static final int MSG_UPDATE_GPS = 814;
    private static final int MSG_RESTART_SERVICE = 818;
    private static final int MSG_CHECK_PRO_APP = 819;
    private static final int MSG_FRAME_READ_ERROR = 820;
    private static final int MSG_CHECK_BACKGROUND_PACKAGE = 821;
    private static final int MSG_CHECK_PERMISSIONS = 822;

    /**
     * With failCount starting at 0, the first two cause-3 recording errors release the camera and
     * retry; the third, at failCount 2, shows the error dialog instead.
     */
    private static final int MAX_RECORD_FAIL_COUNT = 2;

    /**
     * Value 2 is treated as emergency mode by isEmergencyMode(), updateWidget() and
     * toggleRecordingAction(); any other value is normal recording.
     */
    protected int recordMode = 1;
    /**
     * Counts MSG_RETRY_RECORDING restarts in the current segment. prepareRecordingTimer() resets
     * it to 0, and the handler retries only while it is below maxErrCount, so at most three
     * retries happen per segment.
     */
    private int errState = 0;
    private int maxErrCount = 3;
    /**
     * Incremented each time the segment timer is scheduled, so it counts timer starts over the
     * service's life.
     */
    protected int startCount = 0;
    /**
     * isHidden() returns the inverse. applyForeground(true) clears it and
     * onAppVisibilityChanged(true) sets it; a false visibility event never sets it back to false.
     */
    protected boolean visible = true;

    /**
     * Two threads let the segment timer (scheduledFuture) and periodic frame capture
     * (scheduledFuture2) run side by side. Both runnables execute off the main thread, which is
     * why their UI work goes through the handler.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(2);
    private ScheduledFuture<?> scheduledFuture;
    private ScheduledFuture<?> scheduledFuture2;
    protected OverlayPopup overlayPopup;
    protected NotificationHelper notifier;
    protected BasePreviewPresenter previewController;
    private RecordingCameraView recorderView;

    private RecorderCallbacks controller;
    /**
     * The last notification that was actually sent; showNotificationWithType compares each new one
     * against it to drop sends that come too soon.
     */
    private NotificationData lastNotification;
    /**
     * Counts timer ticks since the last scheduled memory check. Every tenth value, starting at 0,
     * allows an extra silent check while the window is hidden.
     */
    private int alertCounter = 0;

    /**
     * 1 goes with the -1 sized layout used while hidden, 2 with the 1x1 minimized window, 3 with
     * the scaled floating window (or the -1 sized layout at scale 5). setCaptureMode() also
     * forwards it to the presenter.
     */
    private int captureMode = 1;
    private int failCount = 0;
    /**
     * State to restore once the recorder surface is ready. snapshotAndStop(), toggleRecording()
     * and showRecorderWithStatus() set it, and onSurfaceReady consumes it and clears it to null.
     */
    private RecorderStatus recorderStatus;
    private long recordedSeconds = 0L;
    /**
     * Set only in onDestroy; onDelayedStop then skips restarting the preview.
     */
    private boolean destroyed = false;
    /**
     * Last memory check result. prepareRecordingTimer() clears it at each segment start, and
     * onRecordingTick forces a full scan while it is still null.
     */
    private MemoryVo memoryVo;
    private MemoryCheckTask memoryChecker;
    /**
     * Package name of the app already launched by loadPendingPackage(); once set, no further
     * launch is attempted.
     */
    private String pendingPackage;

    protected boolean isCapturing = false;
    protected boolean paused = false;
    protected boolean finishing;
    protected boolean pendingStart = false;
    protected boolean restartPending;
    protected boolean killPending;
    protected Intent launchIntent;

    /**
     * Makes showPermissionAlert() show its dialog at most once per service instance.
     */
    private boolean permissionShown = false;
    /**
     * Makes checkStoragePermission() post its notification at most once per service instance.
     */
    private boolean storageErrorShown = false;
    /**
     * True from prepareRecordingTimer() until the tick that reaches the segment limit; ticks do
     * nothing while it is false.
     */
    private boolean recordingActive;
    /**
     * Set by stopEmergencyMode() when a segment is still open; onDelayedStop then starts auto mode
     * and clears it.
     */
    private boolean emergencyClosing;

    /**
     * Runs once a second on an executor thread. It reads the elapsed time from the presenter, not
     * from a local count. When that reaches the configured segment length, for example 60 of 60
     * seconds, it clears recordingActive so later ticks stop. It then cancels its own schedule and
     * posts MSG_RECORDING_TIME_LIMIT, which ends the segment on the main thread. Below the limit
     * it runs onRecordingTick.
     */
    private final Runnable updateRecordingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRecording() && recordingActive) {
                try {
                    recordedSeconds++;
                    int seconds = AppSettings.getSegmentSeconds(getApplicationContext());
                    recordingTime = previewController.getRecordingTime();
                    if (recordingTime >= seconds) {
                        recordingActive = false;
                        scheduledFuture.cancel(true);
                        handler.sendEmptyMessage(MSG_RECORDING_TIME_LIMIT);
                    } else {
                        onRecordingTick(seconds);
                    }
                } catch (Exception e) {
                    logger.error("recordingTimeRunner-->" + (e.getMessage() == null ? "" : e.getMessage()));
                }
            }
        }
    };
    private int recordingTime;

    /**
     * Scheduled by startCapture() every sensitivity seconds. Each run asks the view for one frame,
     * which comes back through onPreviewFrame2 and is saved by PhotoSaveTask. The catch keeps
     * later runs from being suppressed.
     */
    private final Runnable captureFrameRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                recorderView.requestOneShotFrame();
            } catch (Exception e) {
                logger.error("recordingTimeRunner-->" + (e.getMessage() == null ? "" : e.getMessage()));
            }
        }
    };

    private RecordingCameraView.RecordingListener recorderListener = new RecordingCameraView.RecordingListener() {
        @Override
        public void onRecordingFinished() {

        }

        @Override
        public boolean isFileSaving() {
            // Any presenter layout other than id 1 counts as saving; with no presenter, false.
            return previewController != null && previewController.getLayoutId() != 1;
        }

        @Override
        public void onRemoveFinished() {
            // A confirmation with a storage cleanup option appears only while the window is hidden
            // and no stop is under way.
            if (!isStopping() && isHidden()) {
                showStopConfirm();
            }
        }

        @Override
        public void onRecordingError(int cause, boolean failure, Exception e) {
            if (isStopping()) {
                return;
            }

            switch (cause) {
                case 3: {
                    if (failCount >= MAX_RECORD_FAIL_COUNT) {
                        showErrorDialog(cause, AppUtils.getLocalizedString(getApplicationContext(), 2131755130));
                        return;
                    }
                    failCount++;
                    // Read before stopCaptureAndRecording() clears the capture preference, so
                    // periodic photos can be resumed after the restart.
                    boolean capturing = isCapturePhotoStarted();
                    recorderView.releaseCamera();
                    stopCaptureAndRecording();
                    // Restarts recording after the camera reset.
                    startRecording();
                    if (capturing) {
                        startCapture(false);
                    }
                    // When recording is running again the retry worked and no toast is needed;
                    // otherwise the user is told recording could not restart.
                    if (isRecording()) {
                        return;
                    }
                    GlobalApplication app = (GlobalApplication) getApplicationContext();
                    app.showToast(AppUtils.getLocalizedString(getApplicationContext(), 2131755130), 1);
                    break;
                }
                case 2:
                    showRestartDialog(cause, AppUtils.getLocalizedString(getApplicationContext(), 2131755140));
                    break;
                case 0:
                    showCriticalError(cause, AppUtils.getLocalizedString(getApplicationContext(), 2131755137));
                    break;
                case 4: {
                    GlobalApplication app = (GlobalApplication) getApplicationContext();
                    app.showToast(AppUtils.getLocalizedString(getApplicationContext(), 2131755128), 1);
                    break;
                }
                case 8:
                    stopRecording();
                    // The delayed MSG_START_RECORDING replaces any start that is already queued,
                    // so repeated cause-8 errors leave one pending restart.
                    scheduleRestart(5000L);
                    break;
            }

        }

        @Override
        public void onFrameReadError() {
            if (isStopping()) {
                return;
            }
            // Posted so that onStorageFull() runs on the main thread, whatever thread reported the
            // error.
            handler.sendEmptyMessage(MSG_FRAME_READ_ERROR);
        }

        @Override
        public boolean isStorageReady() {
            boolean screenOn = AppUtils.isScreenOn2(getApplicationContext());
            // True when the presenter shows layout id 3, or when the screen is on and the window
            // is hidden. onRecordingTick also uses it to decide on the silent memory check.
            return (previewController != null && previewController.getLayoutId() == 3) || (screenOn && isHidden());
        }

        @Override
        public void onPrepareStop() {
            // Tells the presenter, the widget and the subclass that recording is ending, and
            // clears isCapturing.
            previewController.onRecordStop();
            updateWidget(false, recordingTime);
            notifyRecordingStopped();
            isCapturing = false;
        }

        @Override
        public void onPreviewFrame2(byte[] data, int width, int height, int rotation, boolean deinterlace, int cameraFacing) {
            // An empty frame is reported to the user instead of being saved. The photo is tagged
            // with the current record key, or 0 when no segment is recording, and with the
            // presenter's last GPS fix.
            if (data != null && data.length > 0) {
                long recordKey = isRecording() ? recorderView.getRecordKey() : 0L;
                new PhotoSaveTask(getApplicationContext(), data, width, height, rotation, recordKey, photoSaveListener, deinterlace, cameraFacing)
                        .startTaskWith(previewController.getLastGpsData());
            } else {
                GlobalApplication app = (GlobalApplication) getApplicationContext();
                app.showToast(AppUtils.getLocalizedString(getApplicationContext(), 2131755535), 1);
            }
        }

        @Override
        public void onRecordingPrepared() {
            // The timer count restarts at 0 for each prepared segment.
            recordingTime = 0;
        }

        @Override
        public void onStartPrepare() {
            // A missing storage permission for the base directory produces one notification per
            // service instance.
            checkStoragePermission(StorageConfig.getBaseDir());
        }

        @Override
        public void onMovieSaved(MovieData movieData) {
            if (previewController != null) {
                previewController.showMovieThumbnail(movieData);
            }
            // The saved movie is queued for upload only when the exposure index setting is 1.
            uploadMovieIfNeeded(movieData);
        }

        @Override
        public void onPreviewStarted() {

        }

        @Override
        public void onMovieCopy(MovieData movieData) {
            // isSave 1 is set by markForSave(), so the toast confirms a segment the user asked to
            // keep.
            if (movieData != null && movieData.getIsSave() == 1) {
                RecordingUtils.postToast(getApplicationContext(), AppUtils.getLocalizedString(getApplicationContext(), 2131755192), 1);
            }
        }

        @Override
        public void onFrameCaptured() {
            if (previewController != null) {
                // State 1 is passed to the presenter after a captured frame; onStorageFull passes
                // 3.
                previewController.setRecordingState(1);
            }
        }

        @Override
        public void onCameraOpened() {
            if (previewController != null) {
                // The presenter's zoom range is set only when the camera reports a positive
                // maximum; the memory check then runs if the window is hidden.
                int maxZoomLevel = recorderView.getMaxZoom();
                if (maxZoomLevel > 0) {
                    previewController.initZoom(maxZoomLevel);
                }
            }
            startMemoryCheckNow();
        }

        @Override
        public void onStart() {
            long key = recorderView.getRecordKey();
            previewController.saveStartTime(key);
            previewController.onRecordStart();

            prepareRecordingTimer();
            notifyRecordingStarted();
            handler.sendEmptyMessageDelayed(MSG_CHECK_PRO_APP, 5 * 1000L);
            handler.sendEmptyMessageDelayed(MSG_CHECK_PERMISSIONS, 10 * 1000L);

            if (AppSettings.isGpsEnabled(getApplicationContext()) && !isAppAlive() && captureMode != 3) {
                showFloatingIfNeeded(true);
            }
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onCameraError(int cause) {
            if (isStopping()) {
                return;
            }
            // Only causes 0 and 100 lead to a camera restart, one second later through
            // MSG_RESTART_CAMERA; other causes are ignored.
            if (recorderView != null && (cause == 0 || cause == 100)) {
                handler.sendEmptyMessageDelayed(MSG_RESTART_CAMERA, 1000L);
            }
        }

        @Override
        public long getRecordingTime() {
            return recordingTime;
        }

        @Override
        public int getRecordType() {
            // Falls back to mode 1 when no controller is registered.
            if (controller != null) {
                return controller.getRecordMode();
            }
            return 1;
        }

        @Override
        public void onPreviewUnavailable() {
            // Opens Main with an empty intent through openMainActivity().
            Intent intent = new Intent();
            openMainActivity(intent);
        }

        @Override
        public void onRecordingBlocked() {
            if (!isStopping() && isHidden()) {
                showStopConfirm();
            }
        }

        @Override
        public void onCameraReady() {

        }

        @Override
        public void onRemoveFileCompleted() {
            if (!isStopping() && isHidden()) {
                showStopConfirm();
            }
        }

        @Override
        public void onSurfaceReady() {
            if (isStopping()) {
                return;
            }

            if (recorderStatus != null) {
                showNotification(0, null);

                if (pendingStart) {
                    restartPending = true;
                    pendingStart = false;
                    onFullscreenChanged();
                }

                // The runnable checks recorderStatus again and clears it after use, so a restart
                // already consumed by an earlier run does nothing.
                recorderView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recorderStatus != null) {
                            if (recorderStatus.isRecordingStarted()) {
                                startRecording();
                            }
                            if (recorderStatus.isCaptureStarted()) {
                                startCapture(false);
                            }
                            recorderStatus = null;
                        }
                    }
                }, 100L);
            }
            controller.notifyStatus();
            showNotification(1, null);
        }

        // The order decides what a finished stop means. finishing (set by killAutoboy()) ends through
        // onRecorderFinished(). killPending stops the service. Otherwise a restart-mode stop records
        // again, capture mode 3 minimizes the window, and a visible window whose preview stopped
        // gets its preview restarted.
        @Override
        public void onDelayedStop(StopRecordingStatus stopRecordingStatus) {
            cancelRecordingTimer();
            // Auto mode starts here, once the emergency segment has closed, and before any of the
            // stop branches below run.
            if (emergencyClosing) {
                emergencyClosing = false;
                controller.startAutoMode();
            }
            if (finishing) {
                stopCaptureAndRecording();
                onRecorderFinished();
            } else if (killPending) {
                stopCaptureAndRecording();
                // killPending ends the service without calling onRecorderFinished().
                AppUtils.stopServiceSafely(RecorderServiceBase.this);
            } else {
                showNotification(0, null);
                if (stopRecordingStatus.isRestartMode()) {
                    startRecording();
                } else if (captureMode == 3) {
                    minimizeFloating();
                } else if (!destroyed && !isFloatingHidden()) {
                    if (recorderView != null && !recorderView.isPreviewRunning()) {
                        startPreview();
                    }
                }
            }
        }
    };

    /**
     * clearPendingMessages() in onDestroy removes only the codes in this list.
     * MSG_RESTART_SERVICE is not listed, so it stays queued.
     */
    private int[] handledMessages = {MSG_SHOW_CAMERA_CONTROLS, MSG_UPDATE_RECORDING_TIME, MSG_CHECK_PRO_APP, MSG_RESTORE_FLOATING, MSG_CHECK_PERMISSIONS, MSG_SHOW_FLOATING, MSG_RETRY_RECORDING, MSG_RECORDING_TIME_LIMIT, MSG_UPDATE_GPS, MSG_FRAME_READ_ERROR, MSG_CHECK_BACKGROUND_PACKAGE, MSG_START_RECORDING, MSG_RESTART_CAMERA};
    /**
     * Bound to the main looper, so work posted from the executor threads runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_RECORDING:
                    startRecording();
                    break;
                case MSG_UPDATE_RECORDING_TIME:
                    // The message object is the formatted time text built by
                    // sendNotificationMessage().
                    if (previewController != null && String.valueOf(msg.obj) != null) {
                        previewController.updateRecordingTime(String.valueOf(msg.obj));
                    }
                    break;
                case MSG_RECORDING_TIME_LIMIT:
                    // Sent by the timer at the segment limit; toggleRecording() then ends the
                    // running segment with stopRecordingAndKeep().
                    toggleRecording();
                    break;
                case MSG_SHOW_FLOATING:
                    // arg1 1000 forces the floating layout; any other value lays it out only when
                    // the window is hidden.
                    if (msg.arg1 == 1000) {
                        showFloatingIfNeeded(true);
                    } else {
                        showFloatingIfNeeded(false);
                    }
                    break;
                case MSG_RESTART_CAMERA:
                    // The capture flag is read before the camera is released. A failure during
                    // periodic capture adds one to the stored snapshot camera error count and
                    // stops capture. Recording or, failing that, the preview is then restarted,
                    // and a toast is shown when the preview came back.
                    boolean cameraStarted = isCapturePhotoStarted();
                    recorderView.releaseCamera();
                    if (cameraStarted) {
                        int count = PreferenceStore.getSnapshotCameraErrorCount(getApplicationContext());
                        count = count + 1;
                        PreferenceStore.setSnapshotCameraErrorCount(getApplicationContext(), count);
                        stopCaptureAndRecording();
                    }

                    if (isRecording()) {
                        startRecording();
                    } else {
                        startPreview();
                    }

                    if (recorderView.isPreviewRunning()) {
                        GlobalApplication app = (GlobalApplication) getApplicationContext();
                        app.showToast(AppUtils.getLocalizedString(getApplicationContext(), 2131755193), 0);
                    }
                    break;
                case MSG_RESTORE_FLOATING:
                    restoreFloatingView(true);
                    break;
                case MSG_RETRY_RECORDING:
                    // Retries only while a segment is recording and fewer than maxErrCount retries
                    // have been used since the last segment start.
                    if (errState < maxErrCount && isRecording()) {
                        errState++;
                        recorderView.releaseCamera();
                        startRecording();
                    }
                    break;
                case MSG_SHOW_CAMERA_CONTROLS:
                    if (previewController != null) {
                        previewController.showCameraControls();
                    }
                    break;
                case MSG_UPDATE_GPS:
                    GpsData gpsData = (GpsData) msg.obj;

                    if (previewController != null) {
                        previewController.onGpsUpdate(gpsData);
                    }
                    break;
                case MSG_RESTART_SERVICE:
                    restartRecorderService();
                    break;
                case MSG_CHECK_PRO_APP:
                    // checkProAppVersion() returns true only after showing its dialog; capture and
                    // recording are then stopped.
                    if (checkProAppVersion()) {
                        stopCaptureAndRecording();
                        stopRecording();
                    }
                    break;
                case MSG_FRAME_READ_ERROR:
                    onStorageFull();
                    break;
                case MSG_CHECK_BACKGROUND_PACKAGE:
                    loadPendingPackage();
                    break;
                case MSG_CHECK_PERMISSIONS:
                    // Both checks pass true, so a refused battery exemption or file access also
                    // calls killAutoboy().
                    checkBatteryOptimization(true);
                    checkFileAccess(true);
                    break;
            }
        }
    };

    /**
     * Receives results from MemoryCheckTask. While recording, an available memory value below 1.1
     * stops the recording and shows the storage confirmation, and a value from 1.1 up to below 1.7
     * deletes old files. For example, 1.5 triggers cleanup and 1.0 stops recording. The result is
     * stored even when null or marked as an error.
     */
    private MemoryCheckTask.MemoryListener memoryCallback = new MemoryCheckTask.MemoryListener() {
        @Override
        public void onFailure() {
            logger.error("check memory status failed...");
        }

        @Override
        public void onResult(MemoryVo result, boolean forced) {
            if (result != null) {
                if (result.isExistError()) {
                    logger.error("check memory status error...");
                } else {
                    // The presenter shows memory info only while the window is hidden.
                    if (previewController != null && isHidden()) {
                        previewController.showMemoryInfo(result);
                    }

                    if (isRecording()) {
                        if (result.getAvailableMemory() < 1.1) {
                            logger.error("check memory status fail...memoryVo.getAvailableMemory() < YoutubeConstants.LIMIT_ALERT_MIN_MEMORY");
                            stopRecording();
                            showStopConfirm();
                        } else if (result.getAvailableMemory() < 1.7) {
                            recorderView.cleanupOldFiles();
                            logger.error("check memory status fail...memoryVo.getAvailableMemory() < YoutubeConstants.LIMIT_MEMORY");
                        } else if (!forced) {
                            logger.error("check memory status ok...");
                        }
                    }
                }
            }
            // A null result clears the stored value, so the next due check in onRecordingTick runs
            // a forced scan again unless the storage level is 1.
            memoryVo = result;
        }
    };

    /**
     * Posted two seconds after the app becomes visible. If by then the app is no longer alive and
     * recording or capture is running, the floating window is forced back.
     */
    private Runnable visibilityRunner = new Runnable() {
        @Override
        public void run() {
            boolean appAlive = isAppAlive();
            if (AppSettings.isGpsEnabled(getApplicationContext())) {
                boolean active = isRecordingOrCapturing();

                if (!appAlive && active) {
                    showFloatingIfNeeded(true);
                }
            }
        }
    };

    /**
     * Calls from the presenter into the service. Several methods act differently from their names,
     * so each acts as its body shows.
     */
    private BasePreviewPresenter.PreviewControl controlListener = new BasePreviewPresenter.PreviewControl() {
        @Override
        public void requestCustomSavePath(String path) {
            controller.notifyMessage(path);
        }

        @Override
        public boolean isEmergencyMode() {
            // Emergency mode is recordMode 2.
            return recordMode == 2;
        }

        @Override
        public NotificationHelper getNotificationHelper() {
            return notifier;
        }

        @Override
        public void snapshotOnly() {
            snapshotAndStop(false);
        }

        @Override
        public OverlayPopup getPopup() {
            return overlayPopup;
        }

        @Override
        public int getPlayTime() {
            return recordingTime;
        }

        @Override
        public void finishSession() {
            // Ends emergency mode; see stopEmergencyMode() for how auto mode follows the closing
            // segment.
            RecorderServiceBase.this.stopEmergencyMode();
        }

        @Override
        public void openSettings() {
            if (RecorderServiceBase.this.isRecording()) {
                stopCaptureAndRecording();
                RecorderServiceBase.this.stopRecording();
            } else {
                startRecording();
            }
        }

        @Override
        public void onCameraChanged() {
            // Tears down and rebuilds the window with notifyReset(), then resumes whatever was
            // recording or capturing.
            snapshotAndStop(true);
        }

        @Override
        public void closeWindow() {
            killAutoboy();
        }

        @Override
        public void showCameraView() {
            goHome();
        }

        @Override
        public void cancel() {
            // Minimizes the floating window to 1x1 and refreshes the notification; the window
            // stays open.
            hideWindow(0);
        }

        @Override
        public void toggleRecording() {
            RecorderServiceBase.this.toggleRecording();
        }

        @Override
        public boolean isPanelVisible() {
            return !isFloatingHidden();
        }

        @Override
        public MemoryVo getMemoryInfo() {
            return RecorderServiceBase.this.memoryVo;
        }

        @Override
        public boolean isRecording() {
            return RecorderServiceBase.this.isRecording();
        }

        @Override
        public void stopRecording() {
            RecorderServiceBase.this.stopRecording();
        }

        @Override
        public void takeSnapshot() {
            RecorderServiceBase.this.markForSave();
        }

        @Override
        public void takePicture() {
            if (previewController != null && !RecorderServiceBase.this.isCapturePhotoStarted()) {
                // A single frame is requested only when periodic capture is not already requesting
                // frames.
                recorderView.requestOneShotFrame();
            }
        }

        @Override
        public void setVideoType(int value) {
            if (recorderView != null) {
                // The type is set first and the current segment is then ended with
                // stopRecordingAndKeep().
                recorderView.setVideoType(value);
                recorderView.stopRecordingAndKeep();
            }
        }

        @Override
        public void toggleWindowSize() {
            RecorderServiceBase.this.toggleFloatingScale();
        }

        @Override
        public void goBack() {
            // Starts or stops periodic photo capture through togglePhotoAction().
            togglePhotoAction(0);
        }

        @Override
        public boolean isTakingPhotos() {
            return RecorderServiceBase.this.isCapturePhotoStarted();
        }

        @Override
        public void stopTakingPhotos() {
            if (RecorderServiceBase.this.isCapturePhotoStarted()) {
                stopCaptureAndRecording();
            }
        }

        @Override
        public void onCleanupDone() {
            RecorderServiceBase.this.startMemoryCheck();
        }

        @Override
        public boolean isFullscreen() {
            // Reports pendingStart, which onSurfaceReady turns into restartPending.
            return RecorderServiceBase.this.pendingStart;
        }

        @Override
        public void onColorOptionChanged() {
            RecorderServiceBase.this.onFullscreenChanged();
        }

        /**
         * Type 2 opens the photo list; any other type the video list.
         */
        @Override
        public void openMediaList(int type) {
            // Type 2 opens the photo list; any other value opens the video list. The start goes
            // through IntentHelper.sendIntentAsPending from the service context, with
            // FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(getApplicationContext(), type == 2 ? PhotoListActivity.class : VideoListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentHelper.sendIntentAsPending(getApplicationContext(), intent);
        }

        @Override
        public boolean isBannerDisplayed() {
            // True only when the presenter and its notification view exist and that view is
            // VISIBLE.
            return previewController != null && previewController.notificationHelper != null
                    && previewController.notificationHelper.getVisibility() == View.VISIBLE;
        }

        @Override
        public void displayBanner() {
            if (previewController != null) {
                previewController.setStorageVisible(View.VISIBLE);
            }
        }
    };

    /**
     * A saved photo is announced with the NEW_PICTURE broadcast carrying its URI, then handed to
     * the presenter. A null result is ignored.
     */
    private PhotoSaveTask.PhotoSaveListener photoSaveListener = new PhotoSaveTask.PhotoSaveListener() {
        @Override
        public void onSaved(PhotoData photoData) {
            if (photoData != null) {
                sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", photoData.getUri()));
                if (previewController != null) {
                    previewController.onPhotoSaved(photoData, photoData.getData(), photoData.getOrientation(), photoData.getUri(), photoData.getSavetime());
                }
            }
        }
    };

    /**
     * Memory checks from here run only while the window is hidden, as a silent, non-forced scan.
     */
    private void startMemoryCheck() {
        if (isHidden()) {
            startMemoryChecker(false, true);
        }
    }

    /**
     * Starts periodic photo capture. Any running capture schedule is cancelled first so that two
     * never overlap. The first frame is requested after 1 second, then again each sensitivity
     * seconds after the previous request ends; scheduleWithFixedDelay rejects a sensitivity of
     * zero or less. The stored capture flag, which isCapturePhotoStarted() reads, is then set to
     * true.
     */
    private void startCapture(boolean useNoAudio) {
        checkStoragePermission(StorageConfig.getAutoboyDir());
        stopCaptureAndRecording();

        int sensitivity = AppSettings.getSensitivityLevel(getApplicationContext());
        scheduledFuture2 = scheduledExecutorService.scheduleWithFixedDelay(captureFrameRunnable, 1L, sensitivity, TimeUnit.SECONDS);
        setRecordingPreference(true);
        showNotification(0, null);
        if (previewController != null) {
            previewController.onPhotoStart();
        }
    }

    // A memory check is due every ten seconds, except near the start and end of a segment.
    private boolean shouldSaveProgress(int segmentTime, int recordTime) {
        // Example with a 60-second segment: time 20 is due; 10 is not, since it must exceed 10; 50
        // is not, since 60 minus 50 is not above 10; 25 is not, since it is not a multiple of 10.
        return segmentTime - recordTime > 10 && recordTime > 10 && recordTime % 10 == 0;
    }

    /**
     * Removing the queued start first leaves exactly one pending MSG_START_RECORDING, due after
     * the given delay.
     */
    private void scheduleRestart(long delay) {
        handler.removeMessages(MSG_START_RECORDING);
        handler.sendEmptyMessageDelayed(MSG_START_RECORDING, delay);
    }

    /**
     * The first tick comes one second after scheduling, and ticks are one second apart measured
     * from the end of the previous run.
     */
    private void startRecordingTimer() {
        recordingTime = 0;
        scheduledFuture = scheduledExecutorService.scheduleWithFixedDelay(updateRecordingTimeRunnable, 1L, 1L, TimeUnit.SECONDS);
        startCount++;
    }

    private void uploadMovieIfNeeded(MovieData movieData) {
        // Only when the exposure index setting is 1, the movie is marked for forced upload and
        // sent to UploadService.
        if (AppSettings.getExposureIndex(getApplicationContext()) == 1) {
            movieData.setForceUpload(true);
            Intent intent = new Intent(getApplicationContext(), UploadService.class);
            intent.putExtra("ADD_MOVIE_DATA", movieData);
            RecordingUtils.startUploadService(getApplicationContext(), intent);
        }
    }

    /**
     * Does nothing unless a recorder view exists and recording or capture is running. The two
     * flags are read into a RecorderStatus before the window is destroyed and the kill action is
     * broadcast. They then go out with the local restart broadcast, so the receiver can resume the
     * same work.
     */
    private void restartRecorderService() {
        if (recorderView == null || !isRecording() && !isCapturePhotoStarted()) {
            return;
        }
        RecorderStatus status = new RecorderStatus();
        if (getRecorderView() != null) {
            status.setRecordingStarted(getRecorderView().isRecording());
        }
        status.setCaptureStarted(isCapturePhotoStarted());

        Intent recorderService = StandOutWindow.getStopAndDestoryIntent(getApplicationContext(), RecorderService.class, 0);
        AppUtils.startServiceCompat(getApplicationContext(), recorderService);
        RecordingUtils.sendBroadcastAction(getApplicationContext(), "ACTION_KILL_PROCESS");

        Intent restartIntent = new Intent("com.zalravo.blackbox.recode.restart.service");
        restartIntent.putExtra("isPaidBackgroundRecording", status.isRecordingStarted());
        restartIntent.putExtra("isCapturePhotoStarted", status.isCaptureStarted());
        restartIntent.setPackage(getPackageName());

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(restartIntent);
    }

    private void releaseMemoryChecker() {
        // Cancels the running check, if any. The reference is kept and is replaced by the next
        // startMemoryChecker().
        MemoryCheckTask task = memoryChecker;
        if (task != null) {
            task.cancelTask();
        }
    }

    /**
     * Runs from onStart. errState is reset even when a stop is under way, and the timer and the
     * 3-second status refresh are started only when not stopping.
     */
    private void prepareRecordingTimer() {
        errState = 0;
        if (isStopping()) {
            return;
        }
        memoryVo = null;
        recordingActive = true;
        startRecordingTimer();
        scheduleStatusRefresh();
    }

    /**
     * Skipped while the floating window is hidden. Otherwise the text goes to the handler so the
     * presenter updates on the main thread, since the timer calls this from its own thread.
     */
    private void sendNotificationMessage(String text) {
        if (!isFloatingHidden()) {
            Message msg = new Message();
            msg.what = MSG_UPDATE_RECORDING_TIME;
            msg.obj = text;
            handler.sendMessage(msg);
        }
    }

    /**
     * Marks the presenter with state 3, tells the user, and stops periodic capture; recording is
     * left to the view.
     */
    private void onStorageFull() {
        if (previewController != null) {
            previewController.setRecordingState(3);
        }

        GlobalApplication app = (GlobalApplication) getApplicationContext();
        app.showToast(AppUtils.getLocalizedString(getApplicationContext(), 2131755535), 1);
        stopCaptureAndRecording();
    }

    /**
     * Stored on GlobalApplication; buildLayoutParams sets it true only for the 1x1 minimized
     * layout.
     */
    private void setFloatingEnabled(boolean enable) {
        ((GlobalApplication) getApplicationContext()).setFlag(enable);
    }

    /**
     * Removes each listed message code still queued, so no delayed work runs against a destroyed
     * service.
     */
    private void clearPendingMessages() {
        for (int message : handledMessages) {
            if (handler.hasMessages(message)) {
                handler.removeMessages(message);
            }
        }
    }

    /**
     * Restarts the 3-second countdown to loadPendingPackage(), replacing any pending one.
     */
    private void scheduleStatusRefresh() {
        if (handler.hasMessages(MSG_CHECK_BACKGROUND_PACKAGE)) {
            handler.removeMessages(MSG_CHECK_BACKGROUND_PACKAGE);
        }
        handler.sendEmptyMessageDelayed(MSG_CHECK_BACKGROUND_PACKAGE, 3 * 1000L);
    }

    /**
     * Needs the presenter first, because the new view is handed to it through attachRecorder();
     * with no presenter, nothing is created.
     */
    private void initRecorderView() {
        if (previewController == null) {
            return;
        }
        recorderView = new RecordingCameraView(this, recorderListener);
        recorderView.setId(R.id.recorderView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        recorderView.setLayoutParams(params);
        previewController.attachRecorder(recorderView);
    }

    /**
     * Delegates to the window's resetDisplaySize with the current orientation setting; false when
     * there is no window.
     */
    private boolean isFloatingAttached() {
        Window floatingView = getFloatingView();
        return floatingView != null ? floatingView.resetDisplaySize(isPortraitMode()) : false;
    }

    /**
     * With blockOnFailure, a missing all-files grant also calls killAutoboy(), which stops recording or the
     * service.
     */
    private boolean checkFileAccess(boolean blockOnFailure) {
        boolean verified = AppUtils.isAllFilesAccessGranted();
        if (!verified) {
            // The alert carries the ACTION_FILE_FULL_ACCESS action for the notification's button.
            notifier.showAlertWithAction(AppUtils.getLocalizedString(getApplicationContext(), 2131755172),
                    AppUtils.getLocalizedString(getApplicationContext(), 2131755147),
                    "ACTION_FILE_FULL_ACCESS");
            if (blockOnFailure) {
                killAutoboy();
            }
        }
        return verified;
    }

    /**
     * Check if battery optimization is ignored for the app, if not show notification
     */
    private boolean checkBatteryOptimization(boolean blockOnFailure) {
        boolean result;
        // Before API 23 there is no battery optimization setting to check, so the check counts as
        // passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = AppUtils.isBatteryOptimizationIgnored(getApplicationContext());
            if (!result) {
                notifier.showAlertWithAction(AppUtils.getLocalizedString(getApplicationContext(), 2131755172),
                        AppUtils.getLocalizedString(getApplicationContext(), 2131755453),
                        "ACTION_CHECK_BATTERY_OPTIMIZED");
                if (blockOnFailure) {
                    killAutoboy();
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Check if storage permission is granted, if not show notification once
     */
    private boolean checkStoragePermission(String directory) {
        boolean result = RecordingUtils.canAccessFile(getApplicationContext(), directory);
        // Failure is still returned on later calls; only the notification is limited to one per
        // service instance.
        if (!result && !storageErrorShown) {
            storageErrorShown = true;
            notifier.showPermissionNotification(AppUtils.getLocalizedString(getApplicationContext(), 2131755051),
                    AppUtils.getLocalizedString(getApplicationContext(), 2131755116),
                    AppUtils.getLocalizedString(getApplicationContext(), 2131755117),
                    "ACTION_STORAGE_ACCESS_PERMISSION_ERROR", directory);
        }
        return result;
    }

    /**
     * Runs on the timer thread. A failed battery-optimization or file-access check calls killAutoboy() and
     * skips the rest of this tick.
     */
    private void onRecordingTick(int recordSeconds) {
        if (!checkBatteryOptimization(true)) {
            return;
        }
        if (!checkFileAccess(true)) {
            return;
        }

        // With the screen on, the time text goes to the window. With sound recording enabled in
        // modes 2 and 3, the notification shows the time every tick; otherwise it is refreshed
        // only at second 1. With the screen off, only the second-1 refresh happens.
        boolean screenOn = AppUtils.isScreenOn2(getApplicationContext());
        int currentTime = recordingTime;

        if (screenOn) {
            String nowStr = FileUtils2.formatRecordingTime(currentTime);
            sendNotificationMessage(nowStr);
            if (AppSettings.isSoundRecordEnabled(getApplicationContext())) {
                if (captureMode == 2 || captureMode == 3) {
                    showNotification(recordingTime, nowStr);
                } else if (recordingTime == 1) {
                    showNotification(1, null);
                }
            } else if (recordingTime == 1) {
                showNotification(1, null);
            }
        } else {
            if (currentTime == 1) {
                showNotification(1, null);
            }
        }

        if (shouldSaveProgress(recordSeconds, recordingTime)) {
            // A full forced scan runs only when the storage level is not 1 and this segment has no
            // result yet; at level 1 the check is silent.
            boolean isTempStorageLevel = RecordingUtils.getStorageLevel(getApplicationContext()) == 1;
            boolean forceScan = !isTempStorageLevel && memoryVo == null;
            startMemoryChecker(forceScan, isTempStorageLevel);
            alertCounter = 0;
        } else {
            // The counter resets to 0 on each due check, so the next tick, at count 0, also runs a
            // silent check when hidden and storage is ready. After that one runs every ten ticks.
            // For example, a check due at 20 s is followed by one at 21 s, then 31 s, and so on.
            if (alertCounter % 10 == 0) {
                if (isHidden()) {
                    boolean initialFilesSet = recorderListener.isStorageReady();
                    if (initialFilesSet) {
                        startMemoryChecker(false, true);
                    }
                }
            }
            alertCounter++;
        }
        // The widget is refreshed only while the screen is on and a widget is installed.
        if (screenOn && AppUtils.hasWidgetInstalled(getApplicationContext())) {
            updateWidget(isRecording(), recordingTime);
        }
    }

    private void saveFloatingPosition(int x, int y) {
        Window floatingView = getFloatingView();
        if (floatingView != null) {
            // A width of 1 is the minimized window. Skipping it keeps the stored position from
            // being overwritten by the 0,0 of the 1x1 layout.
            int width = floatingView.getLayoutParams().width;
            if (width > 1) {
                PreferenceStore.saveInt(getApplicationContext(), "PREF_FLOATING_VIEW_X", x);
                PreferenceStore.saveInt(getApplicationContext(), "PREF_FLOATING_VIEW_Y", y);
            }
        }
    }

    /**
     * Lays the window out again once it reports attached. When checkAttached is false or the
     * window is not attached yet, it retries one second later through MSG_RESTORE_FLOATING, which
     * passes true. This repeats while the GPS setting is on, the window is shown and the app is
     * not alive.
     */
    private void restoreFloatingView(boolean checkAttached) {
        if (AppSettings.isGpsEnabled(getApplicationContext())) {
            Window floatingView = getFloatingView();
            if (floatingView != null && !isFloatingHidden() && !isAppAlive()) {
                if (checkAttached && isFloatingAttached()) {
                    layoutFloating(floatingView, false, false);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_RESTORE_FLOATING, 1000L);
                }
            }
        }
    }

    private void createPreview(FrameLayout parent) {
        // Camera index 1 uses RecordingOverlay and any other value RecordingScreenView. The
        // presenter must exist before initRecorderView() runs.
        if (AppSettings.getCameraIndex(getApplicationContext()) == 1) {
            previewController = new RecordingOverlay(getApplicationContext(), parent, controlListener, controller);
        } else {
            previewController = new RecordingScreenView(getApplicationContext(), parent, controlListener, controller);
        }
        initRecorderView();
        previewController.onWindowModeChanged(captureMode);
        startMemoryCheck();
    }

    private void updateWidget(boolean recording, int recordingTime) {
        // Updates the widget through its service when AppUtils.isPreOreo() holds.
        // Otherwise it goes through a scheduled job with the same values.
        if (checkBatteryOptimization(false) && checkFileAccess(true)) {
            if (AppUtils.isPreOreo()) {
                Intent intent = new Intent(getApplicationContext(), AutoboyWidgetService.class);
                intent.putExtra("isRecording", recording);
                intent.putExtra("isEmergencyMode", recordMode == 2);
                intent.putExtra("recordingTime", recordingTime);
                AppUtils.startServiceCompat(getApplicationContext(), intent);
            } else {
                PersistableBundle extras = new PersistableBundle();
                extras.putBoolean("isRecording", recording);
                extras.putBoolean("isEmergencyMode", recordMode == 2);
                extras.putInt("recordingTime", recordingTime);
                JobSchedulerHelper.scheduleWidgetUpdate(getApplicationContext(), extras);
            }
        }
    }

    private void setRecordingPreference(boolean enabled) {
        // The stored flag is what isCapturePhotoStarted() reads, so capture state is decided by
        // this call, not by scheduledFuture2.
        PreferenceStore.setPhotoCaptureStarted(getApplicationContext(), enabled);
        if (previewController != null) {
            previewController.onRecordingVisibilityChanged(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hidden windows get the full layout and mode 1. With the GPS setting on and the app not
     * alive, the window floats at the stored position and scaled size, mode 3. Otherwise it
     * shrinks to 1x1, mode 2. switchMode decides whether captureMode is updated for the hidden and
     * 1x1 cases.
     */
    private void layoutFloating(Window floatingView, boolean orientationLocked, boolean switchMode) {
        if (isHidden()) {
            hideFloating(floatingView);
            if (switchMode) {
                setCaptureMode(1);
            }
        } else if (AppSettings.isGpsEnabled(getApplicationContext()) && !isAppAlive()) {
            VideoSize scaledSize = getScaledVideoSize();
            int x = PreferenceStore.getInt2(getApplicationContext(), "PREF_FLOATING_VIEW_X", 0);
            int y = PreferenceStore.getInt2(getApplicationContext(), "PREF_FLOATING_VIEW_Y", 0);
            if (PreferenceStore.getInt2(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", 1) == 5) {
                // Scale 5 uses the -1 sized layout instead of a scaled size and always switches to
                // mode 3, whatever switchMode says.
                StandOutLayoutParams layoutParams = new StandOutLayoutParams(0, -1, -1, 0, 0, -1, -1);
                setCaptureMode(3);
                setFloatingEnabled(false);
                applyOrientation(layoutParams, false);
                floatingView.setLayoutParams(layoutParams);
                floatingView.setFlags(getFlags(0));
                floatingView.edit().commit();
            } else {
                StandOutLayoutParams layoutParams = buildLayoutParams(0);
                // Orientation is applied here only when the caller asks; buildLayoutParams has
                // already applied it once.
                if (orientationLocked) {
                    applyOrientation(layoutParams, false);
                }

                floatingView.setLayoutParams(layoutParams);
                floatingView.setFlags(getFlags(0));
                Window.Editor dimens = floatingView.edit();
                dimens.setSize(scaledSize.getWidth(), scaledSize.getHeight());
                dimens.setPosition(x, y);
                dimens.commit();
            }
            if (switchMode) {
                setCaptureMode(3);
            }
        } else {
            floatingView.setLayoutParams(buildLayoutParams(0));
            floatingView.setFlags(getFlags(0));
            floatingView.edit().commit();
            if (switchMode) {
                setCaptureMode(2);
            }
        }
    }

    private void startMemoryChecker(boolean forceScan, boolean silent) {
        // Cancelling the previous task first keeps only one memory check in flight.
        releaseMemoryChecker();
        memoryChecker = new MemoryCheckTask(this, memoryCallback, forceScan, silent);
        memoryChecker.startTask();
    }

    private void setCaptureMode(int value) {
        captureMode = value;
        if (previewController != null) {
            previewController.onWindowModeChanged(value);
            // Entering mode 3 also restarts the preview; the mode is stored even with no
            // presenter.
            if (value == 3) {
                startPreview();
            }
        }
    }

    private void applyOrientation(StandOutLayoutParams layoutParams, boolean force) {
        // Orientation is set only when the GPS setting is on and force is false, using
        // RecordingUtils.getCameraIdOffset as the screen orientation value.
        if (isStopping()) {
            return;
        }
        if (AppSettings.isGpsEnabled(getApplicationContext()) && !force) {
            layoutParams.screenOrientation = RecordingUtils.getCameraIdOffset(getApplicationContext());
        }
    }

    // Returns the floating scale that follows the stored one.
    private int getFloatingScaleMode() {
        // Trace: stored 1 gives 2, 2 gives 3, 3 gives 4, 4 gives 5, and 5 wraps to 1; any other
        // stored value also gives 2.
        int mode = PreferenceStore.getInt2(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", 1);
        if (mode == 5) {
            return 1;
        }
        if (mode == 2) {
            return 3;
        }
        if (mode == 3) {
            return 4;
        }
        if (mode == 4) {
            return 5;
        }
        return 2;
    }

    private void showPermissionAlert() {
        // Shown at most once per service instance, only while recording and only if background
        // location is not granted.
        if (permissionShown || !isRecording() || RecordingUtils.hasBackgroundLocationPermission(getApplicationContext())) {
            return;
        }
        String title = AppUtils.getLocalizedString(getApplicationContext(), 2131755051);
        String ok = AppUtils.getLocalizedString(getApplicationContext(), 2131755063);
        String cancel = AppUtils.getLocalizedString(getApplicationContext(), 2131755064);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                requestBackgroundLocation();
            }
        };

        // The confirm button requests background location; the other button has no action.
        overlayPopup.showDialog(title, AppUtils.getLocalizedString(getApplicationContext(), 2131755180), ok, runnable, cancel, null);
        permissionShown = true;
    }

    private void showCriticalError(int errorCode, String message) {
        // The camera is released before the dialog opens. Confirming restarts the preview, and
        // cancelling releases the camera again and ends the session through killAutoboy().
        recorderView.releaseCamera();

        String title = AppUtils.getLocalizedString(getApplicationContext(), 2131755051);
        String ok = AppUtils.getLocalizedString(getApplicationContext(), 2131755455);
        String cancel = AppUtils.getLocalizedString(getApplicationContext(), 2131755541);

        Runnable goRunnable = new Runnable() {
            @Override
            public void run() {
                startPreview();
            }
        };

        Runnable cancelRunnable = new Runnable() {
            @Override
            public void run() {
                recorderView.releaseCamera();
                killAutoboy();
            }
        };

        overlayPopup.showDialog(title, message, ok, goRunnable, cancel, cancelRunnable);
    }

    /**
     * Width and height swap according to isPortraitMode(), that is, the background-recording setting.
     */
    private VideoSize getPreviewSize() {
        if (isPortraitMode()) {
            return new VideoSize(getResources().getDimensionPixelSize(2131165437),
                    getResources().getDimensionPixelSize(2131165438));
        } else {
            return new VideoSize(getResources().getDimensionPixelSize(2131165438),
                    getResources().getDimensionPixelSize(2131165437));
        }
    }

    /**
     * Nothing is shown without a popup. The first button has no action. The second runs
     * StorageCleanupTask, whose result toasts are skipped once a stop has begun. On failure, a
     * memory check is also started when the app is alive.
     */
    private void showStopConfirm() {
        if (overlayPopup == null) {
            return;
        }

        String title = AppUtils.getLocalizedString(getApplicationContext(), 2131755051);
        String message = AppUtils.getLocalizedString(getApplicationContext(), 2131755522);
        String ok = AppUtils.getLocalizedString(getApplicationContext(), 2131755094);
        Runnable okRunnable = null;
        String cancel = AppUtils.getLocalizedString(getApplicationContext(), 2131755069);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new StorageCleanupTask(getApplicationContext(), new StorageCleanupTask.CleanupListener() {
                    @Override
                    public void onSuccess() {
                        if (!isStopping()) {
                            RecordingUtils.postToast(getApplicationContext(), AppUtils.getLocalizedString(getApplicationContext(), 2131755070), 0);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (!isStopping()) {
                            RecordingUtils.postToast(getApplicationContext(), AppUtils.getLocalizedString(getApplicationContext(), 2131755071), 0);
                            if (isAppAlive()) {
                                startMemoryCheck();
                            }
                        }
                    }
                }).startTask();
            }
        };
        overlayPopup.showDialog(title, message, ok, okRunnable, cancel, runnable);
    }

    /**
     * Builds the notification's tap action. When hidden, it always goes home. Otherwise, with the
     * GPS setting on, a shown window gets a hide intent and a minimized one gets a visible intent
     * if recording or capture is running. Below API 14 with the GPS setting off, the recorder
     * activity is opened directly. Every other case falls back to the go-home intent.
     */
    private Intent buildLaunchIntent() {
        if (!isHidden()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (AppSettings.isGpsEnabled(getApplicationContext())) {
                    if (!isFloatingHidden()) {
                        return StandOutWindow.getHideIntent(this, RecorderService.class, 0);
                    } else if (isRecordingOrCapturing()) {
                        return StandOutWindow.getVisibleIntent(this, RecorderService.class, 0);
                    }
                }
            } else {
                if (!AppSettings.isGpsEnabled(getApplicationContext())) {
                    return buildRecorderIntent();
                } else if (!isFloatingHidden()) {
                    return StandOutWindow.getHideIntent(this, RecorderService.class, 0);
                } else if (isRecordingOrCapturing()) {
                    return StandOutWindow.getVisibleIntent(this, RecorderService.class, 0);
                }
            }
        }
        return StandOutWindow.getGoHomeIntent(this, RecorderService.class, 0);
    }

    /**
     * Applies the hidden-state layout from buildLayoutParams, which also sets mode 1, then resumes
     * the presenter and restarts the preview. A null window is ignored.
     */
    private void hideFloating(Window floatingView) {
        if (floatingView != null) {
            floatingView.setLayoutParams(buildLayoutParams(0));
            floatingView.setFlags(getFlags(0));
            floatingView.edit().commit();
            if (previewController != null) {
                previewController.onResume();
            }
            startPreview();
        }
    }

    private Intent buildRecorderIntent() {
        Intent intent;
        // When the activity is visible, Recorder is opened as is. Otherwise Main is started with
        // the normal-record action plus the current recording and capture flags, so it can resume
        // them.
        if (controller.isActivityVisible()) {
            intent = new Intent(this, Recorder.class);
        } else {
            intent = new Intent(this, Main.class);
            intent.setAction("ACTION_RECORD_NORMAL");
            intent.putExtra("forceStartRecording", isRecording());
            intent.putExtra("isCapturePhotoStarted", isCapturePhotoStarted());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private VideoSize getScaledVideoSize() {
        // Scale 2 gives 1.5 times the preview size, 3 gives 1.8, 4 gives 2.1, and every other
        // value, 1 and 5 included, gives 1.2. For example, a 300 by 200 preview at scale 2 becomes
        // 450 by 300. The int cast truncates fractions.
        float sizeMode = PreferenceStore.getInt2(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", 1);
        float factor;
        if (sizeMode == 2.0F) {
            factor = 1.5F;
        } else if (sizeMode == 3.0F) {
            factor = 1.8F;
        } else if (sizeMode == 4.0F) {
            factor = 2.1F;
        } else {
            factor = 1.2F;
        }
        VideoSize scaled = getPreviewSize();
        scaled.setWidth((int) (scaled.getWidth() * factor));
        scaled.setHeight((int) (scaled.getHeight() * factor));
        return scaled;
    }

    private void showRestartDialog(int errorCode, String message) {
        // Both buttons end the session and then kill the whole process; the first also broadcasts
        // the restart-manager action before the kill.
        recorderView.releaseCamera();

        String title = AppUtils.getLocalizedString(getApplicationContext(), 2131755051);
        String ok = AppUtils.getLocalizedString(getApplicationContext(), 2131755455);
        String cancel = AppUtils.getLocalizedString(getApplicationContext(), 2131755541);

        Runnable goRunnable = new Runnable() {
            @Override
            public void run() {
                recorderView.releaseCamera();
                killAutoboy();
                RecordingUtils.sendBroadcastAction(getApplicationContext(), "com.zalravo.blackbox.recode.restart.manager");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };

        Runnable cancelRunnable = new Runnable() {
            @Override
            public void run() {
                recorderView.releaseCamera();
                killAutoboy();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };

        overlayPopup.showDialog(title, message, ok, goRunnable, cancel, cancelRunnable);
    }

    /**
     * Besides building the parameters, this sets captureMode and the application floating flag as
     * a side effect. Hidden gives the -1 layout, mode 1. With the GPS setting on and the app not
     * alive, it gives the scaled size at the stored position, mode 3. Otherwise it gives 1x1 with
     * the flag on, mode 2.
     */
    private StandOutLayoutParams buildLayoutParams(int id) {
        StandOutLayoutParams params;
        if (isHidden()) {
            params = new StandOutLayoutParams(0, -1, -1, 0, 0, -1, -1);
            setCaptureMode(1);
            setFloatingEnabled(false);
        } else if (AppSettings.isGpsEnabled(getApplicationContext()) && !isAppAlive()) {
            VideoSize previewSize = getPreviewSize();
            int x = PreferenceStore.getInt2(getApplicationContext(), "PREF_FLOATING_VIEW_X", 0);
            int y = PreferenceStore.getInt2(getApplicationContext(), "PREF_FLOATING_VIEW_Y", 0);
            VideoSize scaled = getScaledVideoSize();
            params = new StandOutLayoutParams(0, scaled.getWidth(), scaled.getHeight(), x, y, previewSize.getWidth(), previewSize.getHeight());
            setCaptureMode(3);
            setFloatingEnabled(false);
        } else {
            params = new StandOutLayoutParams(0, 1, 1, 0, 0, 1, 1);
            setCaptureMode(2);
            setFloatingEnabled(true);
        }
        applyOrientation(params, false);
        return params;
    }

    private void showErrorDialog(int errorCode, String message) {
        // The capture state is read before it is cleared so that the retry button can restore
        // periodic photos along with recording.
        boolean capturing = isCapturePhotoStarted();
        stopCaptureAndRecording();
        recorderView.releaseCamera();

        String title = AppUtils.getLocalizedString(getApplicationContext(), 2131755051);
        String ok = AppUtils.getLocalizedString(getApplicationContext(), 2131755455);
        String cancel = AppUtils.getLocalizedString(getApplicationContext(), 2131755541);

        Runnable goRunnable = new Runnable() {
            @Override
            public void run() {
                startRecording();
                if (capturing) {
                    startCapture(false);
                }
            }
        };

        Runnable cancelRunnable = new Runnable() {
            @Override
            public void run() {
                recorderView.releaseCamera();
                killAutoboy();
            }
        };

        overlayPopup.showDialog(title, message, ok, goRunnable, cancel, cancelRunnable);
    }

    /**
     * Asks only for background location through TedPermission, with a localized rationale; both
     * listener outcomes are ignored.
     */
    private void requestBackgroundLocation() {
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

            }

            @Override
            public void onPermissionGranted() {

            }
        };

        String[] permissions = {"android.permission.ACCESS_BACKGROUND_LOCATION"};

        TedPermission.Builder builder = TedPermission.create();
        builder.setPermissionListener(listener);
        builder.setRationaleMessage(AppUtils.getLocalizedString(getApplicationContext(), 2131755224));
        builder.setRationaleConfirmText(AppUtils.getLocalizedString(getApplicationContext(), 2131755063));
        builder.setPermissions(permissions);
        builder.check();
    }

    private void openAppSettings() {
        Intent intent = IntentHelper.createAutoBoyIntent(getApplicationContext());
        IntentHelper.sendIntentAsPending(getApplicationContext(), intent);
    }

    /**
     * Runs three seconds after a segment start or a visible-app event. Only while recording, with
     * the app not alive and nothing launched yet, it decodes the stored selection as a PackageVo
     * with Gson. It then launches that package and remembers the name only when the launch
     * succeeds, so a failed launch can be retried.
     */
    private void loadPendingPackage() {
        if (!isRecording()) {
            return;
        }
        if (pendingPackage != null || isAppAlive()) {
            return;
        }

        String packageName = PreferenceStore.getBackgroundSelectedPackageName(getApplicationContext());
        if (packageName != null) {
            PackageVo packageVo = new Gson().fromJson(packageName, PackageVo.class);
            if (packageVo == null || ValueUtils.isEmpty(packageVo.getPackageName()) ||
                    packageVo.getPackageName().equals(pendingPackage)) {
                return;
            }
            boolean launched = IntentHelper.launchApplication(getApplicationContext(), packageVo.getPackageName());
            if (launched) {
                pendingPackage = packageVo.getPackageName();
            }
        }
    }

    public void minimizeFloating() {
        if (isFloatingHidden()) {
            return;
        }
        // Cancels a pending visibilityRunner so that it cannot re-show the window just minimized.
        handler.removeCallbacks(visibilityRunner);
        Window floatingView = getFloatingView();
        if (floatingView != null) {
            // The position is read before the resize to 0,0 so that the saved coordinates are the
            // ones the user left it at.
            int x = floatingView.getLayoutParams().x;
            int y = floatingView.getLayoutParams().y;
            floatingView.setLayoutParams(new StandOutLayoutParams(0, 1, 1, 0, 0, 1, 1));
            // Uses the base flags without the move, focus and edge-limit flags this class adds in
            // getFlags().
            floatingView.setFlags(super.getFlags(0));
            Window.Editor dimens = floatingView.edit();
            dimens.setSize(1, 1);
            dimens.setPosition(0, 0);
            dimens.commit();
            saveFloatingPosition(x, y);
            setCaptureMode(2);
        }
    }

    @Override
    public StandOutLayoutParams getParams(int id, Window floatingView) {
        return buildLayoutParams(id);
    }

    public boolean isAppAlive() {
        return RecordingUtils.isAppAlive(getApplicationContext());
    }

    @Override
    public Animation getShowAnimation(int id) {
        // Windows that already exist slide in from the left; others use the library's default
        // animation.
        if (isExistingId(id)) {
            return AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        }
        return super.getShowAnimation(id);
    }

    public void startPreview() {
        if (recorderView != null) {
            recorderView.startPreview();
        }
    }

    public boolean isRecordingOrCapturing() {
        return isRecording() || isCapturePhotoStarted();
    }

    public void startRecording() {
        if (recorderView != null) {
            recorderView.startRecording();
        }
    }

    protected boolean isCapturePhotoStarted() {
        // Reads the stored flag set by setRecordingPreference(), so it reports what was last
        // stored.
        return PreferenceStore.isPhotoCaptureStarted(getApplicationContext());
    }

    protected boolean isStopping() {
        // Also counts as stopping while the controller reports its activity ready. controller must
        // be set, since it is read without a null check.
        return finishing || killPending || controller.isActivityReady();
    }

    @Override
    public int getThreshold() {
        // Uses the platform touch slop as the drag threshold for the floating window.
        return ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();
    }

    public boolean isFloatingHidden() {
        Window floatingView = getFloatingView();
        if (floatingView != null) {
            // Reports false when no window exists.
            return floatingView.isHideWindow();
        }
        return false;
    }

    public abstract void releaseResources();

    protected boolean isPreviewReady() {
        if (previewController != null) {
            return previewController.isRecordingViewShown();
        }
        return false;
    }

    public boolean checkProAppVersion() {
        if (ProAppUtils.isProAppInstalled(getApplicationContext())) {
            int versionCode = ProAppUtils.getProAppVersionCode(getApplicationContext());
            logger.error("proAppVersionCode-->" + versionCode);
            // A true return means the dialog was shown and the caller should stop capture and
            // recording. Confirming opens the app settings intent and cancelling ends the session.
            if (versionCode > 0 && versionCode < -1) {
                overlayPopup.showDialog(AppUtils.getLocalizedString(getApplicationContext(), 2131755051),
                        AppUtils.getLocalizedString(getApplicationContext(), 2131755207),
                        AppUtils.getLocalizedString(getApplicationContext(), 2131755094), new Runnable() {
                            @Override
                            public void run() {
                                openAppSettings();
                            }
                        }, AppUtils.getLocalizedString(getApplicationContext(), 2131755064), new Runnable() {
                            @Override
                            public void run() {
                                killAutoboy();
                            }
                        });
                return true;
            }
        }
        return false;
    }

    public void stopEmergencyMode() {
        if (isStopping()) {
            return;
        }
        // The emergency segment keeps type 2: its row reads the mode when the encoder reports the
        // file closed, so auto mode follows that report (onDelayedStop) while a segment is closing.
        emergencyClosing = previewController != null && isRecording();
        if (previewController != null) {
            previewController.stopEmergencyCall();
        }
        if (!emergencyClosing) {
            controller.startAutoMode();
        }
    }

    public boolean isHidden() {
        return !visible;
    }

    public void resetRecorder() {
        if (recorderView == null) {
            return;
        }
        // Stops periodic capture and makes sure the preview is running; nothing happens without a
        // view.
        stopCaptureAndRecording();
        recorderView.ensurePreviewStarted();
    }

    public boolean isRecording() {
        if (recorderView == null) {
            return false;
        } else {
            return recorderView.isRecording();
        }
    }

    @Override
    public void goHome() {
        // Minimizes the window and asks the controller to open the recorder with the current
        // recording and capture flags. Nothing happens when no controller is registered.
        if (controller != null) {
            hideWindow(0);
            controller.openRecorder(isRecording(), isCapturePhotoStarted());
        }
    }

    protected abstract void onRecorderFinished();

    @Override
    public void hideWindow(int id) {
        // Minimizes to 1x1 rather than closing, so the recorder view and any recording keep
        // running.
        minimizeFloating();
        showNotification(0, null);
    }

    public void openMainActivity(Intent intent) {
        // The activity is started through a PendingIntent from the service. A cancelled intent and
        // any other error are logged and swallowed.
        intent.setClass(getApplicationContext(), Main.class);

        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                pi.send();
            } catch (PendingIntent.CanceledException e) {
                logger.error("ErrorMsg : " + e.getMessage());
            }
        } catch (Exception e) {
            logger.error("ErrorMsg : " + e.getMessage());
        }
    }

    /**
     * Stops only periodic photo capture; a running recording is not touched. The stored flag is
     * cleared and the notification refreshed only if capture was on. The schedule is cancelled and
     * the presenter told in every case.
     */
    public void stopCaptureAndRecording() {
        if (isCapturePhotoStarted()) {
            setRecordingPreference(false);
            showNotification(0, null);
        }

        ScheduledFuture<?> captureFuture = scheduledFuture2;
        if (captureFuture != null) {
            captureFuture.cancel(true);
            scheduledFuture2 = null;
        }
        if (previewController != null) {
            previewController.onPhotoStop();
        }
    }

    public abstract void notifyReset();

    public void stopRecording() {
        if (recorderView != null) {
            recorderView.stopRecording();
        }
    }

    @Override
    public boolean isPortraitMode() {
        // Reports the background-recording setting, which also decides the width and height order
        // in getPreviewSize().
        return AppSettings.isBackgroundRecording(getApplicationContext());
    }

    public void refreshPreview() {
        if (previewController != null) {
            previewController.updateUnitText();
        }
    }

    /**
     * Also resets the shown time to the text for 0 seconds.
     */
    public void cancelRecordingTimer() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        recordingTime = 0;
        sendNotificationMessage(FileUtils2.formatRecordingTime(0));
    }

    /**
     * When an active controller is present and a segment is recording, only finishing is set and
     * the recording is stopped. The stop callback then calls onRecorderFinished(), so the file is
     * closed before the service goes away. With no active controller, the service is stopped at
     * once.
     */
    @Override
    public void killAutoboy() {
        RecorderCallbacks current = controller;
        if (current != null && current.isActivityVisible()) {
            if (isRecording()) {
                finishing = true;
                stopRecording();
            } else {
                onRecorderFinished();
            }
        } else {
            AppUtils.stopServiceSafely(this);
        }
    }

    public void snapshotAndStop(boolean restart) {
        hideWindow(0);
        // Both flags are read before teardown so they can be replayed once the new window's
        // surface is ready.
        boolean resume = isRecording();
        boolean capture = isCapturePhotoStarted();

        stopCaptureAndRecording();
        cancelRecordingTimer();
        releaseMemoryChecker();

        // A recording view is stopped; otherwise the camera is only released. Either way the view
        // is shut down before the window closes.
        if (recorderView != null) {
            if (isRecording()) {
                recorderView.stopRecording();
            } else {
                recorderView.releaseCamera();
            }
            recorderView.shutdown();
        }
        closeRecorderWindow();

        if (restart) {
            notifyReset();
        }
        // showRecorder() creates a new window, and onSurfaceReady later resumes from this status.
        recorderStatus = new RecorderStatus(resume, capture);
        showRecorder();
    }

    public void resumeRecording() {
        // With the GPS setting on and the app not alive, the view resumes and the window is shown
        // if it was minimized; otherwise the window is minimized. Without sound recording, the
        // notification is refreshed too.
        if (AppSettings.isGpsEnabled(getApplicationContext()) && !isAppAlive()) {
            if (recorderView != null) {
                recorderView.onResume();
                recorderView.requestRender();
                showFloatingIfNeeded(false);
            }
        } else {
            minimizeFloating();
        }
        if (!AppSettings.isSoundRecordEnabled(getApplicationContext())) {
            showNotification(0, null);
        }
    }

    protected void handleSdcardAction(String action) {
        // With no storage paths found, the user is told and recording stops. On mount, the root
        // path is reloaded from settings. On unmount, the root path is cleared, and a running
        // recording is stopped and restarted one second later.
        StorageLocator locator = new StorageLocator(getApplicationContext());
        locator.load();
        String[] paths = locator.getPaths();
        if (paths == null || paths.length == 0) {
            GlobalApplication app = (GlobalApplication) getApplicationContext();
            app.showToast(AppUtils.getLocalizedString(getBaseContext(), 2131755135), 0);
            stopRecording();
            return;
        }
        if (action.equals("ACTION_SDCARD_MOUNTED")) {
            GlobalApplication app = (GlobalApplication) getApplicationContext();
            app.updateRootPathFromSettings(true);
        } else if (action.equals("ACTION_SDCARD_UNMOUNTED")) {
            GlobalApplication app = (GlobalApplication) getApplicationContext();
            app.applyRootPath(null, true);
            if (isRecording()) {
                stopRecording();
                scheduleRestart(1000L);
            }
        }
    }

    public abstract void notifyRecordingStarted();

    public abstract void notifyRecordingStopped();

    public void applyForeground(boolean foreground) {
        // true clears visible, so isHidden() becomes true, resumes the view and applies the hidden
        // layout; false only minimizes.
        if (foreground) {
            visible = false;
            if (recorderView != null) {
                recorderView.onResume();
            }
            hideFloating(getFloatingView());
        } else {
            minimizeFloating();
        }
    }

    public void toggleFloatingScale() {
        Window floatingView = getFloatingView();
        if (floatingView == null) {
            return;
        }
        int nextMode = getFloatingScaleMode();
        // Scale 5 is stored as 1 and the window is minimized through goHome(). The other scales resize
        // in place at the stored position and swap the resize icon.
        if (nextMode == 5) {
            PreferenceStore.saveInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", 1);
            goHome();
        } else {
            floatingView.getLayoutParams();
            PreferenceStore.saveInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", nextMode);
            VideoSize scaledSize = getScaledVideoSize();
            int x = PreferenceStore.getInt2(getApplicationContext(), "PREF_FLOATING_VIEW_X", 0);
            int y = PreferenceStore.getInt2(getApplicationContext(), "PREF_FLOATING_VIEW_Y", 0);
            Window.Editor dimens = floatingView.edit();
            dimens.setSize(scaledSize.getWidth(), scaledSize.getHeight());
            dimens.setPosition(x, y);
            dimens.commit();

            // Scales 2 and 3 share one resize icon, 4 uses another, and the remaining case uses a
            // third.
            if (nextMode == 2 || nextMode == 3) {
                previewController.getFloatingView().setResizeIcon(2131231013);
            } else if (nextMode == 4) {
                previewController.getFloatingView().setResizeIcon(2131231012);
            } else {
                previewController.getFloatingView().setResizeIcon(2131231014);
            }
        }
    }

    public void setPreviewVisibility(boolean visible) {
        if (previewController != null) {
            previewController.setPendingThumbnailEnabled(visible);
        }
    }

    /**
     * A false event never clears visible. With no controller, a controller whose activity is not
     * ready, or the GPS setting on: a visible app minimizes the window and, with GPS on, schedules
     * the two-second visibility check. A hidden app shows the floating window only while recording
     * or capturing, otherwise minimizes it. In all other cases the window is minimized.
     */
    public void onAppVisibilityChanged(boolean visible) {
        if (visible) {
            this.visible = true;
        }

        RecorderCallbacks current = controller;
        if (current == null || !current.isActivityReady() || AppSettings.isGpsEnabled(getApplicationContext())) {
            if (visible) {
                minimizeFloating();
                if (AppSettings.isGpsEnabled(getApplicationContext())) {
                    handler.postDelayed(visibilityRunner, 2000L);
                }
            } else if (!isHidden()) {
                if (AppSettings.isGpsEnabled(getApplicationContext()) && isRecordingOrCapturing()) {
                    showFloatingIfNeeded(false);
                } else {
                    minimizeFloating();
                }
            }
        } else {
            minimizeFloating();
        }

        // While visible, the background-package check is rescheduled and the background location
        // prompt may appear.
        if (this.visible) {
            scheduleStatusRefresh();
            showPermissionAlert();
        }
    }

    @Override
    public void onStandbyWindow(int id) {

    }

    public abstract void notifyStatus();

    @Override
    public boolean onTouchBody(int id, Window floatingView, View touchedView, MotionEvent touchEvent) {
        return false;
    }

    /**
     * Synchronized so concurrent resume requests cannot start recording twice. Nothing happens
     * when a segment is already running, there is no view, or a stop is under way.
     */
    public synchronized void resumeRecordingIfNeeded(boolean recording, boolean startCapture) {
        if (recorderView == null || isStopping()) {
            return;
        }
        if (!isRecording()) {
            if (recording) {
                startRecording();
            }
            if (startCapture) {
                startCapture(false);
            }
        }
    }

    public void startMemoryCheckNow() {
        startMemoryCheck();
    }

    @Override
    public void onTouchDown(int id, Window floatingView, View touchedView, MotionEvent touchEvent) {
        if (previewController != null) {
            previewController.toggleControls();
        }
    }

    @Override
    public void onWindowPositionChanged(int x, int y) {
        saveFloatingPosition(x, y);
    }

    public void toggleRecording() {
        // Without a recorder view, the window is shown or the view created, and a pending
        // recording status is stored so that onSurfaceReady starts recording once the surface
        // exists.
        if (recorderView != null) {
            if (isRecording()) {
                recorderView.stopRecordingAndKeep();
            } else {
                startRecording();
            }
        } else {
            if (getFloatingView() == null) {
                showRecorder();
            } else {
                initRecorderView();
            }
            recorderStatus = new RecorderStatus(true, false);
        }
    }

    public void markForSave() {
        // isSave 1 marks the segment to keep; onMovieCopy later tells the user. Nothing happens
        // when not recording.
        if (isRecording()) {
            recorderView.setIsSave(1);
            recorderView.stopRecordingAndKeep();
        }
    }

    @Override
    public void startBackground(int id) {
        // Requests a window with recording pending; onSurfaceReady starts it.
        RecorderStatus status = new RecorderStatus(true, false);
        showRecorderWithStatus(status);
    }

    @Override
    public synchronized void stopRecordingAction(int id) {
        stopRecording();
    }

    public boolean isAlertShowing() {
        return overlayPopup.hideIfShowing();
    }

    @Override
    public void togglePhotoAction(int id) {
        if (isCapturePhotoStarted()) {
            stopCaptureAndRecording();
        } else {
            startCapture(true);
        }
    }

    protected void closeRecorderWindow() {
        try {
            // The presenter is released and the window position saved before window 0 closes. Any
            // exception is printed and swallowed, because onDestroy calls this too.
            if (previewController != null) {
                previewController.release();
            }
            Window floatingView = getFloatingView();
            if (floatingView != null) {
                saveFloatingPosition(floatingView.getLayoutParams().x, floatingView.getLayoutParams().y);
            }
            close(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void toggleRecordingAction(int id) {
        // In emergency mode the segment is ended with stopRecordingAndKeep() through
        // toggleRecording(); in other modes recording is plainly stopped or started.
        if (recordMode == 2) {
            toggleRecording();
        } else if (isRecording()) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    public void releasePreview() {
        if (previewController != null) {
            previewController.startEmergencyCall();
        }
    }

    protected void showRecorder() {
        showRecorderView(false);
    }

    protected void showRecorderWithStatus(RecorderStatus status) {
        // A status with neither recording nor capture set is ignored and no window is shown.
        if (!status.isCaptureStarted() && !status.isRecordingStarted()) {
            return;
        }
        recorderStatus = status;
        showRecorderView(true);
    }

    public void setRecorderCallbacks(RecorderCallbacks controller) {
        this.controller = controller;
    }

    @Override
    public void visible(int id) {
        showFloatingIfNeeded(false);
        showNotification(0, null);
    }

    protected void showRecorderView(boolean minimized) {
        try {
            // Clears a stop left over from an earlier killAutoboy() call so the new window is not torn down.
            finishing = false;
            Window floatingView = getFloatingView();
            if (floatingView == null) {
                // Creates window 0 only when none exists yet. minimized chooses the 1x1 mode, and
                // otherwise the full layout pass runs with orientation and mode switching.
                floatingView = show(0);
            }
            floatingView.setVisibility(View.VISIBLE);
            if (minimized) {
                setCaptureMode(2);
            } else {
                layoutFloating(floatingView, true, true);
            }
            notifyStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calls restoreFloatingView with false, which skips the attach check and re-lays out the
        // window one second later through the handler.
        restoreFloatingView(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The notifier and popup are created before any recorder callback can use them.
        notifier = new NotificationHelper(getApplicationContext());
        notifier.setService(this);

        overlayPopup = new OverlayPopup(getApplicationContext(), 2131493004);
    }

    @Override
    public void onDestroy() {
        // finishing is cleared so that late stop callbacks do not call onRecorderFinished().
        // Queued messages and timers are cancelled before the executor shuts down, and the
        // recorder is stopped before releaseResources() and the window close.
        finishing = false;
        destroyed = true;

        clearPendingMessages();

        handler.removeCallbacks(visibilityRunner);
        stopCaptureAndRecording();
        cancelRecordingTimer();
        releaseMemoryChecker();

        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }

        if (recorderView != null) {
            recorderView.stopRecording();
            recorderView.shutdown();
        }

        if (notifier != null) {
            notifier.cancelNotifications();
        }

        overlayPopup.dismiss();
        RecordingUtils.clearAppData(getApplicationContext());
        releaseResources();

        if (notifier.getService() != null) {
            stopForeground(true);
        }
        closeRecorderWindow();

        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public abstract void onFullscreenChanged();

    protected Window getFloatingView() {
        return getWindow(0);
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        createPreview(frame);
    }

    public void showNotification(int action, String message) {
        // Type 0 makes showNotificationWithType choose the text from the current state.
        showNotificationWithType(action, message, 0);
    }

    @Override
    public int getFlags(int id) {
        // Adds body dragging, no focus and edge limits to the base flags; one more flag bit is
        // added when auto start is enabled.
        int flags = super.getFlags(id);

        AppSettings.isPreviewEnabled(getApplicationContext());
        flags |= StandOutFlags.FLAG_BODY_MOVE_ENABLE | StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;

        if (AppSettings.isAutoStartEnabled(getApplicationContext())) {
            flags |= 0x100;
        }

        return flags;
    }

    /**
     * Skipped while stopping. The first notification is always sent. Later ones are sent only when
     * lastNotification accepts the new one, and only then does it become the new reference. Type 0
     * is replaced by one of two recording texts, chosen by hidden state, or by the idle text.
     */
    public void showNotificationWithType(int action, String message, int type) {
        if (isStopping()) {
            return;
        }
        long nowTime = Calendar.getInstance().getTimeInMillis();
        NotificationData notification;
        if (lastNotification == null) {
            notification = new NotificationData(action, message, type, nowTime);
        } else {
            notification = new NotificationData(action, message, type, nowTime);
            if (!lastNotification.isAvailableSendNotification(notification)) {
                return;
            }
        }

        lastNotification = notification;
        if (type == 0) {
            if (isHidden()) {
                if (isRecordingOrCapturing()) {
                    type = 2131755243;
                } else {
                    type = 2131755529;
                }
            } else {
                if (isRecordingOrCapturing()) {
                    type = 2131755058;
                } else {
                    type = 2131755529;
                }
            }
        }
        notifier.updateForegroundNotification(buildLaunchIntent(), true, isRecording(), isCapturePhotoStarted(), type, message, action);
    }

    public RecordingCameraView getRecorderView() {
        return recorderView;
    }

    public void showFloatingIfNeeded(boolean forced) {
        // Skipped while stopping. forced lays the window out in any state; otherwise only a
        // minimized window is restored.
        if (isStopping()) {
            return;
        }
        Window floatingView = getFloatingView();
        if (floatingView != null && (forced || isFloatingHidden())) {
            layoutFloating(floatingView, true, false);
        }
    }

    /**
     * Callbacks the service and its presenters use to reach the recorder's owner (RecorderService),
     * which passes them on to the Recorder activity.
     */
    public interface RecorderCallbacks {
        void notifyRecordingStarted();

        void notifyRecordingStopped();

        void notifyCaptureStarted();

        void notifyCaptureStopped();

        void notifyGpsFixed();

        boolean isActivityVisible();

        boolean isActivityReady();

        void notifyReset();

        void notifyMessage(String message);

        void notifyStatus();

        int getRecordMode();

        void setReconnecting(boolean reconnecting);

        void openRecorder(boolean recording, boolean capture);

        void startAutoMode();

        void startManualMode();

        void onFullscreenChanged();

        void reportStats();

        void onSavePathChanged();

        void onOrientationChanged();
    }
}
