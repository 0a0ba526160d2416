/*
 * Abstract base for the recorder's on-screen window. It holds the shared state: the context, DB
 * helper, drive info, the last GPS fix, the thumbnail controller and the widgets that subclasses
 * assign. It implements the behaviour common to every window variant and leaves layout-specific
 * parts abstract. The constructor registers a media broadcast receiver and loads a shutter sound,
 * and onDestroy releases both. Location fixes go through updateLocation to the speed display, the
 * title text and savedGpsData, then on to a lazily created LocationDispatcher. Thumbnails come
 * from background tasks that read the DB or MediaStore; while the window is in background mode
 * (any mode but 1), they are deferred or become notifications.
 */
package com.zalravo.blackbox.recode.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.PreviewFrameLayout;
import com.zalravo.blackbox.camera.Storage;
import com.zalravo.blackbox.camera.ThumbnailController;
import com.zalravo.blackbox.camera.Util;
import com.zalravo.blackbox.camera.common.ApiHelper;
import com.zalravo.blackbox.camera.gallery.BaseImage;
import com.zalravo.blackbox.camera.gallery.Image;
import com.zalravo.blackbox.camera.gallery.ImageManager;
import com.zalravo.blackbox.camera.gallery.VideoObject;
import com.zalravo.blackbox.camera.ui.DialogWindow;
import com.zalravo.blackbox.camera.ui.GridLines;
import com.zalravo.blackbox.camera.ui.OnScreenHint;
import com.zalravo.blackbox.camera.ui.PreviewOverlay;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.Constants;
import com.zalravo.blackbox.common.IntentHandler;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWM;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.db.DBHelper;
import com.zalravo.blackbox.gallery.ImagePagerActivity;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.notification.NotificationCenter;
import com.zalravo.blackbox.player.JJangPlayer;
import com.zalravo.blackbox.preference.AutoBoyPreference;
import com.zalravo.blackbox.recode.DriveInfo;
import com.zalravo.blackbox.recode.JSurfaceView;
import com.zalravo.blackbox.recode.LocationDispatcher;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.task.FileChecker;
import com.zalravo.blackbox.task.LoadAddressTask;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.util.GpsUtil;
import com.zalravo.blackbox.util.LocationUtils;
import com.zalravo.blackbox.util.TransformationUtils;
import com.zalravo.blackbox.vo.GpsData;
import com.zalravo.blackbox.vo.MemoryVo;
import com.zalravo.blackbox.vo.MovieData;
import com.zalravo.blackbox.vo.PhotoData;
import com.zalravo.blackbox.vo.Size;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared methods read the protected view fields (mTitleText, mSpeedView, mGpsOff, mGpsAntena,
 * mPreviewOverlay, mGridLines, mFloatingView and others) without null checks. A subclass must
 * assign them before calling initScreen, onSizeChanged or the GPS display methods.
 */
public abstract class MainWindow implements PreviewFrameLayout.OnSizeChangedListener,
        LoadAddressTask.LoadAddressCallback, WindowManagerImpl {

    private final YWMLog logger = new YWMLog(MainWindow.class);

    /**
     * Host callbacks used for dialogs, recording state and timing, memory info and notifications;
     * it is dereferenced without null checks throughout.
     */
    protected MainWindowCallbackListener mainWindowCallbackListener;

    protected Context context;
    protected ContentResolver mContentResolver;
    /**
     * rootView's child at index 0 is treated as the surface-view slot by isInitlized and
     * removeSurfaceView.
     */
    protected FrameLayout parentView, rootView;
    protected DriveInfo mDriveInfo;
    protected RecorderPreview.PreviewActionListener previewActionListener;
    protected DBHelper dbHelper;
    protected ThumbnailController mThumbController;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The last media item shown on the thumbnail button. It is set by setLastPictureThumb, by the
     * MediaStore fallback in LastThumbLoader and by VideoThumbLoader in foreground mode.
     */
    protected BaseImage selectThumbObject;
    /**
     * Set to null once unregistered, so a later unregister check in onDestroy is skipped rather
     * than unregistering twice.
     */
    private MyBroadcastReceiver mReceiver;

    protected VideoThumbLoader mVideoThumbLoader;
    protected LastThumbLoader mLastThumbLoader;
    protected AutoboyDataLoader mAutoboyDataLoader = null;

    protected OnScreenHint mStorageHint;
    /**
     * Created with at most one simultaneous stream; shutterSound holds the sample id returned by
     * load.
     */
    protected SoundPool soundPool;
    protected int shutterSound;
    /**
     * While true, toggleRecording opens the emergency-stop confirmation instead of toggling
     * recording directly.
     */
    protected boolean isEmergencyMode = false;

    protected JSurfaceView mSurfaceView;


    protected AdvView mAdvView;
    protected FloatingView mFloatingView;
    protected LocationDispatcher locationDispatcher;
    protected Object applyGpsDataMutex = new Object();
    /**
     * Last known GPS fix. New fixes without an address inherit its address, a null value means no
     * fix yet, and setGpsStatus(false) clears it.
     */
    protected GpsData savedGpsData;
    protected HelpView mHelpView;
    protected MemoryVo mMemoryVo;

    /**
     * Icon states for setGpsIcon: ON shows the static "on" antenna, OFF the disabled antenna, and
     * REQUEST the animated antenna while a fix is being sought.
     */
    protected final int GPS_STATUS_ON = 1, GPS_STATUS_OFF = 2, GPS_STATUS_REQUEST = 3;

    /**
     * The receiver registered here stays registered until onDestroy, so every instance must be
     * destroyed to release it.
     */
    public MainWindow(Context context, FrameLayout parentView,
                      MainWindowCallbackListener mainWindowCallbackListener,
                      RecorderPreview.PreviewActionListener previewActionListener) {
        this.context = context;
        this.parentView = parentView;
        this.previewActionListener = previewActionListener;
        this.mainWindowCallbackListener = mainWindowCallbackListener;

        this.dbHelper = new DBHelper(context);
        mContentResolver = context.getContentResolver();
        mDriveInfo = new DriveInfo(context);
        // SoundPool loading is asynchronous, so shootSound called before the sample finishes
        // loading plays nothing.
        this.soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        this.shutterSound = this.soundPool.load(context, R.raw.camera_click, 0);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media mount and scanner broadcasts carry a file: data URI. An IntentFilter without a
        // data scheme only matches intents that have no data, so without this line none of these
        // actions would be delivered.
        intentFilter.addDataScheme("file");
        mReceiver = new MyBroadcastReceiver();
        context.registerReceiver(this.mReceiver, intentFilter);
    }

    /**
     * Removes the first child of rootView only when isInitlized confirms it is a JSurfaceView, so
     * other layouts in that slot are left alone.
     */
    public void removeSurfaceView() {
        if (isInitlized()) {
            rootView.removeViewAt(0);
        }
    }

    /**
     * True only when a surface view has been set and is currently the first child of rootView. It
     * requires rootView to be non-null whenever mSurfaceView is set.
     */
    public boolean isInitlized() {
        if (mSurfaceView == null) return false;
        View view = rootView.getChildAt(0);
        if (view == null) return false;
        return (view instanceof JSurfaceView);
    }

    @Override
    public void onDestroy() {

        if (this.locationDispatcher != null) {
            this.locationDispatcher.destroy();
        }
        // Without this, a runnable posted by setScreenLock(true) could start a VideoThumbLoader
        // after the window is destroyed.
        handler.removeCallbacks(createThumbnailRunnable);
        this.hideStorageHint();
        if (this.mLastThumbLoader != null) {
            this.mLastThumbLoader.stop();
        }
        if (mVideoThumbLoader != null) {
            mVideoThumbLoader.stop();
        }
        if (mAdvView != null) {
            mAdvView.clearAdView();
        }
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mAutoboyDataLoader != null) {
            mAutoboyDataLoader.stop();
        }
        if (soundPool != null) {
            soundPool.release();
        }
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    protected ImageView mFocusRectangle;
    protected float mZoomMax;

    /**
     * Restores the saved zoom level from preferences and hands the overlay a listener that
     * forwards zoom changes to the surface view.
     */
    public void initializeZoom(float zoomMax) {
        this.mZoomMax = zoomMax;
        float value = RecordPreferences.getZoomValue(context);
        mPreviewOverlay.setupZoom(mZoomMax, value, new ZoomChangeListener());

    }

    @Override
    public void onSizeChanged(int width, int height) {
        mPreviewOverlay.onPreviewAreaChanged(new RectF(0, 0,
                width, height));
        mGridLines.onPreviewAreaChanged(new RectF(0, 0,
                width, height));
    }

    /**
     * The flag is ignored; the drive record is reset every time.
     */
    public void onStopLiveOnly(boolean isStarted) {
        mDriveInfo.resetRecord();
    }

    /**
     * Emergency recordings can only be stopped through the confirmation dialog; otherwise the host
     * toggles normal recording.
     */
    public void toggleRecording(View v) {
        if (isEmergencyMode) {
            showEmergencyStopDialog();
        } else {
            mainWindowCallbackListener.toggleRecording();
        }
    }

    public void toggleSnapshot(View v) {
        mainWindowCallbackListener.toggleSnapshot();
    }

    public void shootSound() {
        // Plays at full left and right volume, priority 0, no loop (0) and normal rate (1.0).
        this.soundPool.play(this.shutterSound, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    /**
     * format1 keeps up to two decimals (31.456 becomes "31.46") and format2 one (31.456 becomes
     * "31.5"). Trailing zeros are dropped, so 58.2 stays "58.2".
     */
    protected DecimalFormat format1 = new DecimalFormat("###.##");
    protected DecimalFormat format2 = new DecimalFormat("###.#");

    /**
     * Floating view initialization gets the inverse of the host's paid background-recording flag.
     * The GPS display, grid lines, speed unit and memory text are then refreshed from current
     * preferences and host state.
     */
    public void initScreen() {
        mFloatingView.setInitialize(!mainWindowCallbackListener.isPaidBackgroundRecording());
        setGpsScreen();
        if (YWM.isNaver()) {
            checkGpsSetting();
        }
        setGridLineView();
        resetSpeedUnit();
        refreshMemoryStatus(mainWindowCallbackListener.getMemoryStatusInfo());
    }

    /**
     * Checks only the GPS provider. Any RuntimeException, including a null manager or a security
     * exception, yields false.
     */
    public boolean isAvailableLocationService() {
        boolean isAvailable = false;
        try {
            android.location.LocationManager manager = (android.location.LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            isAvailable = manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        } catch (RuntimeException ex) {
        }
        return isAvailable;
    }

    /**
     * The dispatcher is created on first use with this window passed in, and it is reused for
     * every later fix.
     */
    private void putGpsData(GpsData gpsData) {
        if (locationDispatcher == null) {
            locationDispatcher = new LocationDispatcher(context, MainWindow.class.getName(), this);
        }
        locationDispatcher.put(gpsData);
    }

    @Override
    public void setGpsData(GpsData gpsData) {
        synchronized (applyGpsDataMutex) {
            if (gpsData != null) {
                if (TextUtils.isEmpty(gpsData.getAddress())) {
                    if (savedGpsData != null && !TextUtils.isEmpty(savedGpsData.getAddress())) {
                        gpsData.setAddress(savedGpsData.getAddress());
                    }
                } else {
                    if (gpsData.isFirebaseLog()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("coordinate", new LatLng(gpsData.getLat(), gpsData.getLon()).toString());
                        bundle.putString("city", gpsData.getCity());
                        bundle.putString("country", gpsData.getCountry());
                        FirebaseAnalytics.getInstance(context)
                                .logEvent("start_recording", bundle);
                        previewActionListener.setFirebaseLogStarted(false);
                    }
                }
                savedGpsData = gpsData;
            }
            // Propagates the current address to the drive info, the surface-view overlay and the
            // title, even when the incoming fix was null.
            if (savedGpsData != null && savedGpsData.getAddress() != null) {
                mDriveInfo.setLastAddress(savedGpsData.getAddress());
                if (mSurfaceView != null) {
                    mSurfaceView.setAddress(savedGpsData.getAddress());
                }
                setAddressText(savedGpsData);
            }
        }
    }

    /**
     * In background mode the decode is skipped and isDataChanged records that the thumbnail is
     * stale. Otherwise the JPEG is decoded at 1/8 scale (a 4000x3000 image becomes 500x375),
     * rotated, and shown as the latest photo.
     */
    public void setLastPictureThumb(final PhotoData photoData, byte[] jpegData, int orientation, final Uri uri, final long dateTaken) {
        if (currentWindowMode != 1) {
            isDataChanged = true;
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        Bitmap bitmap = Util.rotate(BitmapFactory.decodeByteArray(jpegData, 0,
                jpegData.length, options), orientation);
        mThumbController.setData(uri, bitmap);
        mThumbController.setLastPhotoData(photoData);
        // The media id is taken from the URI's last path segment, passing 0L as the default to
        // UaTools.getValue.
        selectThumbObject = new Image(mContentResolver, UaTools.getValue(uri.getLastPathSegment(), 0L), uri, 0, dateTaken, orientation, uri.getPath());
        onItemChanged(false);
    }

    public void updateThumbnailButton() {
        // Before layout the button measures 0x0; loading a thumbnail then would have no target
        // size, so the call returns early.
        if (getThumbnailButton().getMeasuredWidth() == 0 || getThumbnailButton().getMeasuredHeight() == 0)
            return;
        if (currentWindowMode != 1) {
            return;
        }
        // A new loader starts only when none exists or the previous one has FINISHED. A PENDING or
        // RUNNING loader is left to complete instead of being duplicated.
        if (mLastThumbLoader != null) {
            if (mLastThumbLoader.getStatus() == AsyncTask.Status.FINISHED) {
                mLastThumbLoader = new LastThumbLoader();
                mLastThumbLoader.execute();
            }
        } else {
            mLastThumbLoader = new LastThumbLoader();
            mLastThumbLoader.execute();
        }
    }

    /**
     * Holds the most recent video whose thumbnail was deferred; each deferral overwrites it, so
     * only the latest is kept. Access is guarded by mutext.
     */
    private MovieData savedMovieData = null;
    private Object mutext = new Object();
    private Handler handler = new Handler();

    /**
     * With the screen on and no loader running, any old loader is stopped and a new one starts for
     * this video. If a loader is running, or the screen is off, a clone is stored in
     * savedMovieData for createThumbnailRunnable to pick up.
     */
    public synchronized void onVideoFileAdded(final MovieData movieData) {
        if (AndroidUtil.isScreenOn(context)) {
            if (mVideoThumbLoader != null && mVideoThumbLoader.getStatus() == AsyncTask.Status.RUNNING) {
                synchronized (mutext) {
                    savedMovieData = movieData.clone();
                }
                return;
            }
            if (mVideoThumbLoader != null) {
                mVideoThumbLoader.stop();
            }
            mVideoThumbLoader = new VideoThumbLoader();
            mVideoThumbLoader.execute(movieData);
        } else {
            synchronized (mutext) {
                savedMovieData = movieData.clone();
            }
        }
    }

    public void setScreenLock(boolean isLock) {
        if (isLock) {
            // The deferred thumbnail is built 5 s (5 * 1000 ms) after the lock; unlocking before
            // then cancels it.
            handler.postDelayed(createThumbnailRunnable, 5 * 1000);
        } else {
            handler.removeCallbacks(createThumbnailRunnable);
        }
    }

    private Runnable createThumbnailRunnable = new Runnable() {
        @Override
        public void run() {
            // The null check is repeated under the lock by cloning and clearing together, so the
            // same saved video is never handed to two loaders.
            if (savedMovieData != null) {
                MovieData movieData = null;
                synchronized (mutext) {
                    movieData = savedMovieData.clone();
                    savedMovieData = null;
                }
                if (movieData != null) {
                    // If a loader is still running, this run returns without starting another.
                    if (mVideoThumbLoader != null && mVideoThumbLoader.getStatus() == AsyncTask.Status.RUNNING) {
                        return;
                    }
                    if (mVideoThumbLoader != null) {
                        mVideoThumbLoader.stop();
                    }
                    mVideoThumbLoader = new VideoThumbLoader();
                    mVideoThumbLoader.execute(movieData);
                }
            }
        }
    };


    /**
     * Result of Storage.getAvailableSpace. The negative values -1, -2 and -3 are sentinels mapped
     * to the no-storage, preparing-SD and access-failure messages in showStorageHint.
     */
    protected long mStorageSpace;

    private void updateAndShowStorageHint() {
        mStorageSpace = Storage.getAvailableSpace();
        showStorageHint();
    }

    /**
     * Maps mStorageSpace to a message: the three sentinels each get their own string, and any
     * other value below 50000000 gets the low-space warning. For example -2 yields preparing_sd,
     * while 60000000 yields null, which hides the hint.
     */
    public void showStorageHint() {
        String errorMessage = null;
        if (mStorageSpace == -1L) {
            errorMessage = AndroidUtil.getString(context, R.string.no_storage);
        } else if (mStorageSpace == -2L) {
            errorMessage = AndroidUtil.getString(context, R.string.preparing_sd);
        } else if (mStorageSpace == -3L) {
            errorMessage = AndroidUtil.getString(context, R.string.access_sd_fail);
        } else if (mStorageSpace < 50000000L) {
            errorMessage = AndroidUtil.getString(context, R.string.spaceIsLow_content);

        }
        showStorageHint(errorMessage);
    }

    /**
     * In foreground mode, any open dialog is dismissed first so the hint is visible; the existing
     * hint is reused with new text. In background mode the hint is cancelled and a clean-storage
     * dialog is offered instead.
     */
    private void showStorageHint(String errorMessage) {
        if (errorMessage != null) {
            if (!isBackgroundMode()) {
                mainWindowCallbackListener.getDialogWindow().dismissDialog();
                if (mStorageHint == null) {
                    mStorageHint = OnScreenHint.makeText(context, errorMessage);
                } else {
                    mStorageHint.setText(errorMessage);
                }
                mStorageHint.show();
            } else {
                if (mStorageHint != null) {
                    mStorageHint.cancel();
                }
                showCleanStorageDialog(errorMessage);
            }
        } else {
            this.hideStorageHint();
        }
    }

    /**
     * Returns whether a hint existed; clearing the reference makes the next showStorageHint create
     * a fresh one.
     */
    public boolean hideStorageHint() {
        if (mStorageHint != null) {
            mStorageHint.cancel();
            mStorageHint = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike setFloatingViewVisibility, this requires mFloatingView to be non-null.
     */
    public boolean isFloatingMode() {
        return mFloatingView.getVisibility() == View.VISIBLE;
    }

    public FloatingView getFloatingView() {
        return mFloatingView;
    }

    /**
     * Precedence: the last recorded movie opens the player, else the last photo opens the pager.
     * Otherwise a valid thumbnail URI is handed to the gallery or thumbnail viewer. Only the
     * player intent adds FLAG_ACTIVITY_NEW_TASK here.
     */
    public void viewLastImage() {
        if (mThumbController.getLastMovieData() != null) {
            MovieData movieData = mThumbController.getLastMovieData();
            Intent intent = new Intent(context, JJangPlayer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("startTime", movieData.getStarttime());
            intent.putExtra("movieType", movieData.getType());
            IntentHandler.startPendingIntent(context, intent);
        } else if (mThumbController.getLastPhotoData() != null) {
            PhotoData photoData = mThumbController.getLastPhotoData();
            Intent intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("startTime", photoData.getStartTime());
            intent.putExtra("saveTime", photoData.getSavetime());
            IntentHandler.startPendingIntent(context, intent);
        } else {
            if (mThumbController.isUriValid()) {
                if (ApiHelper.HAS_APP_GALLERY) {
                    if (!IntentHandler.viewLastImage(context, mThumbController.getUri())) {
                        ((GlobalApplication) context).showToast("The device is not able to execute this function.", Toast.LENGTH_SHORT);
                    }
                } else {
                    if (!IntentHandler.viewThumbnail(context, mThumbController.getUri())) {
                        ((GlobalApplication) context).showToast("The device is not able to execute this function.", Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    public void setAdvVisibility(int visibility) {
        if (mAdvView != null) {
            mAdvView.setVisible(visibility);
        }
    }

    public void showEmergencyStopDialog() {
        mainWindowCallbackListener.getDialogWindow().showAlertDialog(
                AndroidUtil.getString(context, R.string.emergency_record_stop_title),
                AndroidUtil.getString(context, R.string.emergency_record_stop_description),
                AndroidUtil.getString(context, R.string.stop),
                new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked at click time because emergency mode may have ended while the
                        // dialog was open.
                        if (isEmergencyMode) {
                            mainWindowCallbackListener.forceStopEmergencyRecording();
                        }
                    }
                },
                AndroidUtil.getString(context, R.string.cancel), null
        );

    }

    public void showHelp(int type) {
        mHelpView.show(type);
    }

    public void setGridLineView() {
        // The grid is hidden unless the preference has been explicitly set to true.
        if (AutoBoyPreference.getBoolean(context, "PREF_IS_SHOW_GRIDLINE", false)) {
            this.mGridLines.setVisibility(View.VISIBLE);
        } else {
            this.mGridLines.setVisibility(View.GONE);
        }
    }


    public boolean isPortraitMode() {
        return RecordPreferences.isPortraitMode(context);
    }

    public boolean isBackgroundMode() {
        // Only mode 1 counts as foreground; every other mode value is background.
        return currentWindowMode != 1;
    }


    public void toggleTimeUnit() {
        int type = RecordPreferences.getSpeedType(context);
        // Flips between the two units: 0 becomes 1 and 1 becomes 0.
        type = (type + 1) % 2;
        RecordPreferences.setSpeedType(context, type);
        resetSpeedUnit();
    }


    public void resetSpeedUnit() {
        int speedType = RecordPreferences.getSpeedType(context);
        String[] unitArray = AndroidUtil.getStringArray(context, R.array.select_speedtype);
        // The stored speed type is used directly as an index into select_speedtype, so it must
        // stay within that array's length.
        mSpeedUnit.setText(unitArray[speedType]);
    }

    public void setMemoryStatus(String status) {
        this.memory_available_capacity.setText(status);
        this.memory_available_capacity.setVisibility(View.VISIBLE);
    }

    /**
     * Null or errored results are ignored and the previous value is kept. In background mode the
     * text is not touched, but mMemoryVo is still updated. Portrait uses one decimal and landscape
     * two: available 12.348 and total 58.2 show as "12.35GB/58.2GB" in landscape and
     * "12.3GB/58.2GB" in portrait.
     */
    public synchronized void refreshMemoryStatus(MemoryVo memoryVo) {
        if (memoryVo == null || memoryVo.isExistError()) {
            return;
        }
        if (!isBackgroundMode()) {
            String strTotal;
            String strAvailable;
            if (isPortraitMode()) {
                strTotal = format2.format(memoryVo.getTotalMemory());
                strAvailable = format2.format(memoryVo.getAvailableMemory());
            } else {
                strTotal = format1.format(memoryVo.getTotalMemory());
                strAvailable = format1.format(memoryVo.getAvailableMemory());
            }
            setMemoryStatus(String.format("%sGB/%sGB", strAvailable, strTotal));
        }
        mMemoryVo = memoryVo;
    }

    /**
     * Warns only when the user wants GPS but the GPS provider is switched off.
     */
    public void checkGpsSetting() {
        if (RecordPreferences.isUseGps(context)) {
            if (!isAvailableLocationService()) {
                alertGpsNotice();
            }
        }
    }

    /**
     * The positive button opens the location settings, and the negative button just dismisses the
     * dialog.
     */
    public void alertGpsNotice() {
        final DialogWindow dialogWindow = mainWindowCallbackListener.getDialogWindow();
        dialogWindow.showAlertDialog(
                AndroidUtil.getString(context, R.string.use_gps_info_title),
                AndroidUtil.getString(context, R.string.use_gps_info_message),
                AndroidUtil.getString(context, R.string.do_setting),
                new Runnable() {
                    @Override
                    public void run() {
                        goGpsSettings();
                    }
                }, AndroidUtil.getString(context, R.string.do_Ignore),
                new Runnable() {
                    @Override
                    public void run() {
                        dialogWindow.dismissDialog();
                    }
                });
    }

    public void goGpsSettings() {
        Intent intent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        IntentHandler.sendPendingIntent(IntentHandler.getPendingIntent(context, intent,
                false));
    }

    /**
     * With GPS on and no fix yet, the title shows the searching message. Turning GPS off drops the
     * saved fix, so the next fix starts without an inherited address.
     */
    public void setGpsStatus(boolean status) {
        if (status) {
            if (savedGpsData == null) {
                this.mTitleText.setText(AndroidUtil.getString(context, R.string.searching_gps));
            }
        } else {
            savedGpsData = null;
        }
        setGpsScreen();
    }

    /**
     * Seeds the display from the last known location when GPS is enabled. Invalid locations are
     * skipped, and a zero timestamp is replaced with the current time before conversion.
     */
    public void initAdress() {
        if (RecordPreferences.isUseGps(context)) {
            Location location = GpsUtil.getLastKnownLocation(context);
            if (location != null) {
                if (!LocationUtils.isValidLocation(location)) {
                    return;
                }
                if (location.getTime() == 0) {
                    location.setTime(System.currentTimeMillis());
                }
                GpsData gpsData = GpsUtil.location2GpsData(location);
                if (gpsData != null) {
                    updateLocation(gpsData);
                }
            }
        }
    }

    /**
     * Only updates while the window is shown. lastedAddress changes only when address display is
     * enabled and the fix has an address; once set, it keeps being shown for later fixes without
     * one. With no address the title shows "lat,lon" formatted by Constants.gpsFormat.
     */
    public void setAddressText(GpsData gpsData) {
        if (mainWindowCallbackListener.isWindowShown()) {
            if (gpsData != null && gpsData.getAddress() != null) {
                if (RecordPreferences.isUseAddress(context)) {
                    lastedAddress = gpsData.getAddress();
                }
            }
            if (TextUtils.isEmpty(lastedAddress)) {
                StringBuilder sb = new StringBuilder();
                sb.append(Constants.gpsFormat.format(gpsData.getLat()));
                sb.append(",");
                sb.append(Constants.gpsFormat.format(gpsData.getLon()));
                mTitleText.setText(sb.toString());
            } else {
                mTitleText.setText(lastedAddress);
            }
        }
    }

    protected String lastedAddress = "";

    /**
     * Converts metres per second to km/h, rounded. Speed type 0 then converts to mph, truncating:
     * 20 m/s becomes 72 km/h, then 72 * 0.6214 = 44.74, shown as 44.
     */
    private int meter2KmSpeed(float meterSpeed) {
        int speedType = RecordPreferences.getSpeedType(context);
        int kmSpeed = Math.round(meterSpeed * 3600 / 1000);
        if (speedType == 0) {
            kmSpeed = (int) (kmSpeed * 0.6214f);
        }
        return kmSpeed;
    }

    public void displaySpeed(int displaySpeed) {
        if (mainWindowCallbackListener.isWindowShown()) {
            mSpeedView.setText(String.valueOf(displaySpeed));
        }
    }

    /**
     * Call counter used by isOrderedLoc2Addr to throttle address lookups; it resets to 0 each time
     * a lookup is allowed.
     */
    protected int WHAT_TIMES_UPDATE_ADDRESS;

    /**
     * Updates the speed and title, then keeps savedGpsData. The first fix is stored, and later
     * fixes only inherit its address. While recording, every fix is stamped with the record key
     * and elapsed time and queued, with the throttle deciding whether it also requests an address.
     * When not recording, a fix is queued for an address lookup only if the window is shown,
     * addresses are enabled and the throttle allows it.
     */
    public synchronized void updateLocation(GpsData gpsData) {
        displaySpeed(meter2KmSpeed(gpsData.getSpeed()));
        setAddressText(gpsData);
        if (savedGpsData == null) {
            savedGpsData = gpsData;
        } else {
            if (TextUtils.isEmpty(gpsData.getAddress())) {
                gpsData.setAddress(savedGpsData.getAddress());
            }
        }
        Location location = gpsData.getLocation();

        if (mSurfaceView != null && mSurfaceView.isRecording()) {
            gpsData.setStarttime(mSurfaceView.getRecordKey());
            gpsData.setPlaytime(mainWindowCallbackListener.getCurrentRecordingTime());
            mDriveInfo.setLastLocation(location);
            gpsData.setLoadAddressOnly(false);
            gpsData.setMyOrder(isOrderedLoc2Addr());
            putGpsData(gpsData);
        } else if (mainWindowCallbackListener.isWindowShown() && RecordPreferences.isUseAddress(context) && isOrderedLoc2Addr()) {
            gpsData.setLoadAddressOnly(true);
            putGpsData(gpsData);
        }
    }

    protected final int UPDATE_MAX_INTERVAL = 10;

    // True on the first call, then once the call count exceeds UPDATE_MAX_INTERVAL.
    public boolean isOrderedLoc2Addr() {
        // The counter also advances on the first call. Trace: call 1 returns true with the counter
        // at 1, calls 2 to 10 return false, and call 11 pushes the counter to 11, returns true and
        // resets it. After that every 11th call returns true.
        WHAT_TIMES_UPDATE_ADDRESS++;
        if (isInitializeAddress == false) {
            isInitializeAddress = true;
            return true;
        } else {
            if (WHAT_TIMES_UPDATE_ADDRESS > UPDATE_MAX_INTERVAL) {
                WHAT_TIMES_UPDATE_ADDRESS = 0;
                return true;
            } else {
                return false;
            }
        }
    }

    protected boolean isInitializeAddress = false;

    /**
     * With GPS enabled and the provider on, a missing fix is seeded from the last known location;
     * with a saved fix the title shows the searching text. Either setting off shows the disabled
     * icon.
     */
    public void setGpsScreen() {
        if (RecordPreferences.isUseGps(context)) {
            if (isAvailableLocationService()) {
                if (savedGpsData == null) {
                    initAdress();
                } else {
                    mTitleText.setText(AndroidUtil.getString(context, R.string.searching_gps));
                }
            } else {
                setGpsIcon(GPS_STATUS_OFF);
            }
        } else {
            setGpsIcon(GPS_STATUS_OFF);
        }
    }

    private void setGpsIcon(int status) {
        // When the provider is off, the requested status is ignored: the disabled icon and the
        // no-GPS-setting text are shown instead.
        if (isAvailableLocationService()) {
            switch (status) {
                case GPS_STATUS_OFF:
                    // The animation is stopped before the antenna view is hidden, because
                    // stopAntenaAnimation does nothing once the view is not visible.
                    stopAntenaAnimation();
                    mGpsOff.setVisibility(View.VISIBLE);
                    mGpsAntena.setVisibility(View.GONE);
                    mGpsOff.setImageResource(R.drawable.icon_antenna0);
                    break;
                case GPS_STATUS_ON:
                    stopAntenaAnimation();
                    mGpsOff.setVisibility(View.VISIBLE);
                    mGpsAntena.setVisibility(View.GONE);
                    mGpsOff.setImageResource(R.drawable.icon_antenna_on);
                    break;
                case GPS_STATUS_REQUEST:
                    mGpsOff.setVisibility(View.GONE);
                    mGpsAntena.setVisibility(View.VISIBLE);
                    startAntenaAnimation();
                    break;
            }
        } else {
            stopAntenaAnimation();
            mGpsOff.setVisibility(View.VISIBLE);
            mGpsAntena.setVisibility(View.GONE);
            mGpsOff.setImageResource(R.drawable.icon_antenna0);
            mTitleText.setText(AndroidUtil.getString(context, R.string.no_setting_gps));
        }
    }

    public GpsData getGpsData() {
        return savedGpsData;
    }

    public int getRecordingTime() {
        return mDriveInfo.getRecordingTimeStr();
    }

    /**
     * Requires the antenna drawable to be an AnimationDrawable. Start is posted to the view's
     * queue so it runs on the UI thread after the visibility change, and only if not already
     * running.
     */
    private void startAntenaAnimation() {
        if (mGpsAntena.getVisibility() == View.VISIBLE) {
            final AnimationDrawable animation = (AnimationDrawable) mGpsAntena
                    .getDrawable();
            if (!animation.isRunning()) {
                mGpsAntena.post(new Runnable() {
                    @Override
                    public void run() {
                        ((AnimationDrawable) animation).start();
                    }
                });
            }
        }
    }

    /**
     * Acts only while the antenna is visible and animating, so callers must stop it before hiding
     * the view.
     */
    private void stopAntenaAnimation() {
        if (mGpsAntena.getVisibility() == View.VISIBLE) {
            final AnimationDrawable animation = (AnimationDrawable) mGpsAntena
                    .getDrawable();
            if (animation.isRunning())
                mGpsAntena.post(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                    }
                });
        }
    }


    /**
     * The confirm button has no action. The clean-file button runs a FileChecker; on success the
     * host refreshes the memory status, and on either outcome a toast reports the result.
     */
    public void showCleanStorageDialog(String message) {
        mainWindowCallbackListener.getDialogWindow().showAlertDialog(
                AndroidUtil.getString(context, R.string.app_name),
                message,
                AndroidUtil.getString(context, R.string.confirm), null,
                AndroidUtil.getString(context, R.string.clean_file),
                new Runnable() {
                    @Override
                    public void run() {
                        (new FileChecker(context, new FileChecker.FileCheckerCallbackListener() {
                            @Override
                            public void onSuccess() {
                                Common.toastGlobal(context, AndroidUtil.getString(context, R.string.clean_file_success), Toast.LENGTH_SHORT);
                                mainWindowCallbackListener.startRefreshMemoryStatus();
                            }

                            @Override
                            public void onFail() {
                                Common.toastGlobal(context, AndroidUtil.getString(context, R.string.clean_file_fail), Toast.LENGTH_SHORT);
                            }
                        })).execute();
                    }
                }
        );
    }

    /**
     * Snapshot progress codes available to subclasses.
     */
    protected static final int SNAPSHOT_START = 1;
    protected static final int SNAPSHOT_DONE = 2;
    protected static final int SNAPSHOT_FAIL = 3;

    public Size getPreviewSize() {
        // Measured size of the overlay; this is 0x0 until the overlay has been laid out.
        int width = mPreviewOverlay.getMeasuredWidth();
        int height = mPreviewOverlay.getMeasuredHeight();
        return new Size(width, height);
    }

    public void setFloatingViewVisibility(int visibility) {
        if (mFloatingView != null) {
            mFloatingView.setVisibility(visibility);
        }
    }

    /**
     * Clones the saved fix so stamping it with the recording start and a playtime of 0 leaves
     * savedGpsData unchanged. Nothing is queued without a fix.
     */
    public void insertStartRecordingLocation(long starttime) {
        if (savedGpsData != null) {
            GpsData gpsData = savedGpsData.clone();
            gpsData.setStarttime(starttime);
            gpsData.setPlaytime(0);
            putGpsData(gpsData);
        }
    }

    /**
     * Stages above 2 show the fixed-on icon, and 2 or below show the searching animation; for
     * example 3 gives ON and 2 gives REQUEST. A disabled provider always shows OFF.
     */
    public void onGpsStageChanged(int stage) {
        if (isAvailableLocationService()) {
            if (stage > 2) {
                setGpsIcon(GPS_STATUS_ON);
            } else {
                setGpsIcon(GPS_STATUS_REQUEST);
            }
        } else {
            setGpsIcon(GPS_STATUS_OFF);
        }
    }

    /**
     * Eject, mount and scanner-finished each recompute free space and refresh the hint; mount also
     * reloads the thumbnail once the window is initialized. Other registered actions have no
     * branch and do nothing.
     */
    private class MyBroadcastReceiver extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                updateAndShowStorageHint();
            } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                updateAndShowStorageHint();
                if (isInitWindow) {
                    updateThumbnailButton();
                }
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                updateAndShowStorageHint();
            }
        }
    }

    /**
     * Forwards overlay zoom changes to the surface view; start and end events are ignored.
     */
    private class ZoomChangeListener implements PreviewOverlay.OnZoomChangedListener {

        @Override
        public void onZoomStart() {
        }

        @Override
        public void onZoomEnd() {

        }


        @Override
        public void onZoomValueChanged(float newZoom) {
            if (mSurfaceView != null) {
                // The float zoom is truncated to an int, so 2.7 is applied as 2.
                mSurfaceView.setZoom((int) newZoom);
            }
        }

        @Override
        public boolean isRecording() {
            // Reports recording only when a surface view exists and says it is recording.
            return mSurfaceView != null && mSurfaceView.isRecording();
        }

    }


    /**
     * Layout-specific hooks that each window variant implements; the shared code above calls
     * getThumbnailButton and onItemChanged.
     */
    public abstract void addSurfaceView(JSurfaceView view);

    public abstract View getContainer();

    public abstract ImageView getThumbnailButton();

    public abstract int getWindowMode();

    public abstract void hideControlBar();

    public abstract void hideOverlay();

    public abstract void hideTitleBar();

    public abstract void initialize();

    public abstract boolean isAvailableFinishFromService();

    public abstract void onFullScreenChanged();

    public abstract void onItemChanged(boolean isVideoObject);

    public abstract void onRecordingStarted();

    public abstract void onRecordingStoped();

    public abstract void onSavePathChanged(String savepath);

    public abstract void onStartPhotoCapture();

    public abstract void onStopPhotoCapture();

    public abstract void onTakePicture(int takeNumber);

    public abstract void onTouchDown();

    public abstract void onWindowShown();

    public abstract void setDisplay();

    public abstract void setRecordingTime(String time);

    public abstract void setVisiblePhotoStatusIcon(int visiblciity);

    public abstract void setWindowMode(int id);

    public abstract void showControlBar();

    public abstract void showOverlay();

    public abstract void showTitleBar();

    public abstract void startEmergencyMode();

    public abstract void stopEmergencyMode();

    public abstract void toggleOverlay();


    /**
     * View references assigned by subclasses and used directly by the shared display methods.
     */
    protected TextView recording_time, memory_available_capacity;
    protected TextView mTimerText;
    protected PreviewFrameLayout mPreviewFrameLayout;
    protected ImageView mGpsAntena, mGpsOff;
    protected GridLines mGridLines;
    protected PreviewOverlay mPreviewOverlay;
    protected CameraOptionsView mCameraOptionsView;
    protected TextView mTitleText, mSpeedUnit;
    protected TextView mSpeedView;

    /**
     * 1 is the foreground mode; background mode defers thumbnails and turns saved recordings into
     * notifications.
     */
    protected int currentWindowMode = 1;
    protected final int IMAGE_SAMPLE_SIZE = 8;
    /**
     * Set when a thumbnail update was skipped or shown as a notification because the window was in
     * background mode.
     */
    protected boolean isDataChanged = false;
    /**
     * Gates the thumbnail reload triggered by a media-mounted broadcast.
     */
    protected boolean isInitWindow = false;


    private class LastThumbLoader extends TokAsyncTask {

        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... params) {
            try {
                Uri tempUri = null;
                Bitmap tempBitmap = null;
                String compareDate = Common.getDateTypeStr(context);
                // The 1 limits the query to the most recent video.
                List<MovieData> datas = dbHelper.getLatedVideoData(compareDate, 1);
                if (datas == null || datas.size() == 0) {
                    PhotoData photoData = dbHelper.getLatedPhotoData(compareDate);
                    if (photoData != null) {
                        String imagePath = "content://" + photoData.get_path();
                        tempUri = Uri.parse("file://" + photoData.getFilename());
                        tempBitmap = imageLoader.loadImageSync(imagePath);
                        mThumbController.setLastPhotoData(photoData);
                    }
                } else {
                    MovieData data = datas.get(0);
                    if (data != null) {
                        String imagePath = "content://" + data.get_path();
                        tempUri = Uri.parse("file://" + data.getFilename());
                        tempBitmap = imageLoader.loadImageSync(imagePath);
                        mThumbController.setLastMovieData(data);
                    }
                }
                if (tempBitmap == null) {
                    // Fallback when the DB yields no bitmap: the first MediaStore thumbnail
                    // becomes selectThumbObject and supplies both the bitmap and the full-size
                    // URI.
                    ArrayList<BaseImage> itemList = ImageManager.loadThumbnailList(context, mContentResolver,
                            1, true, 1);
                    if (itemList != null && itemList.size() > 0) {
                        selectThumbObject = itemList.get(0);
                        if (selectThumbObject instanceof VideoObject) {
                            tempBitmap = ((VideoObject) selectThumbObject).miniThumbBitmap();
                        } else {
                            tempBitmap = selectThumbObject.miniThumbBitmap();
                        }
                        tempUri = selectThumbObject.fullSizeImageUri();
                    }
                }

                DataVo data = new DataVo(tempBitmap, tempUri);
                return new AsyncTaskResult<Object>(data);
            } catch (Exception e) {
                logger.e("error");
                return new AsyncTaskResult<Object>(e);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(AsyncTaskResult<Object> result) {
            super.onPostExecute(result);

            // The thumbnail is applied only with a URI and a bitmap of positive size; anything
            // else clears the controller. The movie or photo flag passed to onItemChanged follows
            // the controller's last data, or the MediaStore item's type.
            if (result != null && result.getResult() != null) {
                DataVo vo = (DataVo) result.getResult();
                if (vo != null && vo.getUri() != null && vo.getBitmap() != null && vo.getBitmap().getWidth() > 0 && vo.getBitmap().getHeight() > 0) {
                    mThumbController.setData(vo.getUri(), vo.getBitmap());
                    if (mThumbController.getLastMovieData() != null) {
                        onItemChanged(true);
                    } else if (mThumbController.getLastPhotoData() != null) {
                        onItemChanged(false);
                    } else if (selectThumbObject != null) {
                        if (selectThumbObject instanceof VideoObject) {
                            onItemChanged(true);
                        } else {
                            onItemChanged(false);
                        }
                    }
                } else {
                    mThumbController.setData(null, null);
                }
            } else {
                mThumbController.setData(null, null);
            }
        }

        /**
         * Carries the bitmap and URI together from doInBackground to onPostExecute.
         */
        private class DataVo {
            private Bitmap bitmap;
            private Uri uri;

            public DataVo(Bitmap bitmap, Uri uri) {
                this.bitmap = bitmap;
                this.uri = uri;
            }

            public Bitmap getBitmap() {
                return bitmap;
            }

            public void setBitmap(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            public Uri getUri() {
                return uri;
            }

            public void setUri(Uri uri) {
                this.uri = uri;
            }

        }
    }


    /**
     * Builds a micro thumbnail for a newly saved video, plus a square large icon center-cropped to
     * noti_inbox_size. The bitmap is stored on the movie data even when creation fails and yields
     * null.
     */
    private class VideoThumbLoader extends TokAsyncTask {
        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... params) {
            try {
                MovieData movieData = (MovieData) params[0];
                if (movieData != null) {
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(movieData.getFilename(), MediaStore.Images.Thumbnails.MICRO_KIND);
                    if (thumbnail != null) {
                        int borderSize = context.getResources().getDimensionPixelSize(R.dimen.noti_inbox_size);
                        movieData.setLargeIcon(TransformationUtils.centerCrop(null, thumbnail, borderSize, borderSize));
                    }
                    movieData.setBitmap(thumbnail);
                    return new AsyncTaskResult<>(movieData);
                }
                return new AsyncTaskResult<Object>((MovieData) null);
            } catch (Exception e) {
                logger.e("error");
                return new AsyncTaskResult<Object>(e);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(AsyncTaskResult<Object> result) {
            super.onPostExecute(result);

            // In foreground mode, the controller and selectThumbObject are updated; a movie
            // without a URI changes nothing there. In background mode, a notification is posted
            // with type, duration, size, resolution, orientation and file name joined by " | ".
            // The address is appended after " : " when present, and tapping opens the player.
            if (result.getResult() != null) {
                MovieData movieData = (MovieData) result.getResult();
                if (movieData != null) {
                    Bitmap thumbnail = movieData.getBitmap();
                    if (thumbnail != null) {
                        if (currentWindowMode == 1) {
                            if (movieData.getUri() != null) {
                                mThumbController.setData(movieData.getUri(), thumbnail);
                                mThumbController.setLastMovieData(movieData);
                                mThumbController.updateDisplayIfNeeded();
                                selectThumbObject = new VideoObject(mContentResolver, UaTools.getValue(movieData.getUri().getLastPathSegment(), 0L), movieData.getUri(),
                                        0, movieData.getStarttime(), movieData.getUri().getPath());
                            }
                        } else {
                            isDataChanged = true;
                            // Movies with isSave 1 are labelled as archived; any other value uses
                            // the type label from Common.getTypeStr.
                            String typeString = movieData.getIsSave() == 1 ? AndroidUtil.getString(context, R.string.archive_movie) : Common.getTypeStr(context, movieData.getType());
                            String orientationText = Common.getOrientationText(movieData.getOrientation());
                            String titleText = String.format("%s | %s | %s | %s | %s | %s",
                                    typeString, com.zalravo.blackbox.util.Util.calTimeStr(movieData.getRecordingTime()), com.zalravo.blackbox.util.Util.calFileSize(movieData.getFilesize()),
                                    movieData.getVideoSize(), orientationText, movieData.getFilename());
                            String contextMessage = titleText;
                            if (!TextUtils.isEmpty(movieData.getAddress())) {
                                contextMessage = String.format("%s : %s", titleText, movieData.getAddress());
                            }
                            Intent intent = new Intent(context, JJangPlayer.class);
                            intent.putExtra("startTime", movieData.getStarttime());
                            intent.putExtra("movieType", movieData.getType());
                            mainWindowCallbackListener.getNotificationCenter().showBitPictureStyle(
                                    context,
                                    AndroidUtil.getString(context, R.string.save_recording_movie_success),
                                    titleText,
                                    movieData.getTitle(),
                                    contextMessage,
                                    movieData.getLargeIcon() == null ? thumbnail : movieData.getLargeIcon(),
                                    thumbnail,
                                    intent);
                        }
                        // Runs in both modes whenever a thumbnail exists, so the subclass sees the
                        // change even when the display was not updated.
                        onItemChanged(true);
                    }
                }
            }
        }
    }


    /**
     * Resolves a gallery item to its DB record and opens it. Images and videos supply their id and
     * media type; other types, or ids of 0 or below, return null, which onPostExecute ignores.
     */
    private class AutoboyDataLoader extends TokAsyncTask {

        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... params) {
            try {
                BaseImage object = (BaseImage) params[0];
                long thumbId = 0;
                int mediaType = 0;
                if (object instanceof Image) {
                    Image image = (Image) object;
                    thumbId = image.getId();
                    mediaType = image.getMediaType();
                } else if (object instanceof VideoObject) {
                    VideoObject videoObject = (VideoObject) object;
                    thumbId = videoObject.getId();
                    mediaType = videoObject.getMediaType();
                }
                if (thumbId > 0) {
                    // media type 3: video, 1: image
                    if (mediaType == 3) {
                        MovieData data = dbHelper.getVideoDataById(thumbId);
                        return new AsyncTaskResult<Object>(data);
                    } else if (mediaType == 1) {
                        PhotoData data = dbHelper.getPhotoDataById(thumbId);
                        return new AsyncTaskResult<Object>(data);
                    }
                }
                return null;
            } catch (Exception e) {
                logger.e("error");
                return new AsyncTaskResult<Object>(e);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(AsyncTaskResult<Object> result) {
            super.onPostExecute(result);

            // A MovieData result opens the player with its start time and type, and a PhotoData
            // result opens the pager with its start and save times.
            if (result != null && result.getResult() != null) {
                Object object = result.getResult();
                if (object != null) {
                    if (object instanceof MovieData) {
                        MovieData movieData = (MovieData) object;
                        Intent intent = new Intent(context, JJangPlayer.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("startTime", movieData.getStarttime());
                        intent.putExtra("movieType", movieData.getType());
                        IntentHandler.startPendingIntent(context, intent);
                    } else if (object instanceof PhotoData) {
                        PhotoData photoData = (PhotoData) object;
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        intent.putExtra("startTime", photoData.getStartTime());
                        intent.putExtra("saveTime", photoData.getSavetime());
                        IntentHandler.startPendingIntent(context, intent);
                    }
                }
            }
        }
    }


    /**
     * Services the host supplies to the window: recording control, dialogs, notifications, memory
     * and battery info, and window-state queries.
     */
    public interface MainWindowCallbackListener {
        void changeScale();

        void destoryWindow();

        boolean isEmergencyMode();

        boolean isFloatingShown();

        int getCurrentRecordingTime();

        void restartEmergencyRecording();

        void forceStopEmergencyRecording();

        void reloadDisplay();

        boolean isPhotoRecording();

        void takePicture();

        boolean isActivityStop();

        boolean isAppForegroundStatus();

        void onThemeChanged();

        void onScreenOrientationChanged();

        void hideFloatingView();

        DialogWindow getDialogWindow();

        boolean isWindowShown();

        void startBackgroundRecording();

        void toggleRecording();

        void startRefreshMemoryStatus();

        NotificationCenter getNotificationCenter();

        void toggleSnapshot();

        void switchCamera();

        void launchRecorderActivity();

        MemoryVo getMemoryStatusInfo();

        Intent getLastBatteryLevel();

        boolean isPaidBackgroundRecording();

        boolean isVideoRecording();

        void stopVideoRecording();

        void saveRestartRecording();

        void setVideoType(int videoType);

        void showDirChooser(String videoTypuString);
    }
}
