package com.zalravo.blackbox.receiver.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.RecordingUtils;

/**
 * Scheduled by JobSchedulerHelper.scheduleApplicationInfoJob under job id 4098.
 */
public class ApplicationInfoJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Scans installed apps off the main thread. An exception is wrapped in the Result rather than
     * thrown, so the job is still finished.
     */
    private void runTaskAndFinish(final JobParameters params) {
        (new BaseAsyncTask() {
            @Override
            protected Result<Object> doInBackground(Object... map) {
                Result<Object> result;
                try {
                    RecordingUtils.getInstalledApps(getApplicationContext());
                    result = new Result<>(null);
                } catch(Exception e) {
                    result = new Result<>(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result<Object> result) {
                super.onPostExecute(result);
                // false asks for no reschedule, even when the scan failed.
                jobFinished(params, false);
            }
        }).startTask();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {

        // With permissions still missing, no work starts. The job stays active until the system
        // stops it.
        if(AppUtils.needsPermissionRequest(getApplicationContext())) {
            return true;
        }

        runTaskAndFinish(params);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        jobFinished(params, false);
        return false;
    }
}
