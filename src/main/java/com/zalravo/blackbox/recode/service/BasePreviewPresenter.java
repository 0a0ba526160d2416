/*
 * Runs the logic of the recorder's preview screen: the GPS speed and address readouts, storage
 * warnings, and the thumbnail of the last capture. Subclasses supply the layout and the abstract
 * view hooks. A GPS fix enters through onGpsUpdate, directly or via requestGpsFix, and is drawn at
 * once. Some fixes are also queued to a lazily created GpsRecorder, and geocoded results come back
 * through onAddressLoaded. Media broadcasts drive refreshFreeSpace, then showStateMessage, then a
 * message bubble or error dialog. Thumbnails load on two AsyncTasks, with pendingMovie under
 * pendingLock holding a video result until hideInfoTask runs. The constructor registers a receiver
 * and a SoundPool that release frees.
 */
package com.zalravo.blackbox.recode.service;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.CameraHelper;
import com.zalravo.blackbox.camera.CameraStorage;
import com.zalravo.blackbox.camera.PreviewFrameLayout;
import com.zalravo.blackbox.camera.ThumbnailController;
import com.zalravo.blackbox.camera.config.CameraConfig;
import com.zalravo.blackbox.camera.media.ImageItem;
import com.zalravo.blackbox.camera.media.MediaItem;
import com.zalravo.blackbox.camera.media.PhotoSaver;
import com.zalravo.blackbox.camera.media.VideoItem;
import com.zalravo.blackbox.camera.ui.GridLines;
import com.zalravo.blackbox.camera.ui.MessageBubble;
import com.zalravo.blackbox.camera.ui.OverlayPopup;
import com.zalravo.blackbox.camera.ui.PreviewOverlay;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.gallery.ImagePagerActivity;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.notification.NotificationHelper;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.photo.GeocodeTask;
import com.zalravo.blackbox.photo.StorageCleanupTask;
import com.zalravo.blackbox.player.JJangPlayer;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.GpsRecorder;
import com.zalravo.blackbox.recode.RecordingCameraView;
import com.zalravo.blackbox.util.AdUtils;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.ImageLoaderConfig;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.StorageConfig;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.FileUtils2;
import com.zalravo.blackbox.util2.LocationUtils;
import com.zalravo.blackbox.util2.LocationValidator;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MemoryVo;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.Size;
import com.zalravo.blackbox.vo.media.DriveInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * preview 화면 로직을 담당하는 클래스
 */
public abstract class BasePreviewPresenter implements PreviewFrameLayout.SizeChangedListener, GeocodeTask.GeocodeListener {

    /**
     * 1 means the preview is idle. isCapturing is true for any other value, and that value makes
     * photo and video results set pendingPlayback (or raise a notification) in place of updating
     * the on-screen thumbnail.
     */
    protected int viewState = 1;

    protected PreviewControl control;

    protected PreviewOverlay previewOverlay;

    protected RecordingCameraView recordingView;

    protected GpsRecorder gpsLogger;

    /**
     * Most recent fix. onGpsUpdate fills it only when it is empty, onAddressLoaded replaces it,
     * and setGpsEnabledState(false) clears it so updateGpsState asks for a new fix. Its address
     * fills in for later fixes whose geocoding came back empty.
     */
    protected GpsData lastGpsData;

    protected AdBannerView notificationHelper;

    protected Context context;

    protected boolean isFirstRun = false;

    protected FrameLayout previewContainer;

    protected FrameLayout layout;

    protected ContentResolver contentResolver;

    protected LatestPhotoLoadTask photoTask = null;

    /**
     * Guards onAddressLoaded only; the synchronized methods of this class lock the presenter
     * itself, not this object.
     */
    protected Object gpsLock = new Object();

    protected MovieThumbnailTask loadTask;

    protected FloatingView floatingView;

    /**
     * Keeps the last non-null address seen while the date stamp setting is on. showAddress shows
     * coordinates only while this is empty.
     */
    protected String lastAddress = "";

    protected RecorderServiceBase.RecorderCallbacks callback;

    private final Logger logger = new Logger(BasePreviewPresenter.class);

    /**
     * Set in place of a thumbnail update when a photo or video result arrives while viewState is
     * not 1.
     */
    protected boolean pendingPlayback = false;

    protected float zoomLevel;

    protected ImageView previewIcon;

    protected CameraOptionsView cameraOptions;

    protected BlackboxDatabase dbHelper;

    /**
     * Filled from CameraStorage.getAvailableSpace. showStateMessage reads -1, -2 and -3 as storage
     * states and any other value as a byte count.
     */
    protected long freeSpaceBytes;

    /**
     * When true, a media-mounted broadcast also reloads the latest thumbnail through
     * startPreviewTask.
     */
    protected boolean mediaMounted = false;

    protected SoundPool soundPool;

    /**
     * Sample id from soundPool.load, played by playShutterSound.
     */
    protected int shutterSoundId;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected ImageView recordIcon;

    protected TextView timeText;

    protected TextView countText;

    protected TextView speedText;

    protected TextView addressText;

    protected MessageBubble captureDialog;

    /**
     * Keeps at most two decimals, e.g. 12.3456 formats as "12.35"; imperialFormat keeps one,
     * giving "12.3".
     */
    protected DecimalFormat metricFormat = new DecimalFormat("###.##");

    protected DecimalFormat imperialFormat = new DecimalFormat("###.#");

    protected MediaItem lastPhotoInfo;

    /**
     * Call counter for nextOrder; reset to 0 each time it passes 10.
     */
    protected int orderCounter;

    protected TextView memoryText;

    protected EmptyTask nullTask = null;

    protected DriveInfo driveInfo;

    protected ImageView stateIcon;

    protected ThumbnailController capturePreview;

    protected PreviewFrameLayout previewLayout;

    protected GridLines gridLines;

    protected HelpView helpView;

    /**
     * The context must stay valid until release, because the receiver is registered on it and the
     * database and sound pool are built from it.
     */
    public BasePreviewPresenter(Context context, FrameLayout layout, PreviewControl control, RecorderServiceBase.RecorderCallbacks callbacks) {
        this.context = context;
        this.layout = layout;
        this.callback = callbacks;
        this.control = control;

        dbHelper = new BlackboxDatabase(context);

        contentResolver = context.getContentResolver();

        driveInfo = new DriveInfo(context);

        // One stream at a time on the system audio stream, so a new shutter sound takes the place
        // of one still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);

        shutterSoundId = soundPool.load(context, R.raw.eng_photo, 0);

        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry a file: data URI. A filter with no data scheme would not match
        // them, and the receiver would never fire.
        mediaFilter.addDataScheme("file");

        mediaReceiver = new MediaStateReceiver();
        // release unregisters this receiver and nulls the field; a presenter that is never
        // released keeps it registered on the context.
        context.registerReceiver(mediaReceiver, mediaFilter);
    }

    public abstract int getLayoutId();

    public void toggleUnit() {
        int orientation = AppSettings.getOrientationIndex(context);

        // Flips the index between 0 and 1: 1 becomes (1+1)%2 = 0, and 0 becomes 1. convertSpeed
        // and updateUnitText both read the same index.
        AppSettings.setOrientationIndex(context, (orientation + 1) % 2);

        updateUnitText();
    }

    public void updateUnitText() {
        int orientation = AppSettings.getOrientationIndex(context);
        String[] arrayOfString = AppUtils.getLocalizedStringArray(context, R.array.unit_array);

        // The stored index picks the entry of unit_array directly, so the array needs at least two
        // entries.
        speedText.setText(arrayOfString[orientation]);
    }

    /**
     * Reapplies every setting-driven part of the screen. The floating view is initialised only
     * when not full screen. The GPS prompt appears only for Korean locales, and the memory text
     * comes from the control's current MemoryVo.
     */
    public void refreshViews() {
        floatingView.setInitialize(!control.isFullscreen());

        updateGpsState();

        if (AdUtils.isKorean()) showLocationDialog();

        updateGridLines();

        updateUnitText();

        showMemoryInfo(control.getMemoryInfo());
    }

    public abstract void onRecordStart();

    public abstract void onRecordStop();

    public abstract void onPathChanged(String path);

    /**
     * Synchronized so the check of loadTask and the start of a new task are not interleaved by two
     * callers.
     */
    public synchronized void showMovieThumbnail(MovieData data) {
        if (AppUtils.isScreenOn2(context)) {
            // While a thumbnail task is running, only the newest request is kept. A later call
            // overwrites pendingMovie, and hideInfoTask starts it.
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                synchronized (pendingLock) {
                    // A copy is stored so the caller can go on changing its MovieData.
                    pendingMovie = data.clone();
                }

                return;
            }

            // A task that is pending or finished is cancelled before it is replaced, so only one
            // MovieThumbnailTask is tracked in loadTask.
            if (loadTask != null) loadTask.cancelTask();

            loadTask = new MovieThumbnailTask();

            loadTask.startTaskWith(data);
        } else {
            // With the screen off no task is started; the request waits in pendingMovie until
            // hideInfoTask runs.
            synchronized (pendingLock) {
                pendingMovie = data.clone();
            }
        }
    }

    public boolean isMetricUnit() {
        // Returns the background-recording setting. showMemoryInfo picks its one-decimal format
        // when this is true.
        return AppSettings.isBackgroundRecording(context);
    }

    /**
     * Called with true after a video thumbnail is shown or loaded and false after a photo one.
     */
    public abstract void updateCaptureState(boolean flag);

    public void showPhotoMemoryText(String text) {
        memoryText.setText(text);
        memoryText.setVisibility(View.VISIBLE);
    }

    public void showSettingsDialog() {
        final OverlayPopup popup = control.getPopup();

        // The first button opens the system location settings, and the second only hides this
        // popup.
        popup.showDialog(AppUtils.getLocalizedString(context, R.string.gps_setting_title),
                AppUtils.getLocalizedString(context, R.string.gps_setting_desc),
                AppUtils.getLocalizedString(context, R.string.service_settings_string),
                new Runnable() {
                    @Override
                    public void run() {
                        openLocationSettings();
                    }
                },
                AppUtils.getLocalizedString(context, R.string.service_exit_button),
                new Runnable() {
                    @Override
                    public void run() {
                        popup.hideIfShowing();
                    }
                });
    }

    public void showExitDialog() {
        control.getPopup().showDialog(AppUtils.getLocalizedString(context, R.string.floating_exit),
                AppUtils.getLocalizedString(context, R.string.exit_app_message),
                AppUtils.getLocalizedString(context, R.string.ok),
                new Runnable() {
                    @Override
                    public void run() {
                        // Confirming ends the session only on a first run. Otherwise the dialog
                        // just closes, and the cancel button has no action.
                        if (isFirstRun) {
                            control.finishSession();
                        }
                    }
                },
                AppUtils.getLocalizedString(context, R.string.cancel),
                null);
    }

    public void setRecordingMode(int recordingMode) {
        helpView.showPage(recordingMode);
    }

    public FloatingView getFloatingView() {
        return floatingView;
    }

    public void showErrorDialog(final String message) {
        control.getPopup().showDialog(AppUtils.getLocalizedString(context, R.string.err_recording_title),
                message,
                AppUtils.getLocalizedString(context, 2131755094),
                null,
                AppUtils.getLocalizedString(context, 2131755069),
                new Runnable() {
                    @Override
                    public void run() {
                        // The cleanup task reports through toasts. Only a failure also calls
                        // control.onCleanupDone.
                        new StorageCleanupTask(context, new StorageCleanupTask.CleanupListener() {

                            @Override
                            public void onSuccess() {
                                RecordingUtils.postToast(context, AppUtils.getLocalizedString(context, R.string.camera_delete_all_success), 0);
                            }

                            @Override
                            public void onFailure() {
                                RecordingUtils.postToast(context, AppUtils.getLocalizedString(context, R.string.camera_delete_all_fail), 0);
                                control.onCleanupDone();
                            }
                        }).startTask();
                    }
                });
    }

    public GpsData getLastGpsData() {
        return lastGpsData;
    }

    public void showStateMessage() {
        String message = null;

        // Codes come from CameraStorage.getAvailableSpace: -1 picks the storage-not-found text, -3
        // the permission-denied text and -2 the storage-full text.
        if (this.freeSpaceBytes == -1) {
            message = AppUtils.getLocalizedString(context, R.string.preview_not_found_external_storage);
        } else if(this.freeSpaceBytes == -3) {
            message = AppUtils.getLocalizedString(context, R.string.permissions_denied_external_storage);
        } else if(this.freeSpaceBytes == -2) {
            message = AppUtils.getLocalizedString(context, R.string.preview_full_external_storage);
        } else {
            // The cutoff is 50,000,000 bytes: 40,000,000 free bytes shows the not-enough warning,
            // while 60,000,000 leaves message null and hides the bubble.
            if(freeSpaceBytes < 50000000L) {
                message = AppUtils.getLocalizedString(context, R.string.preview_not_enough_external_storage);
            }

        }

        showCaptureDialog(message);
    }

    public void onPhotoSaved(PhotoData data, byte[] imageData, int angle, Uri uri, long delay) {
        // While capturing, the photo is not shown; only pendingPlayback records it.
        if (viewState != 1) {
            pendingPlayback = true;

            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Decodes at one eighth of each side, so a 4000x3000 JPEG becomes about 500x375, enough
        // for the thumbnail and far lighter in memory.
        options.inSampleSize = 8;

        Bitmap bitmap = CameraHelper.rotateBitmap(BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options), angle);

        capturePreview.setPhotoData(data);

        // With a content URI the thumbnail is clickable and animated, and lastPhotoInfo is
        // rebuilt. Without one, only the bitmap is shown and lastPhotoInfo keeps its earlier
        // value.
        if (uri != null) {
            capturePreview.setThumbnail(uri, bitmap);

            capturePreview.startThumbnailAnimation();

            // The MediaStore id is the last path segment, e.g. .../images/media/42 gives 42. A
            // non-numeric segment gives 0.
            lastPhotoInfo = new ImageItem(contentResolver, ValueUtils.parseLong(uri.getLastPathSegment(), 0L), uri, 0L, delay, angle, uri.getPath());
        } else {
            capturePreview.setBitmap(bitmap);
        }

        updateCaptureState(false);
    }

    public void updateGridLines() {
        if (PreferenceStore.getBoolean2(context, "PREF_IS_SHOW_GRIDLINE", false)) {
            gridLines.setVisibility(View.VISIBLE);
        } else {
            gridLines.setVisibility(View.GONE);
        }
    }

    public synchronized void onGpsUpdate(GpsData data) {
        // Draws the speed and address first, so the readouts update even when this fix is not
        // queued below.
        showRecordCount(convertSpeed(data.getSpeed()));

        showAddress(data);

        // The first fix becomes lastGpsData as is. Later fixes only borrow its address;
        // lastGpsData itself is replaced in onAddressLoaded.
        if (lastGpsData == null) {
            lastGpsData = data;
        } else if(TextUtils.isEmpty(data.getAddress())) { // geocoder 주소 구하기가 실패 했을 때..
            data.setAddress(lastGpsData.getAddress());
        }

        Location location = data.getLocation();

        // While recording, every fix is stamped with the recording key and play time and queued.
        // The flag from nextOrder records whether this fix falls on the sampling step.
        if (recordingView != null && recordingView.isRecording()) {
            data.setStarttime(recordingView.getRecordKey());
            data.setPlaytime(control.getPlayTime());
            driveInfo.setLastLocation(location);

            data.setLoadAddressOnly(false);
            data.setMyOrder(nextOrder());
        } else {
            // When not recording, a fix is queued only for an address lookup, and only when the
            // panel is visible, the date stamp is on, and nextOrder returns true. Because of the
            // short-circuit, nextOrder counts only fixes that pass the first two checks.
            if (control.isPanelVisible() && AppSettings.isDateStampEnabled(context) && nextOrder()) {
                data.setLoadAddressOnly(true);
            } else return;
        }

        enqueueGpsData(data);
    }

    /**
     * 위치 갱신 하는 작업
     */
    public void requestGpsFix() {
        // Uses the last known location without waiting for a new one, and does nothing while the
        // capture setting is off.
        if (AppSettings.isCaptureEnabled(context)) {
            Location location = LocationUtils.getLastKnownLocation(context);

            if (location != null) {
                // A location that fails LocationValidator is dropped silently, leaving the icon
                // and text unchanged.
                if (!LocationValidator.isValidLocation(location)) return;

                // A zero timestamp is replaced with the current time before conversion to GpsData.
                if (location.getTime() == 0) location.setTime(System.currentTimeMillis());

                GpsData gpsData = LocationUtils.toGpsData(location);

                if (gpsData != null) onGpsUpdate(gpsData);
            }
        }
    }

    public void setGpsEnabledState(boolean enabled) {
        if (enabled) {
            // The waiting text is shown only if no fix is held yet; an existing fix keeps its
            // address on screen.
            if (lastGpsData == null)
                addressText.setText(AppUtils.getLocalizedString(context, 2131755486));
        } else {
            lastGpsData = null;
        }

        updateGpsState();
    }

    public void showRecordCount(int speed) {
        // Skipped while the panel is hidden, so the count shows the last visible value when the
        // panel comes back.
        if (control.isPanelVisible()) countText.setText(String.valueOf(speed));
    }

    /**
     * 주소text를 실시간으로 갱신 하는 작업
     */
    public void showAddress(GpsData data) {
        if (control.isPanelVisible()) {
            // The address is kept only while the date stamp setting is on; otherwise lastAddress
            // keeps its older value.
            if (data != null && data.getAddress() != null && AppSettings.isDateStampEnabled(context)) {
                lastAddress = data.getAddress();
            }

            // The coordinates are read from data here, so data must be non-null while no address
            // has been kept.
            if (TextUtils.isEmpty(lastAddress)) {
                String s1 = StorageConfig.sizeFormat.format(data.getLat());
                s1 = s1 + "," + StorageConfig.sizeFormat.format(data.getLon());

                addressText.setText(s1);
            } else {
                addressText.setText(lastAddress);
            }
        }
    }

    public abstract ImageView getPreviewView();

    public void updateGpsState() {
        // A fix is requested only when none is held. With one held, the address text is replaced
        // by a fixed string, and the next showAddress call overwrites it.
        if (AppSettings.isCaptureEnabled(context) && isGpsEnabled()) {
            if (lastGpsData == null) {
                requestGpsFix();
            } else {
                addressText.setText(AppUtils.getLocalizedString(context, 2131755486));
            }
        } else {
            updateStateIcon(2);
        }
    }

    /**
     * Icon case 1 is used above 2 satellites, and the animated case 3 at 2 or fewer. Without GPS
     * the dash icon is always shown.
     */
    public void setSatelliteCount(int satellites) {
        if (isGpsEnabled()) {
            if (satellites > 2) {
                updateStateIcon(1);
            } else {
                updateStateIcon(3);
            }
        } else {
            updateStateIcon(2);
        }
    }

    public abstract void showCameraControls();

    public abstract void onPhotoStart();

    public abstract void onPhotoStop();

    public abstract void updateRecordingTime(String time);

    /**
     * Shows the short status icon: 1 frame captured, 2 failed, 3 storage full.
     */
    public abstract void setRecordingState(int state);

    /**
     * 1 full-screen window behind the activity, 2 tiny hidden window, 3 floating window.
     */
    public abstract void onWindowModeChanged(int windowMode);

    public abstract void startEmergencyCall();

    public abstract void stopEmergencyCall();

    public abstract void toggleControls();

    /**
     * The window was laid out again for the activity.
     */
    public abstract void onResume();

    /**
     * The full-screen setting or the layout options changed.
     */
    public abstract void updateLayout();

    /**
     * Visibility of the photo-capture indicator.
     */
    public abstract void onRecordingVisibilityChanged(int visibility);

    public abstract void showControls();

    public abstract void hideControls();

    /**
     * Uses measured sizes, so before the first layout pass this is 0x0.
     */
    public Size getSize() {
        int width = previewOverlay.getMeasuredWidth();
        int height = previewOverlay.getMeasuredHeight();
        return new Size(width, height);
    }

    public void setStorageVisible(int visible) {
        if (notificationHelper != null) notificationHelper.setVisible(visible);
    }

    public abstract void attachRecorder(RecordingCameraView view);

    public int getRecordingTime() {
        return driveInfo.getRecordingTimeStr();
    }

    public boolean isCapturing() {
        // True for any viewState other than 1.
        return viewState != 1;
    }

    public void startPreviewTask() {
        // Nothing is loaded until the preview view has been laid out with a non-zero size.
        if (getPreviewView().getMeasuredWidth() == 0 || getPreviewView().getMeasuredHeight() == 0) {
            return;
        }

        if (viewState != 1) {
            return;
        }

        // A running or pending load is left alone and not doubled; only a finished or absent task
        // is replaced.
        if (photoTask == null || photoTask.getStatus() == AsyncTask.Status.FINISHED) {
            photoTask = new LatestPhotoLoadTask();
            photoTask.startTask();
        }
    }

    public void showPhotoList() {
        Intent intent;

        // The tap target follows what the thumbnail holds: a recorded movie opens the player by
        // start time and type, and a database photo opens the pager by start and save time.
        if (capturePreview.getMovieData() != null) {
            MovieData movieData = capturePreview.getMovieData();

            intent = new Intent(context, JJangPlayer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("startTime", movieData.getStarttime());
            intent.putExtra("movieType", movieData.getType());
        } else {
            if (capturePreview.getPhotoData() == null) {
                // For a thumbnail that came only from the media store, the URI is handed to a
                // viewer chosen by CameraConfig.useMediaStoreApi. The toast path casts the
                // context, so the context must then be the GlobalApplication.
                if (capturePreview.hasMedia() && (CameraConfig.useMediaStoreApi
                        ? !IntentHelper.openInViewer(context, capturePreview.getUri())
                        : !IntentHelper.openInCameraReview(context, capturePreview.getUri()))) {
                    ((GlobalApplication) context).showToast("The device is not able to execute this function.", 0);
                }

                return;
            }

            PhotoData photoData = capturePreview.getPhotoData();

            intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("startTime", photoData.getStartTime());
            intent.putExtra("saveTime", photoData.getSavetime());
        }

        // The movie and photo intents are sent as pending intents, which lets them start from a
        // service context.
        IntentHelper.sendIntentAsPending(context, intent);
    }

    public boolean isFloatingVisible() {
        return floatingView.getVisibility() == View.VISIBLE;
    }

    public boolean isRecordingViewShown() {
        if (recordingView == null) return false;
        // Only the first child of previewContainer is checked; the recorder view counts as shown
        // only if it sits at index 0.
        View view = previewContainer.getChildAt(0);
        return view != null && view instanceof RecordingCameraView;
    }

    public boolean isGpsEnabled() {
        boolean enabled = false;

        // Any RuntimeException from the location service, such as a missing provider, is
        // swallowed, and GPS is reported as off.
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (RuntimeException e) {
        }

        return enabled;
    }

    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

        PendingIntent sender = IntentHelper.getPendingIntent(context, intent, false);

        IntentHelper.sendPendingIntent(sender);
    }

    public void onSettingsClick(View view) {
        // On a first run the settings button offers to exit; otherwise it opens the settings
        // screen.
        if (isFirstRun) {
            showExitDialog();
        } else {
            control.openSettings();
        }
    }

    public void onBackClick(View view) {
        control.goBack();
    }

    public void showLocationDialog() {
        if (AppSettings.isCaptureEnabled(context) && !isGpsEnabled()) {
            showSettingsDialog();
        }
    }

    public abstract boolean canClose();

    /**
     * Writes one point at the start of a recording by copying the last fix with the given start
     * time and a play time of 0. It does nothing if no fix has been received yet.
     */
    public void saveStartTime(long delay) {
        if (lastGpsData != null) {
            // Cloned so the shared lastGpsData keeps its own start time.
            GpsData gpsData = lastGpsData.clone();
            gpsData.setStarttime(delay);
            gpsData.setPlaytime(0);
            enqueueGpsData(gpsData);
        }
    }

    public void setPendingThumbnailEnabled(boolean enabled) {
        if (enabled) {
            // Each true call posts another hideInfoTask 5000 ms later. A false call removes every
            // pending one.
            handler.postDelayed(hideInfoTask, 5000L);
        } else {
            handler.removeCallbacks(hideInfoTask);
        }
    }

    public void playShutterSound() {
        if (AppSettings.isShutterSoundEnabled(context)) {
            try {
                // A SecurityException from the sound pool is logged and the capture goes on
                // silently.
                soundPool.play(shutterSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            } catch (SecurityException e) {
                logger.errorException("shootSound error : ", e);
            }
        }
    }

    public void updatePreviewContainerSize() {
        ViewGroup.LayoutParams layoutParams;
        int size;

        // 전체화면이면 1px, 아니면 부모 크기에 맞춘다
        if (control.isFullscreen()) {
            layoutParams = previewContainer.getLayoutParams();
            size = 1;
        } else {
            layoutParams = previewContainer.getLayoutParams();
            size = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Both dimensions are set on the same LayoutParams object, so full screen shrinks the
        // container to 1x1 px and otherwise fills the parent.
        layoutParams.width = size;
        previewContainer.getLayoutParams().height = size;
        previewContainer.requestLayout();
    }

    public void initZoom(float zoomLevel) {
        this.zoomLevel = zoomLevel;

        float ratio = AppSettings.getZoomRatio(context);

        // The overlay drives zoom from here on through PreviewOverlayListener, which forwards each
        // value to the recorder view.
        previewOverlay.setupZoom(this.zoomLevel, ratio, new PreviewOverlayListener());
    }

    private void showCaptureDialog(String msg) {
        // A null message, i.e. storage is fine, only removes the bubble.
        if (msg == null) {
            hideCaptureDialog();
        } else if (!isCapturing()) {
            // While previewing, any open popup is hidden and one bubble is reused, created on
            // first need and re-texted later.
            control.getPopup().hideIfShowing();
            if (captureDialog == null) {
                captureDialog = MessageBubble.create(context, msg);
            } else {
                captureDialog.setMessage(msg);
            }
            captureDialog.show();
        } else if (captureDialog != null) {
            captureDialog.dismiss();
            showErrorDialog(msg);
        } else {
            showErrorDialog(msg);
        }
    }

    public boolean hideCaptureDialog() {
        // Returns true only if a bubble was dismissed. The field is nulled so the next message
        // builds a new bubble.
        if (captureDialog != null) {
            captureDialog.dismiss();
            captureDialog = null;
            return true;
        }

        return false;
    }

    // 1, 2: 정지 아이콘, 3: 애니메이션 아이콘
    private void updateStateIcon(int resId) {
        // The argument is a state code, not a resource id: 1 and 2 show a still icon in stateIcon,
        // and 3 swaps to the animated recordIcon.
        if (isGpsEnabled()) {
            switch (resId) {
                case 1:
                    stopStateAnimation();
                    stateIcon.setVisibility(View.VISIBLE);
                    recordIcon.setVisibility(View.GONE);
                    stateIcon.setImageResource(R.drawable.preview_gps_search);
                    break;

                case 2:
                    stopStateAnimation();
                    stateIcon.setVisibility(View.VISIBLE);
                    recordIcon.setVisibility(View.GONE);
                    stateIcon.setImageResource(R.drawable.dash);
                    break;

                case 3:
                    stateIcon.setVisibility(View.GONE);
                    recordIcon.setVisibility(View.VISIBLE);
                    startStateAnimation();
                    break;
            }
        } else {
            // With GPS off, every code gives the dash icon plus the not-activated text in the
            // address line.
            stopStateAnimation();
            stateIcon.setVisibility(View.VISIBLE);
            recordIcon.setVisibility(View.GONE);
            stateIcon.setImageResource(R.drawable.dash);
            addressText.setText(AppUtils.getLocalizedString(context, R.string.no_gps_not_activated));
        }
    }

    private void startStateAnimation() {
        // Acts only while recordIcon is visible, and its drawable must be an AnimationDrawable or
        // the cast throws ClassCastException.
        if (recordIcon.getVisibility() == View.VISIBLE) {
            final AnimationDrawable animation = (AnimationDrawable) recordIcon.getDrawable();
            if (!animation.isRunning()) {
                // Started through a post to the view's queue, so the animation begins on the UI
                // thread after pending layout work.
                recordIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        animation.start();
                    }
                });
            }
        }
    }

    private void stopStateAnimation() {
        // Same visibility and cast rules as startStateAnimation; the call is posted to the view's
        // queue.
        if (recordIcon.getVisibility() == View.VISIBLE) {
            final AnimationDrawable animation = (AnimationDrawable) recordIcon.getDrawable();
            if (!animation.isRunning()) {
                recordIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                    }
                });
            }
        }
    }

    protected Handler handler = new Handler(Looper.getMainLooper());

    protected boolean firstFrame = false;

    // 첫 호출과 10회 초과 호출마다 true
    public boolean nextOrder() {
        // Trace: call 1 sets firstFrame and returns true; calls 2 to 10 raise the counter to 10
        // and return false; call 11 makes it 11, resets it to 0 and returns true. After that every
        // 11th call returns true.
        orderCounter++;

        if (!firstFrame) {
            firstFrame = true;

            return true;
        }

        if (orderCounter > 10) {
            orderCounter = 0;

            return true;
        }

        return false;
    }

    // 대기 중인 영상 썸네일 로드
    private Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            // The pending request is copied and cleared under pendingLock, so a request made
            // meanwhile by showMovieThumbnail is not lost.
            if (pendingMovie != null) {
                MovieData data = null;

                synchronized (pendingLock) {
                    data = pendingMovie.clone();

                    pendingMovie = null;
                }

                if (data != null) {
                    // If a thumbnail task is still running, this copy is discarded and
                    // pendingMovie stays null.
                    if ((loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                        return;
                    }

                    if (loadTask != null) loadTask.cancelTask();

                    loadTask = new MovieThumbnailTask();

                    loadTask.startTaskWith(data);
                }
            }
        }
    };

    @Override
    public void onAddressLoaded(GpsData data) {
        // Runs for each geocoded point from the GpsRecorder.
        synchronized (gpsLock) {
            if (data != null) {
                // An empty address borrows the last known one, so the screen and recorder view
                // keep showing a place name.
                if (TextUtils.isEmpty(data.getAddress())) {
                    if (lastGpsData != null && !TextUtils.isEmpty(lastGpsData.getAddress())) {
                        data.setAddress(lastGpsData.getAddress());
                    }
                } else {
                    // Only results flagged for logging send the start_recording event. The same
                    // branch also clears the callback's reconnecting state.
                    if (data.isFirebaseLog()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("coordinate", new LatLng(data.getLat(), data.getLon()).toString());
                        bundle.putString("city", data.getCity());
                        bundle.putString("country", data.getCountry());

                        FirebaseAnalytics.getInstance(context).logEvent("start_recording", bundle);

                        callback.setReconnecting(false);
                    }
                }

                if (recordingView != null)
                    recordingView.setGpsData(data);

                // Replaces lastGpsData even when the address was borrowed, so the newest
                // coordinates are always kept.
                lastGpsData = data;
            }

            // Runs even for a null result, which redraws the last known address.
            if (lastGpsData != null && lastGpsData.getAddress() != null) {
                driveInfo.setLastAddress(lastGpsData.getAddress());
                showAddress(lastGpsData);
            }
        }
    }

    private void enqueueGpsData(GpsData data) {
        // The recorder view gets each queued point at once, before geocoding finishes.
        if (recordingView != null) recordingView.setGpsData(data);

        // Created on first use with this presenter passed in, and stopped in release.
        if (gpsLogger == null) {
            gpsLogger = new GpsRecorder(context, BasePreviewPresenter.class.getName(), this);
        }

        gpsLogger.enqueue(data);
    }

    private MediaStateReceiver mediaReceiver;

    private MovieData pendingMovie = null;

    private Object pendingLock = new Object();

    private int convertSpeed(float speed) {
        int orientation = AppSettings.getOrientationIndex(context);

        // Multiplies by 3.6: a speed of 10 gives Math.round(36.0) = 36. With index 0 it is scaled
        // by 0.6214 and truncated: 36 gives 22.37, shown as 22.
        int newSpeed = Math.round(speed * 3600 / 1000);

        if (orientation == 0)
            newSpeed = (int) (newSpeed * 0.6214f);

        return newSpeed;
    }

    public synchronized void showMemoryInfo(MemoryVo vo) {
        // A null or failed reading leaves the previous text unchanged.
        if (vo == null || vo.isExistError()) return;

        // The memory text is not updated while capturing.
        if(!isCapturing()) {
            if(isMetricUnit()) {
                showPhotoMemoryText(String.format("%sGB/%sGB", imperialFormat.format(vo.getAvailableMemory()), imperialFormat.format(vo.getTotalMemory())));
            } else {
                showPhotoMemoryText(String.format("%sGB/%sGB", metricFormat.format(vo.getAvailableMemory()), metricFormat.format(vo.getTotalMemory())));
            }
        }
    }

    private void refreshFreeSpace() {
        // Called from the media receiver after mount, eject or a finished scan, so warnings follow
        // the storage state.
        freeSpaceBytes = CameraStorage.getAvailableSpace();

        showStateMessage();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Overlay and grid lines are sized to the whole new preview area with origin 0,0.
        previewOverlay.setPreviewRect(new RectF(0, 0, width, height));
        gridLines.setDrawBounds(new RectF(0, 0, width, height));
    }

    public void release() {
        // Stops background GPS logging and the delayed thumbnail job first, then dismisses UI,
        // cancels tasks, unregisters the receiver and frees the sound pool.
        if (gpsLogger != null) {
            gpsLogger.stop();
        }

        handler.removeCallbacks(hideInfoTask);

        hideCaptureDialog();

        if (photoTask != null) photoTask.cancelTask();

        if (loadTask != null) loadTask.cancelTask();

        if (notificationHelper != null) notificationHelper.resumeAds();

        // Nulled after unregistering, so a second release does not unregister the same receiver
        // again.
        if (mediaReceiver != null) {
            context.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }

        if (nullTask != null) nullTask.cancelTask();

        // The sound pool is released here, so playShutterSound must not be called on this
        // presenter afterwards.
        if (soundPool != null) soundPool.release();

        if (mediaReceiver != null) {
            context.unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
    }

    private class EmptyTask extends BaseAsyncTask {

        @Override
        protected Result<Object> doInBackground(Object... args) {
            throw new AbstractMethodError();
        }

    }

    /**
     * Media broadcasts keep the free-space state current.
     */
    private class MediaStateReceiver extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Eject and a finished scan only refresh the space message. Unmount and scan-start are
            // registered but change nothing here.
            if (action.equals(Intent.ACTION_MEDIA_EJECT) ||
                    action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                refreshFreeSpace();
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                refreshFreeSpace();

                if (mediaMounted) startPreviewTask();
            }
        }
    }

    /**
     * Picks the thumbnail for the last capture off the UI thread. The newest recorded movie comes
     * first, then the newest photo from the database, then the newest item the media store query
     * returns.
     */
    private class LatestPhotoLoadTask extends BaseAsyncTask {
        @Override
        protected Result<Object> doInBackground(Object... params) {

            try {
                PreviewResult previewResult;

                String dateViewTime = RecordingUtils.getDateTimePattern(context);

                Uri uri = null;

                //카메라 녹화 영상의 썸네일 표시 작업
                List<MovieData> movies;
                movies = dbHelper.getRecentMovies(dateViewTime, 1);

                Bitmap sb = null;

                // The database is asked for one recent movie. Only when none is found is the
                // latest photo tried.
                if (movies == null || movies.size() == 0) {
                    PhotoData photoData;
                    photoData = dbHelper.getLatestPhoto(dateViewTime); // 카메라 녹화 영상 썸네일 없을 때 사진 썸네일이 표시

                    if (photoData != null) {
                        // Database rows hold plain file paths, so a file: URI is built for both
                        // the image loader and the thumbnail click.
                        String filename = "file://" + photoData.getFilename();

                        uri = Uri.parse(filename);
                        sb = imageLoader.loadImageSync(filename, null, ImageLoaderConfig.getThumbnailOptions(context));

                        // The capture preview's data is set here on the worker thread, before
                        // onPostExecute reads it to pick the capture state.
                        capturePreview.setPhotoData(photoData);
                    }
                } else {
                    MovieData movieData;
                    movieData = movies.get(0);

                    if (movieData != null) {
                        String filename = "file://" + movieData.getFilename();

                        uri = Uri.parse(filename);
                        sb = imageLoader.loadImageSync(filename, null, ImageLoaderConfig.getThumbnailOptions(context));

                        capturePreview.setMovieData(movieData);
                    }
                }

                // If neither database item yields a bitmap, the newest media store item is used,
                // and a video uses its own thumbnail getter.
                if (sb == null) {
                    ArrayList<MediaItem> photoInfoList = PhotoSaver.loadRecentItems(context, contentResolver,
                            1, true, 1);

                    if (photoInfoList != null && photoInfoList.size() > 0) {
                        lastPhotoInfo = photoInfoList.get(0);
                        sb = (lastPhotoInfo instanceof VideoItem) ?
                                ((VideoItem) lastPhotoInfo).getThumbnail() : lastPhotoInfo.getThumbnail();
                        uri = lastPhotoInfo.getUri();
                    }
                }

                // A null bitmap or URI is still returned; onPostExecute treats either as no
                // thumbnail.
                previewResult = new PreviewResult(sb, uri);

                return new Result<Object>(previewResult);
            } catch (Exception e) {
                logger.error("error");

                return new Result<Object>(e);
            }
        }

        @Override
        protected void onPostExecute(Result<Object> result) {
            super.onPostExecute(result);

            // An error result or a value that is null for any reason clears the thumbnail.
            if (result != null && result.getValue() != null) {
                final PreviewResult previewResult = (PreviewResult) result.getValue();

                // A bitmap with zero width or height also clears it, so the preview never shows an
                // empty image.
                if (previewResult == null || previewResult.getUri() == null || previewResult.getBitmap() == null
                        || previewResult.getBitmap().getWidth() <= 0 || previewResult.getBitmap().getHeight() <= 0) {

                    capturePreview.setThumbnail(null, null);
                } else {
                    capturePreview.setThumbnail(previewResult.getUri(), previewResult.getBitmap());

                    // The capture state follows the item source: movie data gives true, photo data
                    // gives false, and otherwise the media store item's type decides.
                    if (capturePreview.getMovieData() != null) {
                        updateCaptureState(true);
                    } else if (capturePreview.getPhotoData() != null) {
                        updateCaptureState(false);
                    } else {
                        if (lastPhotoInfo != null) {
                            if (lastPhotoInfo instanceof VideoItem) {
                                updateCaptureState(true);
                            } else {
                                updateCaptureState(false);
                            }
                        }
                    }
                }
            } else {
                capturePreview.setThumbnail(null, null);
            }
        }

        /**
         * Holds the bitmap and URI so both reach the UI thread in one result.
         */
        private class PreviewResult {
            private Uri uri;
            private Bitmap bitmap;

            public PreviewResult(Bitmap bitmap, Uri uri) {
                this.bitmap = bitmap;
                this.uri = uri;
            }

            public Bitmap getBitmap() {
                return bitmap;
            }

            public Uri getUri() {
                return uri;
            }
        }

    }

    private class PreviewOverlayListener implements PreviewOverlay.ZoomListener {
        @Override
        public void onZoomStart() {

        }

        @Override
        public void onZoomEnd() {

        }

        /**
         * Zoom Value 값 설정
         */
        @Override
        public void onZoom(float value) {
            // Truncated to int, so a zoom of 2.7 is set as 2.
            if (recordingView != null) recordingView.setZoom((int) value);
        }
    }

    /**
     * Builds the thumbnail and notification icon for a just-finished video off the UI thread, then
     * shows it or, while capturing, raises a notification.
     */
    private class MovieThumbnailTask extends BaseAsyncTask {
        @Override
        protected Result<Object> doInBackground(Object... params) {

            try {
                MovieData movieData = (MovieData) params[0];

                Bitmap thumbnail = null;

                if (movieData != null) {
                    // MICRO_KIND asks the platform for a small square frame of the video; it can
                    // be null if the file cannot be read.
                    thumbnail = ThumbnailUtils.createVideoThumbnail(movieData.getFilename(), MediaStore.Images.Thumbnails.MICRO_KIND);

                    if (thumbnail != null) {

                        // The large icon is centre-cropped to a square of the thumbnail icon
                        // dimension.
                        int size = context.getResources().getDimensionPixelSize(R.dimen.image_thumb_icon_size);

                        movieData.setLargeIcon(
                                ThumbnailUtils.extractThumbnail(
                                        thumbnail,
                                        size,
                                        size
                                )
                        );
                    }

                    // The movie is returned even with a null thumbnail; onPostExecute then shows
                    // nothing.
                    movieData.setBitmap(thumbnail);

                    return new Result<Object>(movieData);
                }

                // A null MovieData gives a result with a null value, which onPostExecute ignores.
                return new Result<Object>(null);
            } catch (Exception e) {
                logger.error("error");

                return new Result<Object>(e);
            }
        }


        @Override
        protected void onPostExecute(Result<Object> result) {
            super.onPostExecute(result);

            if (result.getValue() != null) {
                MovieData movieData = (MovieData) result.getValue();

                if (movieData != null) {
                    Bitmap thumbnail = movieData.getBitmap();

                    if (thumbnail != null) {
                        // Shows the thumbnail only while the preview is idle; otherwise a
                        // notification is raised.
                        if (viewState == 1) {
                            capturePreview.setMovieData(movieData);

                            if (movieData.getUri() != null) {
                                capturePreview.setThumbnail(movieData.getUri(), thumbnail);

                                capturePreview.startThumbnailAnimation();

                                // The MediaStore id comes from the URI's last segment, 0 if not
                                // numeric, and the movie's start time is passed in as well.
                                lastPhotoInfo = new VideoItem(contentResolver,
                                        ValueUtils.parseLong(movieData.getUri().getLastPathSegment(), 0L),
                                        movieData.getUri(), 0L, movieData.getStarttime(), movieData.getUri().getPath());
                            } else {
                                capturePreview.setBitmap(thumbnail);
                            }
                        } else {
                            pendingPlayback = true;

                            String finalMessage;

                            String str1;

                            //영상 타입 체크
                            if (movieData.getIsSave() == 1)
                                str1 = AppUtils.getLocalizedString(context, R.string.manual_recording_title);
                            else
                                str1 = RecordingUtils.getMovieTypeLabel(context, movieData.getType());

                            // The notification body joins type label, duration, file size, video
                            // size, rotation code and path with " | ". The long form adds " : "
                            // and the address when one is known.
                            String rotationCode = RecordingUtils.getRotationCode(movieData.getOrientation());
                            String message = String.format("%s | %s | %s | %s | %s | %s", str1, FileUtils2.formatDuration(movieData.getRecordingTime()),
                                    FileUtils2.formatFileSize(movieData.getFilesize()), movieData.getVideoSize(), rotationCode, movieData.getFilename());

                            if (!TextUtils.isEmpty(movieData.getAddress())) {
                                finalMessage = String.format("%s : %s", message, movieData.getAddress());
                            } else {
                                finalMessage = message;
                            }

                            Intent intent = new Intent(context, JJangPlayer.class);
                            intent.putExtra("startTime", movieData.getStarttime());
                            intent.putExtra("movieType", movieData.getType());

                            NotificationHelper helper = control.getNotificationHelper();
                            // The short message and the long one with the address are both passed.
                            // The large icon falls back to the raw thumbnail when no cropped one
                            // was made.
                            helper.showPictureNotification(
                                    context,
                                    AppUtils.getLocalizedString(context, R.string.notification_captured_video), message, movieData.getTitle(), finalMessage,
                                    (movieData.getLargeIcon() == null) ? thumbnail : movieData.getLargeIcon(),
                                    thumbnail,
                                    intent
                            );
                        }

                        // Runs in both branches, so the capture state is set to video whenever a
                        // thumbnail was made.
                        updateCaptureState(true);
                    }

                }
            }
        }
    }

    /**
     * What the presenters and their views (camera options, floating view, home screen) ask of the
     * recorder service. RecorderServiceBase implements it.
     */
    public interface PreviewControl {
        void requestCustomSavePath(String path);

        boolean isEmergencyMode();

        NotificationHelper getNotificationHelper();

        void snapshotOnly();

        /**
         * Gives the one popup that this presenter reuses for its settings, exit and error dialogs.
         */
        OverlayPopup getPopup();

        /**
         * Its value is stamped as the play time on each fix queued while recording.
         */
        int getPlayTime();

        void finishSession();

        void openSettings();

        void onCameraChanged();

        void closeWindow();

        void showCameraView();

        void cancel();

        void toggleRecording();

        /**
         * Gates the speed, address and non-recording GPS queueing, so hidden panels skip that
         * work.
         */
        boolean isPanelVisible();

        MemoryVo getMemoryInfo();

        boolean isRecording();

        void stopRecording();

        void takeSnapshot();

        void takePicture();

        void setVideoType(int value);

        void toggleWindowSize();

        void goBack();

        boolean isTakingPhotos();

        void stopTakingPhotos();

        /**
         * Called only when the storage cleanup from the error dialog fails.
         */
        void onCleanupDone();

        boolean isFullscreen();

        void onColorOptionChanged();

        void openMediaList(int type);

        boolean isBannerDisplayed();

        void displayBanner();
    }
}
