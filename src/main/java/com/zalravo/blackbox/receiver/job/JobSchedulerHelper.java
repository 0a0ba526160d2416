package com.zalravo.blackbox.receiver.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public class JobSchedulerHelper {

    /**
     * Job ids 4097, 4098 and 4099 are kept distinct per service. Scheduling again with the same id
     * replaces the pending job of that id.
     */
    public static void scheduleWidgetUpdate(Context context, PersistableBundle bundle) {
        // A 1 ms latency and deadline make the widget job run almost at once. setPersisted keeps
        // it across reboots.
        JobInfo.Builder b = new JobInfo.Builder(4099, new ComponentName(context, AutoboyWidgetJobService.class))
                .setMinimumLatency(1L)
                .setOverrideDeadline(1L)
                .setExtras(bundle)
                .setPersisted(true);
        ((JobScheduler) context.getSystemService("jobscheduler")).schedule(b.build());
    }

    public static void scheduleApplicationInfoJob(final Context context) {

        // Runs 1 to 5 seconds after scheduling. Once the 5 s deadline passes, the battery
        // requirement no longer holds it back.
        JobInfo.Builder b = new JobInfo.Builder(4098, new ComponentName(context, ApplicationInfoJobService.class))
                .setRequiresBatteryNotLow(true)
                .setMinimumLatency(1000L)
                .setOverrideDeadline(5000L);

        ((JobScheduler)context.getSystemService("jobscheduler")).schedule(b.build());
    }

    public static void scheduleNetworkJob(final Context context) {
        // As above, the network and battery requirements stop gating the job at the 5 s deadline.
        JobInfo.Builder b = new JobInfo.Builder(4097, new ComponentName(context, NetworkJobService.class))
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(1)
                .setMinimumLatency(1000L)
                .setOverrideDeadline(5000L);

        ((JobScheduler) context.getSystemService("jobscheduler")).schedule(b.build());
    }

    public static void requestNetworkJob(final Context context) {
        scheduleNetworkJob(context);
    }
}
