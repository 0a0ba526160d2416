/*
 * Builds the home-screen widget's RemoteViews from a snapshot of recording state and pushes it to
 * the widget instances of AutoboyWidgetProvider. The constructor captures the context, both flags,
 * the elapsed time and a listener. run() calls getView, applies the result to the widget ids, and
 * then calls the listener's onCompleted. The record button's image is chosen by the parity of
 * recordingTime, so runs with consecutive times alternate between two drawables.
 */
package com.zalravo.blackbox.recode.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.IntentHandler;

public class UpdateWidgetRunnable implements Runnable {
    private Context context;
    private boolean isRecording;
    private boolean isEmergencyMode;
    private int recordingTime;

    public UpdateWidgetRunnable(Context context, boolean isRecording, boolean isEmergencyMode, int recordingTime, UpdateJobListener updateJobListener) {
        this.context = context;
        this.isRecording = isRecording;
        this.isEmergencyMode = isEmergencyMode;
        this.recordingTime = recordingTime;
        this.updateJobListener = updateJobListener;
    }

    private UpdateJobListener updateJobListener;

    /**
     * Callback for the caller; run() calls onCompleted once at its end, including when getView
     * returned null and no widget was touched.
     */
    public interface UpdateJobListener {
        void onStart();

        void onCompleted();
    }

    @Override
    public void run() {

        RemoteViews remoteViews = getView(context, isRecording, isEmergencyMode, recordingTime);
        if (remoteViews != null) {
            // Collects the ids of all placed widgets of AutoboyWidgetProvider; with no widgets
            // placed the array is empty and no update happens.
            int[] widgetIDs = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AutoboyWidgetProvider.class));
            for (int i = 0; i < widgetIDs.length; i++) {
                AppWidgetManager.getInstance(context).updateAppWidget(widgetIDs, remoteViews);
            }
        }
        if (updateJobListener != null) {
            updateJobListener.onCompleted();
        }
    }

    /**
     * Returns null when context is null, which run() treats as nothing to draw. Otherwise it
     * inflates custom_widget, wires the four buttons to PendingIntents from IntentHandler, and
     * sets the drawable of the recording button.
     */
    private RemoteViews getView(Context context, boolean isRecording, boolean isEmergencyMode, int recordingTime) {

        RemoteViews remoteViews = null;

        if (context != null) {

            remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_widget);

            remoteViews.setOnClickPendingIntent(R.id.btn_stop, IntentHandler.getCloseIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.btn_play, IntentHandler.getProPlayIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.btn_settings, IntentHandler.getProSettingIntent(context));
            remoteViews.setOnClickPendingIntent(R.id.btn_recording, IntentHandler.getStartRecordingIntent(context, true));

            if (isRecording) {
                if (isEmergencyMode) {
                    // Odd times show the emergency drawable and even times the plain one:
                    // recordingTime 7 gives 7 % 2 == 1 (emergency), 8 gives 0 (plain). A negative
                    // odd value yields -1 in Java and so takes the plain branch.
                    if (recordingTime % 2 == 1) {
                        remoteViews.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background_em);
                    } else {
                        remoteViews.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background);
                    }
                } else {
                    if (recordingTime % 2 == 1) {
                        remoteViews.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background_on);
                    } else {
                        remoteViews.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background);
                    }
                }
            } else {
                // When not recording, the plain drawable is used regardless of emergency mode or
                // time.
                remoteViews.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background);
            }
        }
        return remoteViews;
    }

}
