/*
 * Redraws the home-screen widgets from a recording state carried in intent extras, running in the
 * foreground while it works. Each handled intent builds a WidgetUpdater that is posted to the main
 * thread, and the updater's completion stops the service.
 */
package com.zalravo.blackbox.recode.widget;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zalravo.blackbox.util.AppUtils;

public class AutoboyWidgetService extends IntentService {

    public AutoboyWidgetService() {
        super("AutoboyWidgetService");
    }

    private WidgetUpdater updater;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override public void onCreate() {
        super.onCreate();

        AppUtils.startForegroundNotification(this, "AUTOBOY_JOB_SCHEDULER_NOTIFICATIONS", 100012);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(updater);
        stopForeground(true);
    }

    @Override protected void onHandleIntent(Intent intent) {

        if(intent == null) return;

        // Missing extras read as not recording, not in emergency mode, and time 0.
        boolean isRecording = intent.getBooleanExtra("isRecording", false);
        boolean isEmergencyMode = intent.getBooleanExtra("isEmergencyMode", false);
        int recordingTime = intent.getIntExtra("recordingTime", 0);

        // The field holds only the latest updater, so onDestroy and onComplete can remove only
        // that one from the handler.
        updater = new WidgetUpdater(getApplicationContext(), isRecording, isEmergencyMode, recordingTime,
                new WidgetUpdater.Callback() {

                    @Override public void onComplete() {
                        handler.removeCallbacks(updater);
                        AppUtils.stopServiceSafely(AutoboyWidgetService.this);
                    }
                });

        handler.post(updater);
    }
}
