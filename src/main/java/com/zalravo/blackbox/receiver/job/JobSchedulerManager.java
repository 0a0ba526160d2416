/*
 * Builds and schedules one-off JobScheduler jobs for three job services, each under its own fixed
 * job id. Scheduling again with the same id replaces the pending job of that kind. initialize
 * schedules only the network job; the app-info and widget jobs are scheduled only when their own
 * methods are called.
 */
package com.zalravo.blackbox.receiver.job;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

@TargetApi(Build.VERSION_CODES.O)
public class JobSchedulerManager {

    /**
     * The ids are 4097, 4098 and 4099; the scheduler keys jobs by id within the app, so these must
     * not collide with any other job id the app schedules.
     */
    private final static int JOB_NETWORK_CHANGED = 1024*4 + 1;
    private final static int JOB_LOAD_APPINFO = 1024*4 + 2;
    private final static int JOB_UPDATE_WIDGET = 1024*4 + 3;


    public static void initialize(Context context){
        initNetworkJob(context);
    }

    public static void initNetworkJob(Context context) {
        // Runs no sooner than 1 s after scheduling, once the battery is not low and any network is
        // connected. The 5 s override deadline lets it run even if those conditions are still
        // unmet.
        JobInfo jobInfo = new JobInfo.Builder(JOB_NETWORK_CHANGED, new ComponentName(context, NetworkJobService.class))
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1000)
                .setOverrideDeadline(5000)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    public static void initLoadAppInfoJob(Context context) {
        JobInfo jobInfo = new JobInfo.Builder(JOB_LOAD_APPINFO, new ComponentName(context, ApplicationInfoJobService.class))
                .setRequiresBatteryNotLow(true)
                .setMinimumLatency(1000)
                .setOverrideDeadline(5000)
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    public static void initAutoboyWidgetJob(Context context,PersistableBundle extras) {
        // The 1 ms latency and deadline make it run almost at once, with no conditions. The
        // caller's extras reach the service through the job parameters, and persistence keeps the
        // job across a reboot.
        JobInfo jobInfo = new JobInfo.Builder(JOB_UPDATE_WIDGET, new ComponentName(context, AutoboyWidgetJobService.class))
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .setExtras(extras)
                .setPersisted(true)
                .build();

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

}
