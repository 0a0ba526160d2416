package com.zalravo.blackbox.receiver.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import com.zalravo.blackbox.recode.widget.WidgetUpdater;
import com.zalravo.blackbox.util.AppUtils;

public class AutoboyWidgetJobService extends JobService {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WidgetUpdater widgetTask;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {

        if(AppUtils.needsPermissionRequest(getApplicationContext())) {
            return true;
        }

        // Missing extras default to not recording, not emergency and a time of 0.
        boolean isRecordingMode = params.getExtras().getBoolean("isRecording",false);
        boolean isEmergencyMode = params.getExtras().getBoolean("isEmergencyMode",false);
        int time = params.getExtras().getInt("recordingTime",0);

        // The updater runs on the main looper. When it finishes, any still-queued posting is
        // removed and the job ends without a reschedule.
        widgetTask = new WidgetUpdater(
                this.getApplicationContext(),
                isRecordingMode,
                isEmergencyMode,
                time,
                new WidgetUpdater.Callback() {
                    @Override
                    public void onComplete() {
                        handler.removeCallbacks(widgetTask);
                        jobFinished(params, false);
                    }
                });
        handler.post(widgetTask);

        // true keeps the job running until onComplete calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        // false: a widget update stopped by the system is not retried.
        return false;
    }
}
