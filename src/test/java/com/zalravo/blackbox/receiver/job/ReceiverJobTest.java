package com.zalravo.blackbox.receiver.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalravo.blackbox.StartGate;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.preference.app.AppInfo;
import com.zalravo.blackbox.recode.service.AlarmReceiver;
import com.zalravo.blackbox.recode.service.RecorderService;
import com.zalravo.blackbox.video.youtube.UploadService;

/**
 * Receivers and jobs: the scheduled installed-apps and network jobs as the system runs them, and the alarm
 * receiver that wakes RecorderService while the screen is off.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverJobTest {

    private Application app;
    private JobScheduler scheduler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        scheduler = app.getSystemService(JobScheduler.class);
    }

    private void grantAll() {
        StartGate.grantAll(app);
    }

    /** Plays the system: runs the pending job of this id in a new instance of its service. */
    private <T extends JobService> T run(int jobId, Class<T> cls) throws InterruptedException {
        JobInfo job = scheduler.getPendingJob(jobId);
        assertNotNull(job);
        assertEquals(cls.getName(), job.getService().getClassName());
        T service = Robolectric.buildService(cls).create().get();
        JobParameters params = new JobParameters(null, null, jobId, job.getExtras(), null, null, 0, false, false,
                false, null, null, null);
        assertTrue(service.onStartJob(params));
        for (int i = 0; i < 300 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }

    /**
     * At app start (Main.startWidgetAndNotify) the installed-apps job (4098) and the network job (4097) are
     * scheduled; the installed-apps job caches the apps, sorted by name, for the background-app picker.
     */
    @Test
    public void installedAppsJobCachesAppList() throws Exception {
        grantAll();
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.navigation";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "A Navigation";
        shadowOf(app.getPackageManager()).installPackage(other);

        JobSchedulerHelper.scheduleNetworkJob(app);
        JobSchedulerHelper.scheduleApplicationInfoJob(app);
        assertEquals(JobInfo.NETWORK_TYPE_ANY, scheduler.getPendingJob(4097).getNetworkType());
        assertTrue(scheduler.getPendingJob(4098).isRequireBatteryNotLow());

        ApplicationInfoJobService service = run(4098, ApplicationInfoJobService.class);
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        List<AppInfo> apps = ((GlobalApplication) app).getSessionList();
        assertNotNull(apps);
        assertTrue(apps.size() >= 2);
        assertEquals("org.example.navigation", apps.get(0).applicationInfo.packageName);
    }

    /**
     * The network job starts the YouTube upload only for a linked account with auto upload on, and asks to run
     * again; with permissions missing it does nothing.
     */
    @Test
    public void networkJobStartsUploadForLinkedAccount() throws Exception {
        JobSchedulerHelper.requestNetworkJob(app);
        NetworkJobService idle = run(4097, NetworkJobService.class);
        assertFalse(shadowOf(idle).getIsJobFinished());

        grantAll();
        NetworkJobService unlinked = run(4097, NetworkJobService.class);
        assertTrue(shadowOf(unlinked).getIsRescheduleNeeded());
        assertNull(shadowOf(app).getNextStartedService());

        PreferenceStore.setAccountName(app, "driver@example.com");
        PreferenceStore.setYoutubeChannelLinked(app, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_sharpen), true).commit();
        NetworkJobService linked = run(4097, NetworkJobService.class);
        assertTrue(shadowOf(linked).getIsRescheduleNeeded());
        Intent upload = shadowOf(app).getNextStartedService();
        assertNotNull(upload);
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
    }

    /** The wake-up alarm is handed to RecorderService only while the screen is off. */
    @Test
    public void alarmWakesRecorderServiceWithScreenOff() {
        Intent alarm = new Intent(app, AlarmReceiver.class).setAction("com.zalravo.blackbox.recode.service.alarm");
        PowerManager power = app.getSystemService(PowerManager.class);
        shadowOf(power).setIsInteractive(true);
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(power).setIsInteractive(false);
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(RecorderService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.zalravo.blackbox.recode.service.alarm", started.getAction());
    }
}
