package com.zalravo.blackbox.receiver.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.RecordingUtils;

public class NetworkJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public boolean onStartJob(final JobParameters params) {

        if(AppUtils.needsPermissionRequest(getApplicationContext())) {
            return true;
        }

        RecordingUtils.startUpload(getApplicationContext());
        // The upload has only been started at this point. true asks the scheduler to run this job
        // again later.
        jobFinished(params, true);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // On stop, both jobFinished(true) and the return value request a reschedule.
        jobFinished(params, true);
        return true;
    }
}
