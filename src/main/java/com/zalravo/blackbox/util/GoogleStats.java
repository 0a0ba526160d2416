package com.zalravo.blackbox.util;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalravo.blackbox.recode.AppSettings;

/**
 * App-wide hooks for the recorder service: activity lifecycle callbacks on the Application,
 * in-app broadcasts, and the recorder settings report sent to Firebase Analytics.
 */
public class GoogleStats {
    private static final Logger logger = new Logger(GoogleStats.class);

    private static GoogleStats instance;

    private final Application application;

    private GoogleStats(Application application) {
        this.application = application;
    }

    public static synchronized GoogleStats getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleStats((Application) context.getApplicationContext());
        }
        return instance;
    }

    public void registerActivityCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public void unregisterActivityCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Sent within this app only, like RecordingUtils.sendBroadcastAction.
     */
    public static void sendBroadcast(Context context, String action) {
        RecordingUtils.sendBroadcastAction(context, action);
    }

    /**
     * Logs the "recorder_settings" event with the video size, segment length and screen style in
     * use.
     */
    public static void sendStats(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("video_size", AppSettings.getVideoSizeValue(context));
        bundle.putLong("segment_seconds", AppSettings.getSegmentSeconds(context));
        bundle.putLong("screen_mode", AppSettings.getScreenMode(context));
        logger.debug("sendStats: %s", bundle);
        FirebaseAnalytics.getInstance(context).logEvent("recorder_settings", bundle);
    }
}
