/*
 * Calls RecordingUtils.getInstalledApps once for each queued intent, inside an IntentService kept
 * in the foreground. onCreate posts the notification, onDestroy removes it, and each handled
 * intent ends by asking AppUtils to stop the service.
 */
package com.zalravo.blackbox.recode.service;

import android.app.IntentService;
import android.content.Intent;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.RecordingUtils;

public class ApplicationLoaderService extends IntentService {
    public ApplicationLoaderService() {
        super("ApplicationLoaderService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final int foregroundNotificationId = 100012;
        AppUtils.startForegroundNotification(this, "AUTOBOY_JOB_SCHEDULER_NOTIFICATIONS", foregroundNotificationId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            RecordingUtils.getInstalledApps(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stop request sits in finally, so it is made even when the installed-apps lookup
            // throws.
            AppUtils.stopServiceSafely(this);
        }
    }
}
