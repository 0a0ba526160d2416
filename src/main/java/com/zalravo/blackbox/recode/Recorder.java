package com.zalravo.blackbox.recode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.support.KillSwitchActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.service.RecorderService;
import com.zalravo.blackbox.recode.service.RecorderServiceCallback;
import com.zalravo.blackbox.recode.service.RecorderServiceInterface;
import com.zalravo.blackbox.vo.RecorderStatus;

import androidx.documentfile.provider.DocumentFile;
import androidx.legacy.content.WakefulBroadcastReceiver;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

import wei.mark.standout.StandOutWindow;

/**
 * Class for managing viewfinder and background recording service
 */
public class Recorder extends KillSwitchActivity {

    private static final String ACTION_FULLSCREEN_CHANGED = "ACTION_FULLSCREEN_CHANGED";
    private static final String ACTION_CHECK_BATTERY_OPTIMIZED = "ACTION_CHECK_BATTERY_OPTIMIZED";
    private static final String ACTION_FILE_FULL_ACCESS = "ACTION_FILE_FULL_ACCESS";
    private static final String ACTION_STORAGE_ACCESS_PERMISSION_ERROR = "ACTION_STORAGE_ACCESS_PERMISSION_ERROR";
    private static final String ACTION_ORIENTATION_CHANGED = "ACTION_ORIENTATION_CHANGED";
    private static final String ACTION_THEME_CHANGED = "ACTION_THEME_CHANGED";
    private static final String ACTION_KILL_PROCESS = "ACTION_KILL_PROCESS";
    private static final String PATH_MENUAL = "PATH_MENUAL";
    /**
     * Request code for the document tree grant. The directory chooser uses request code 0.
     */
    private static final int PERMISSION_STORAGE_ACCESS = 1004;

    private final Logger logger = new Logger(Recorder.class);

    private RecorderServiceInterface recorderService;
    private boolean serviceBound;
    private ImageView stateIcon;
    private ImageView recordIndicator;
    private View layoutView;
    /**
     * Set from the launching intent and by service callbacks. While true, onResume skips
     * fullscreen, orientation and the delayed resume.
     */
    private boolean paidBackgroundRecording;
    /**
     * true from onUserLeaveHint until the next onResume. Reported to the service through isParked.
     */
    private boolean inBackground = false;
    /**
     * Only 0 or 1. Reset to 0 three seconds after the first back press.
     */
    private int backPressCount;

    private boolean exitRequested;
    private boolean orientationChanged;
    private boolean themeChanged;
    private boolean forceStartMode;

    /**
     * Starts at -1. updateOrientation skips the request when the new value equals this one.
     */
    private int currentOrientation = -1;
    /**
     * Posted 300 ms after onResume and removed in onPause. A theme change wins over an orientation
     * change. Each flag is cleared once acted on, and onServiceConnected consumes the same flags
     * if it runs first.
     */
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            if(recorderService != null) {
                try {
                    recorderService.onResume();
                    if(themeChanged) {
                        themeChanged = false;
                        recorderService.refreshLayout();
                    } else if(orientationChanged) {
                        orientationChanged = false;
                        recorderService.refreshLayout();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The guard stops repeated onStart calls from binding twice. The result of bindService becomes
     * serviceBound.
     */
    private void bindRecorderService() {
        if(serviceBound) {
            return;
        }

        logger.error("bindService...");
        serviceBound = bindService(
                StandOutWindow.getShowIntent(this, RecorderService.class, 0),
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recorderService = RecorderServiceInterface.RecorderServiceStub.asInterface(service);

            try {
                // The callback is registered before any other call so the service can reach this
                // activity from the start.
                recorderService.registerCallback(serviceCallbacks);
                recorderService.startBackground(paidBackgroundRecording);
                logger.error("onServiceConnected");
                if(themeChanged) {
                    recorderService.refreshLayout();
                    themeChanged = false;
                } else if(orientationChanged) {
                    recorderService.refreshLayout();
                    orientationChanged = false;
                }
            } catch (RemoteException e) {
                logger.error("RemoteException->" + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recorderService = null;
            // serviceBound is cleared first so the guard in bindRecorderService lets the rebind
            // through.
            if(serviceBound) {
                serviceBound = false;
                bindRecorderService();
            }
        }
    };

    /**
     * {@code RecorderService} user callback class.<br>
     */
    private RecorderServiceCallback serviceCallbacks = new RecorderServiceCallback.Stub() {
        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isReady() {
            // Reports whether the activity is finishing. onStorageFull uses it to skip the
            // message.
            return isFinishing();
        }

        public void onPreviewStop() {
            exitRequested = true;
        }

        /**
         * Checks access to the given directory and requests it through SAF if missing.<br>
         */
        @Override
        public void onRelaunch(String message) {
            checkDirectoryPermission(message);
        }

        @Override
        public void onBackgroundRecordingChanged(boolean isMuted) {
            paidBackgroundRecording = isMuted;
        }

        public boolean isAudioEnabled() {
            return AppUtils.isFullscreenWindow(getWindow());
        }

        @Override
        public void onReset() {
            updateFullscreen();
        }

        @Override
        public void onFinish() {
            killProcess();
        }

        @Override
        public void onRecordingStopped() {
            updateOrientation();
        }

        @Override
        public void onCaptureStarted() {
            AppUtils.applyLocale(Recorder.this);
        }

        /**
         * Sends the forced start status once, if the launching intent asked for it.<br>
         */
        @Override
        public void onStatus() {
            logger.error("isForceStartMode-->" + forceStartMode);
            if(forceStartMode) {
                // Cleared before sending, so the status goes out at most once per intent that set
                // the flag.
                forceStartMode = false;
                sendStatus(new RecorderStatus(true, false));
            }
        }

        public void onStorageFull() {
            if(isReady()) {
                return;
            }

            showMessage();
        }

        /**
         * Opens the directory chooser with the given directory name.<br>
         * @param filePath directory name
         */
        @Override
        public void onMessage(String filePath) {
            Intent intent = new Intent(Recorder.this, DirectoryChooserActivity.class);
            DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                    .newDirectoryName(filePath)
                    .allowReadOnlyDirectory(false)
                    .allowNewDirectoryNameModification(true)
                    .build();
            intent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
            // Request code 0 is matched in onActivityResult to read the chosen directory.
            startActivityForResult(intent, 0);
        }

        public boolean isParked() {
            return inBackground;
        }

        /**
         * Hides the state icon and shows the record indicator a second later.<br>
         */
        @Override
        public void onRecordingStarted() {
            stateIcon.setVisibility(View.GONE);
            // The indicator appears 1000 ms later. onDestroy drops a message that is still
            // pending.
            uiHandler.sendEmptyMessageDelayed(WHAT_RECORD_START, 1000);
        }

        @Override
        public void onGpsFixed() {
            paidBackgroundRecording = false;
        }

        @Override
        public void onCaptureStopped() {

        }

        @Override
        public void checkAlive() {
            applyScreenFlags();
        }
    };

    /**
     * Shares the value 1004 with PERMISSION_STORAGE_ACCESS. One is a message code and the other a
     * request code, so the two never meet.
     */
    private static final int WHAT_RECORD_START = 1004;
    private static final int WHAT_BACK_PRESS = 107;

    /**
     * Also carries resumeTask postings, which onPause removes.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if(message.what == WHAT_RECORD_START) {
                recordIndicator.setVisibility(View.VISIBLE);
            }
        }
    };

    private Handler backPressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case WHAT_BACK_PRESS:
                    backPressCount = 0;
                    break;
                default:
                    logger.verbose("Unhandled message: " + message.what);
                    break;
            }
        }
    };

    /**
     * The first press shows a message and opens a 3 second window;
     * a later press is passed on to the service.<br>
     * @return {@code FALSE} if the activity is finishing, otherwise {@code TRUE}.<br>
     */
    private boolean handleBackPress() {
        if (isFinishing()) {
            return false;
        }

        // The count never goes past 1. Every press inside the 3 s window reaches the service, not
        // only the second.
        if (backPressCount == 0) {
            backPressCount = 1;
            backPressHandler.sendEmptyMessageDelayed(WHAT_BACK_PRESS, 3000);
            RecordingUtils.postToast(this, AppUtils.getLocalizedString(getBaseContext(), R.string.recorder_exit_message), 1000);
            return true;
        }

        // With no service bound, a later press is consumed and does nothing.
        if (recorderService != null) {
            try {
                recorderService.onBackPressed();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    private WakefulBroadcastReceiver fullscreenReceiver = new WakefulBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered in regReceiver.
            if(intent.getAction().equals(ACTION_FULLSCREEN_CHANGED)) {
                updateFullscreen();
            }
        }
    };

    /**
     * Applies the given intent: permission checks, storage access errors,
     * or the recording mode extras with orientation and theme changes.<br>
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // These actions only re-run the permission request and leave the recording extras
        // untouched. The whole task closes when requestMissingPermissions returns true.
        if(ACTION_CHECK_BATTERY_OPTIMIZED.equals(intent.getAction())
                || ACTION_FILE_FULL_ACCESS.equals(intent.getAction())) {
            if (AppUtils.requestMissingPermissions(this, false)) {
                finishAffinity();
            }

            return;
        }

        if(ACTION_STORAGE_ACCESS_PERMISSION_ERROR.equals(intent.getAction())) {
            checkDirectoryPermission(intent.getStringExtra("path"));
            return;
        }

        // Absent extras read as false. An intent without them therefore clears an earlier
        // background or forced start mode.
        paidBackgroundRecording = intent.getBooleanExtra("isPaidBackgroundRecording", false);
        forceStartMode = intent.getBooleanExtra("forceStartRecording", false);
        // Orientation and theme changes are flagged only outside background mode. The flags are
        // consumed by resumeTask or onServiceConnected.
        if(!paidBackgroundRecording) {

            updateOrientation();

            if (ACTION_ORIENTATION_CHANGED.equals(intent.getAction())) {
                orientationChanged = true;
            } else if (ACTION_THEME_CHANGED.equals(intent.getAction())) {
                themeChanged = true;
            }
        }
    }

    /**
     * Stores the directory name on the application.<br>
     * @param uri directory name
     */
    public void saveDirectoryName(String uri) {
        GlobalApplication application = RecordingUtils.getGlobalApplication(this);
        application.setCurrentName(uri);
    }

    /**
     * Stores the last path segment of the initial uri on the application.<br>
     * @param path the path to save
     */
    public void saveInitialUri(String path) {
        GlobalApplication application = RecordingUtils.getGlobalApplication(this);
        application.setRecordPath(path);
    }

    /**
     * @return the stored initial path segment
     */
    public String getLastSelectedFolder() {
        GlobalApplication application = RecordingUtils.getGlobalApplication(this);
        return application.getRecordPath();
    }

    /**
     * @return the stored directory name
     */
    public String getSaveDirectoryName() {
        GlobalApplication application = RecordingUtils.getGlobalApplication(this);
        return application.getCurrentName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            logger.info(String.format("Return from DirChooser with result %d", resultCode));

            // Without mounted external storage, the chooser result is dropped after a message.
            if(!RecordingUtils.isExternalStorageMounted()) {
                RecordingUtils.showToast(
                        this,
                        AppUtils.getLocalizedString(this, R.string.recorder_no_external_storage),
                        0);
                return;
            }

            // Result code 1 carries the chosen directory in "selected_dir". It is stored only if
            // it is non-null and writable, and the save path mode then switches to manual.
            if (resultCode == 1) {

                String newPath = data.getStringExtra("selected_dir");
                if(newPath != null && RecordingUtils.isWritableDirectory(newPath)) {
                    PreferenceStore.setManualSaveFilePath(this, newPath);
                    AppSettings.setSavePathSetting(this, PATH_MENUAL);
                    RecordingUtils.getGlobalApplication(this).updateRootPath(newPath);
                }
            }
        }

        // A granted tree uri is kept only when it matches the requested initial location.
        if (requestCode == PERMISSION_STORAGE_ACCESS
                && resultCode
                == RESULT_OK) {
            Uri uri = data.getData();
            String path = null;

            if (uri != null) {
                // The directory name stored by checkDirectoryPermission before it launched the
                // request.
                path = getSaveDirectoryName();
                String pathSegment = uri.getLastPathSegment();
                String recordPath = getLastSelectedFolder();

                // When no initial location was stored, this branch always runs, so no grant is
                // kept.
                if(recordPath == null || !recordPath.equals(pathSegment)) {
                    if(recorderService != null) {
                        try {
                            recorderService.showRelaunchDialog(
                                    AppUtils.getLocalizedString(this, R.string.preference_select_storage),
                                    path);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }

                // The read and write bits of the returned grant flags are requested for persistence.
                int takeFlags = data
                        .getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // A persisted grant lasts across restarts. The uri is saved under the directory
                // name.
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
                PreferenceStore.saveUri(this, path, uri);
                DocumentFile file = DocumentFile.fromTreeUri(this, uri);
                // No message is shown when this check fails.
                if (file != null && file.canWrite()) {
                    RecordingUtils
                            .getGlobalApplication(this)
                            .showToast(
                                    AppUtils.getLocalizedString(this, R.string.preference_permission_granted),
                                    0);
                    return;
                }
            } else {
                RecordingUtils
                        .getGlobalApplication(this)
                        .showToast(
                                AppUtils.getLocalizedString(this, R.string.preference_permission_error),
                                0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With a service bound, back presses go to handleBackPress only while isServiceBusyPublic
        // is true and are otherwise ignored.
        if (recorderService != null) {
            if (isServiceBusyPublic()) {
                handleBackPress();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate so the theme applies to the window.
        setTheme(R.style.AutoboyAppTheme_Dark);
        super.onCreate(savedInstanceState);
        initLayout();
    }

    /**
     * Removes pending {@link com.zalravo.blackbox.recode.Recorder#uiHandler} messages.<br>
     * Unlink the Activity and Service.<br>
     * Remove the broadcast receiver.<br>
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        logger.error("Recorder...onDestroy");
        RecordingUtils.clearAppData(this);

        if(uiHandler.hasMessages(WHAT_RECORD_START)) {
            uiHandler.removeMessages(WHAT_RECORD_START);
        }

        // Pairs with regReceiver, which runs once through initLayout in onCreate.
        unregisterReceiver(fullscreenReceiver);
        // The callback is unregistered before the unbind.
        unbindRecorderService();
    }

    /**
     * Action when the intent passed from outside arrives.<br>
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Flags set here take effect on the next resumeTask run or service connection.
        handleIntent(intent);
    }

    /**
     * Pauses the service unless the activity is finishing.<br>
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending resume so the service is not resumed after it is paused.
        uiHandler.removeCallbacks(resumeTask);

        // A finishing activity leaves the service alone; onDestroy unbinds it.
        if (recorderService != null && !isFinishing()) {
            pauseService();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Applies the window flags from the settings and, unless recording in the background,
     * updates fullscreen and orientation and resumes the service shortly after.<br>
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.applyLocale(this);
        // Missing permissions close the whole task before any window or service work.
        if (AppUtils.requestMissingPermissions(this, false)) {
            finishAffinity();
            return;
        }

        inBackground = false;

        if (AppSettings.isPreviewEnabled(this)) {
            getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if(!paidBackgroundRecording) {
            updateFullscreen();
            updateOrientation();
            // If the service has not connected within 300 ms, resumeTask does nothing and
            // onServiceConnected handles the flags instead.
            uiHandler.postDelayed(resumeTask, 300);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The first bind happens here. Later starts only notify the bound service.
        if (recorderService != null) {
            try {
                recorderService.onStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            bindRecorderService();
        }
    }


    @Override
    protected void onStop() {

        logger.error("RecorderActivity onStop");
        super.onStop();

        // Skipped while finishing, since onDestroy unbinds.
        if (recorderService != null && !isFinishing()) {
            try {
                recorderService.onStop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the service when the user leaves the activity.<br>
     */
    @Override
    protected void onUserLeaveHint() {
        logger.error("RecorderActivity onUserLeaveHint");
        super.onUserLeaveHint();

        // Set before release so isParked already reports true.
        inBackground = true;

        if (recorderService != null && !isFinishing()) {
            try {
                recorderService.goHome();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets or clears FLAG_FULLSCREEN from the settings and notifies the service.<br>
     */
    private void updateFullscreen() {
        AppUtils.isFullscreenWindow(getWindow());

        if (AppSettings.isAutoStartEnabled(this)) {
            getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);
        }

        // Notifies the service through onWindowChanged. The result is ignored.
        isServiceBusy();
    }

    /**
     * Applies the intent, inflates the layout and registers the receiver.<br>
     * When recording in the background, the record indicator is shown instead of the state icon.<br>
     */
    private void initLayout() {
        // Runs before inflation so paidBackgroundRecording is known when choosing which icon to
        // show.
        handleIntent(getIntent());

        applyScreenFlags();

        layoutView = getLayoutInflater().inflate(R.layout.recorder_layout, null);
        stateIcon = (ImageView) layoutView.findViewById(R.id.recorder_state);
        recordIndicator =(ImageView) layoutView.findViewById(R.id.recorder_indicator);
        setContentView(layoutView);

        if (paidBackgroundRecording) {
            stateIcon.setVisibility(View.GONE);
            recordIndicator.setVisibility(View.VISIBLE);
        }
        regReceiver();
    }

    /**
     * Listens for fullscreen setting changes.<br>
     */
    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FULLSCREEN_CHANGED);
        registerReceiver(fullscreenReceiver, filter);
    }

    /**
     * Broadcasts the kill action, then closes through the service or finishes directly.<br>
     */
    private void killProcess() {
        onFinishing(true);
        // When a service is bound, closing goes through its back-press handling. finish() is
        // called only without a service.
        RecordingUtils.sendBroadcastAction(this, ACTION_KILL_PROCESS);

        if(recorderService != null) {
            try {
                recorderService.onBackPressed();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    /**
     * Shows the no storage message when {@link IntentHelper#goToHome} returns true.<br>
     */
    private void showMessage() {
        if(IntentHelper.goToHome(this)) {
            RecordingUtils.postToast(this, AppUtils.getLocalizedString(this, R.string.recorder_no_storage_found), 1);
        }
    }

    /**
     * Notifies {@code recorderService} of the window change.<br>
     * @return {@code FALSE} if the remote call failed, otherwise {@code TRUE}.<br>
     */
    private boolean isServiceBusy() {
        if(recorderService != null) {
            try {
                recorderService.refreshLayout();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * true when no service is bound. false when the remote call fails.
     */
    public boolean isServiceBusyPublic() {
        if(recorderService != null) {
            try {
                return recorderService.canExit();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Pause the associated service.<br>
     */
    private void pauseService() {
        // The caller must have checked recorderService for null, as onPause does.
        try {
            recorderService.onPause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks access to the directory and requests it if missing.<br>
     *
     * @param uri the path of the selected directory
     */
    private void checkDirectoryPermission(String uri) {
        boolean isDirectoryPermissionGranted
                = RecordingUtils.canAccessFile(this, uri);
        logger.debug("isDirectoryPermissionGranted : %b", isDirectoryPermissionGranted);

        if (!isDirectoryPermissionGranted) {
            Intent intent
                    = RecordingUtils.createDocumentTreeIntent(this, uri);

            Uri initialUri = intent.getParcelableExtra(
                    DocumentsContract.EXTRA_INITIAL_URI);

            // The intent may carry no initial uri. Then null is stored, and onActivityResult
            // rejects any grant.
            saveInitialUri(initialUri != null ? initialUri.getLastPathSegment() : null);

            // Stored before launching so onActivityResult can pair the grant with this directory.
            saveDirectoryName(uri);
            startActivityForResult(intent, PERMISSION_STORAGE_ACCESS);
        }
    }

    /**
     * Shows the activity over the lock screen and keeps the screen on when enabled.<br>
     */
    private void applyScreenFlags() {
        if (AppUtils.isShowOnLockScreenEnabled(this)) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            );
        }
    }

    /**
     * Applies the configured orientation if it differs from the current one.<br>
     */
    private synchronized void updateOrientation() {
        // Reached from service callbacks as well as the main thread, hence synchronized.
        int orientation = RecordingUtils.getCameraIdOffset(this);
        if (currentOrientation == orientation) {
            return;
        }

        logger.error("setOrientation--------->" + orientation);
        setRequestedOrientation(orientation);
        currentOrientation = orientation;
    }

    /**
     * Send status update message to {@code recorderService}.<br>
     *
     * @param status {@code com.zalravo.blackbox.vo.RecorderStatus}
     */
    private boolean sendStatus(RecorderStatus status) {
        if(recorderService != null) {
            try {
                // Returns false when no service is bound or the remote call fails.
                return recorderService.requestStart(status);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    private void unbindRecorderService() {
        try {
            if(recorderService != null) {
                recorderService.unregisterCallback(serviceCallbacks);
            }
            if (serviceBound) {
                // Cleared before unbindService so onServiceDisconnected does not rebind.
                serviceBound = false;
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            // Failures are only logged, so onDestroy always completes.
            if(e.getMessage() != null) {
                logger.debug(e.getMessage());
            }
        }
    }
}
