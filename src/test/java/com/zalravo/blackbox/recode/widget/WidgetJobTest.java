package com.zalravo.blackbox.recode.widget;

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
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalravo.blackbox.StartGate;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.history.VideoListActivity;
import com.zalravo.blackbox.preference.SettingActivity;
import com.zalravo.blackbox.receiver.job.AutoboyWidgetJobService;
import com.zalravo.blackbox.recode.service.RecorderService;

/**
 * Widget: the home-screen widget's update schedules the redraw job, the job draws the record icon and binds the
 * stop, list, settings and save-and-restart buttons; while recording the icon blinks.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {

    private Application app;
    private AppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        StartGate.grantAll(app);
    }

    /** Plays the system running the pending widget job; returns the job service. */
    private AutoboyWidgetJobService runWidgetJob() {
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(4099);
        assertNotNull(job);
        assertEquals(AutoboyWidgetJobService.class.getName(), job.getService().getClassName());
        AutoboyWidgetJobService service = Robolectric.buildService(AutoboyWidgetJobService.class).create().get();
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false,
                false, false, null, null, null);
        assertTrue(service.onStartJob(params));
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private int icon(int widgetId) {
        ImageView icon = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget2_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private Intent clickService(View widget, int id) {
        widget.findViewById(id).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(RecorderService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void clickActivity(View widget, int id, Class<?> expected) {
        widget.findViewById(id).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(expected.getName(), target.activityInfo.name);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void placedWidgetIsDrawnByJobWithButtons() {
        int id = shadowOf(widgets).createWidget(AutoboyWidgetProvider.class, R.layout.layout_widget);
        AutoboyWidgetJobService service = runWidgetJob();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());

        assertEquals(R.drawable.ic_widget_rec, icon(id));
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals("ACTION_STOP_RECORDING", clickService(widget, R.id.widget2_btn_stop).getAction());
        Intent record = clickService(widget, R.id.widget2_icon);
        assertEquals("ACTION_SAVE_RESTART_RECORDING", record.getAction());
        assertTrue(record.getBooleanExtra("isSaveRecording", false));
        assertTrue(record.getBooleanExtra("isPaidBackgroundRecording", false));
        clickActivity(widget, R.id.widget2_btn_list, VideoListActivity.class);
        clickActivity(widget, R.id.btn_setting, SettingActivity.class);
    }

    /**
     * The recorder schedules a redraw each second with its state: odd seconds show the off icon (the emergency icon
     * during an emergency recording), even seconds the record icon. The widget service (before Android O, and at app
     * start) draws the same way and then stops.
     */
    @Test
    public void recordingIconBlinks() throws InterruptedException {
        int id = shadowOf(widgets).createWidget(AutoboyWidgetProvider.class, R.layout.layout_widget);
        PersistableBundle extras = new PersistableBundle();
        extras.putBoolean("isRecording", true);
        extras.putBoolean("isEmergencyMode", false);
        extras.putInt("recordingTime", 7);
        com.zalravo.blackbox.receiver.job.JobSchedulerHelper.scheduleWidgetUpdate(app, extras);
        runWidgetJob();
        assertEquals(R.drawable.ic_widget_rec_off, icon(id));

        extras.putBoolean("isEmergencyMode", true);
        com.zalravo.blackbox.receiver.job.JobSchedulerHelper.scheduleWidgetUpdate(app, extras);
        runWidgetJob();
        assertEquals(R.drawable.ic_widget_emer_on, icon(id));

        Intent intent = new Intent(app, AutoboyWidgetService.class);
        intent.putExtra("isRecording", true);
        intent.putExtra("recordingTime", 8);
        AutoboyWidgetService service = Robolectric.buildService(AutoboyWidgetService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        for (int i = 0; i < 200 && icon(id) != R.drawable.ic_widget_rec; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.drawable.ic_widget_rec, icon(id));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
