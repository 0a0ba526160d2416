/*
 * Builds the widget's RemoteViews for one recording state, pushes them to every widget of
 * AutoboyWidgetProvider, then reports completion. The state is fixed at construction. run() builds
 * the views, applies them, and then calls the callback even when no views could be built.
 */
package com.zalravo.blackbox.recode.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.IntentHelper;

public class WidgetUpdater implements Runnable {

    private Context context;
    private Callback callback;

    private boolean recording;
    private boolean emergency;
    private int recordingTime;

    public WidgetUpdater(Context context, boolean recording, boolean emergency, int recordingTime, Callback callback) {
        this.context = context;
        this.recording = recording;
        this.emergency = emergency;
        this.recordingTime = recordingTime;
        this.callback = callback;
    }

    /**
     * Returns null only when context is null. Otherwise the views carry click intents for the
     * stop, list, settings and icon buttons, plus the chosen icon.
     */
    private RemoteViews buildViews(Context context, boolean recording, boolean emergency, int recordingTime) {
        RemoteViews views = null;
        if(context != null) {
            views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);

            views.setOnClickPendingIntent(R.id.widget2_btn_stop,  IntentHelper.createStopRecordingIntent(context));
            views.setOnClickPendingIntent(R.id.widget2_btn_list, IntentHelper.createVideoListIntent(context));
            views.setOnClickPendingIntent(R.id.btn_setting, IntentHelper.createSettingsIntent(context));
            views.setOnClickPendingIntent(R.id.widget2_icon, IntentHelper.createSaveRestartIntent(context, true));

            // Example: recording, not in emergency mode, with recordingTime 7 gives
            // ic_widget_rec_off, while time 8 gives ic_widget_rec. In emergency mode an odd time
            // gives ic_widget_emer_on and an even time falls back to ic_widget_rec. When not
            // recording the icon is always ic_widget_rec.
            int iconId = R.drawable.ic_widget_rec;

            if(recording) {
                // Odd ticks swap the icon so it blinks while recording
                boolean flag = (recordingTime % 2) == 1;

                if(emergency) {

                    if(flag) {
                        iconId = R.drawable.ic_widget_emer_on;
                    }

                } else {

                    if(flag) {
                        iconId = R.drawable.ic_widget_rec_off;
                    }

                }
            }

            views.setImageViewResource(R.id.widget2_icon, iconId);
        }

        return views;
    }

    @Override public void run() {
        RemoteViews views = buildViews(context, recording, emergency, recordingTime);

        if(views != null) {
            ComponentName thisWidget = new ComponentName(context, AutoboyWidgetProvider.class);
            int[] allWidgetIds  = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
            for(int i = 0; i < allWidgetIds.length; i++) {
                AppWidgetManager.getInstance(context).updateAppWidget(allWidgetIds, views);
            }
        }

        // The callback fires whether or not any widget was updated, so the caller always learns
        // that the run ended.
        if(callback != null) {
            callback.onComplete();
        }
    }

    public interface Callback {
        void onComplete();
    }
}
