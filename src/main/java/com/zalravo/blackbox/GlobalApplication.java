package com.zalravo.blackbox;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalravo.blackbox.lifecycle.ActivityTracker;
import com.zalravo.blackbox.notification.NotificationHelper;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.preference.app.AppInfo;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.AdUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.StorageConfig;
import com.zalravo.blackbox.util.StorageLocator;
import com.zalravo.blackbox.vo.AutoboyAuthVo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: creates the notification channels and tracks activities at start, shows one
 * toast at a time, keeps the recording root path in StorageConfig, and holds process-wide state
 * (auth info, recording and power-saving flags, the cached installed-app list, the directory
 * chosen for a storage-access request).
 */
public class GlobalApplication extends Application {
    private final Logger logger = new Logger(GlobalApplication.class);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ActivityTracker activityTracker;
    private Toast toast;

    private AutoboyAuthVo authInfo;
    private boolean recordingAlive;
    private boolean powerSavingMode;
    private boolean pendingStorageCheck;
    private List<AppInfo> sessionList;
    private final Map<String, Boolean> activitiesInTask = new HashMap<>();

    // Directory whose access is being requested, and the last path segment the picker must return.
    private String currentName;
    private String recordPath;

    @Override
    public void onCreate() {
        super.onCreate();
        activityTracker = ActivityTracker.getInstance();
        registerActivityLifecycleCallbacks(activityTracker);
        NotificationHelper.createChannels(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    // ----- toast

    /**
     * Replaces the toast on screen, if any. Safe to call from any thread.
     */
    public void showToast(final String message, final int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(message, duration);
                }
            });
            return;
        }
        cancelToast();
        toast = Toast.makeText(this, message, duration);
        toast.show();
    }

    public void cancelToast() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancelToast();
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    // ----- auth and pro state

    public AutoboyAuthVo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AutoboyAuthVo authInfo) {
        this.authInfo = authInfo;
    }

    public AutoboyAuthVo getAuthVo() {
        return authInfo;
    }

    /**
     * The licence result Main stores under PREF_IS_PRO_USER.
     */
    public boolean isProUser() {
        return PreferenceStore.getBoolean2(this, "PREF_IS_PRO_USER", false);
    }

    /**
     * True when the pro app that unlocks the features is present (see AdUtils.hasProAccess).
     */
    public boolean hasUnlockKey() {
        return AdUtils.hasProAccess(this);
    }

    /**
     * Developer key for the unauthenticated YouTube Data API requests.
     */
    public String getApiKey() {
        return getString(R.string.youtube_api_key);
    }

    // ----- root path

    /**
     * Applies the save path from the settings (the manual path when that mode is set).
     *
     * @param verify when true, a stored path that is not a writable directory gives way to the
     *               default storage
     */
    public void updateRootPathFromSettings(boolean verify) {
        applyRootPath(AppSettings.getSavePath(this), verify);
    }

    /**
     * @param path   the root to use; null means the default storage
     * @param verify when true, a path that is not a writable directory gives way to the default
     */
    public void applyRootPath(String path, boolean verify) {
        if (path == null || (verify && !RecordingUtils.isWritableDirectory(path))) {
            path = getDefaultRootPath();
        }
        if (path == null) {
            logger.error("applyRootPath: no storage path");
            return;
        }
        StorageConfig.setStorageRoot(this, path);
        logger.debug("applyRootPath: %s", path);
    }

    /**
     * Makes a newly chosen directory the root.
     *
     * @return false (and nothing changes) when it is not a writable directory
     */
    public boolean updateRootPath(String path) {
        if (path == null || !RecordingUtils.isWritableDirectory(path)) {
            return false;
        }
        StorageConfig.setStorageRoot(this, path);
        return true;
    }

    private String getDefaultRootPath() {
        StorageLocator locator = new StorageLocator(this);
        if (locator.load()) {
            String path = locator.getSelectedPath();
            if (path != null) {
                return path;
            }
        }
        return StorageConfig.dcimDirectory;
    }

    // ----- directory access request

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    // ----- activities

    public boolean hasActiveActivity() {
        return activityTracker != null && activityTracker.getActivityCount() > 0;
    }

    /**
     * @param className canonical class name of an activity
     * @return whether it is the activity currently in front
     */
    public boolean isActivityNamed(String className) {
        if (activityTracker == null || className == null) {
            return false;
        }
        Activity current = activityTracker.getCurrentActivity();
        return current != null && className.equals(current.getClass().getCanonicalName());
    }

    /**
     * Set by IntentHelper.updateActivityState: whether an app task still holds the activity.
     */
    public void setActivityInTask(String className, boolean inTask) {
        activitiesInTask.put(className, inTask);
    }

    public boolean isActivityInTask(String className) {
        return Boolean.TRUE.equals(activitiesInTask.get(className));
    }

    // ----- recorder state

    public boolean isRecordingAlive() {
        return recordingAlive;
    }

    public void setRecordingState(boolean recordingAlive) {
        this.recordingAlive = recordingAlive;
    }

    /**
     * Set by the recorder service when it runs in its minimal (1x1) window.
     */
    public void setFlag(boolean powerSavingMode) {
        this.powerSavingMode = powerSavingMode;
    }

    public boolean isPowerSavingMode() {
        return powerSavingMode;
    }

    public void setPendingStorageCheck(boolean pendingStorageCheck) {
        this.pendingStorageCheck = pendingStorageCheck;
    }

    // ----- installed applications (cached by RecordingUtils.getInstalledApps)

    public List<AppInfo> getSessionList() {
        return sessionList;
    }

    public void setSessionList(List<AppInfo> sessionList) {
        this.sessionList = sessionList;
    }
}
