package com.zalravo.blackbox.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalravo.blackbox.StartGate;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.service.RecorderService;

import wei.mark.standout.StandOutWindow;

/**
 * Notifications: the channels made at app start, and the recording service's foreground notification whose
 * record, photo and stop buttons send StandOut intents to RecorderService.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks a view of an applied RemoteViews and returns the service intent its PendingIntent started. */
    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        return shadowOf(app).getNextStartedService();
    }

    private void assertServiceAction(String action, Intent intent) {
        assertNotNull(action, intent);
        assertEquals(action, intent.getAction());
        assertEquals(RecorderService.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void appStartMakesChannelsAndRecorderShowsNotificationWithActions() {
        // GlobalApplication.onCreate ran when the app started.
        NotificationChannel recording = manager.getNotificationChannel("AUTOBOY_RECORDING_NOTIFICATIONS");
        assertEquals(NotificationManager.IMPORTANCE_LOW, recording.getImportance());
        assertEquals("Recording", recording.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel("AUTOBOY_ALERT_NOTIFICATIONS").getImportance());
        for (String id : new String[]{"AUTOBOY_GENERAL_NOTIFICATIONS", "AUTOBOY_JOB_SCHEDULER_NOTIFICATIONS",
                "AUTOBOY_UPLOAD_NOTIFICATIONS", "SCREEN_RECORDING_CHANNEL_ID", "AUTOBOY_PERMISSION_CHANNEL_ID"}) {
            assertNotNull(id, manager.getNotificationChannel(id));
        }

        StartGate.grantAll(app);
        RecorderService service = Robolectric.buildService(RecorderService.class).create().get();
        // The Recorder screen shows the service's window with StandOut's show intent.
        service.onStartCommand(StandOutWindow.getShowIntent(app, RecorderService.class, 0), 0, 1);
        for (int i = 0; i < 4; i++) {
            idle();
        }
        while (shadowOf(app).getNextStartedService() != null) {
            // drop what the start itself sent
        }

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(100011, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("AUTOBOY_RECORDING_NOTIFICATIONS", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertServiceAction(StandOutWindow.ACTION_TOGGLE_RECORDING, click(view, R.id.btn_recording));
        assertServiceAction(StandOutWindow.ACTION_TOGGLE_PHOTO, click(view, R.id.btn_photo));
        assertServiceAction(StandOutWindow.ACTION_CLOSE_ALL, click(view, R.id.notification_stoptime));
        assertServiceAction(StandOutWindow.ACTION_CLOSE_ALL, click(view, R.id.notification_time_infi));
        assertNotNull(click(view, R.id.notification_root));
    }

    /**
     * Without a service the recording notification is posted as ongoing; later calls patch it in place (timer text,
     * stop views, new click target for another intent action); cancel removes it with the permission notice, while
     * an alert stays and opens the Recorder.
     */
    @Test
    public void helperPatchesRecordingNotificationAndCancels() {
        NotificationHelper helper = new NotificationHelper(app);
        helper.updateForegroundNotification(StandOutWindow.getGoHomeIntent(app, RecorderService.class, 0), true,
                false, false, R.string.alert_recording, null, 0);
        Notification first = shadowOf(manager).getNotification(100011);
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR, first.flags);
        View view = first.contentView.apply(app, new FrameLayout(app));
        assertEquals(View.VISIBLE, view.findViewById(R.id.notification_stoptime).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.notification_time_infi).getVisibility());

        helper.updateForegroundNotification(StandOutWindow.getHideIntent(app, RecorderService.class, 0), true,
                true, false, R.string.alert_recording, "00:12", 0);
        view = shadowOf(manager).getNotification(100011).contentView.apply(app, new FrameLayout(app));
        assertEquals("00:12", ((TextView) view.findViewById(R.id.notification_time)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.notification_time_infi).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.notification_stoptime).getVisibility());
        assertServiceAction(StandOutWindow.ACTION_HIDE, click(view, R.id.notification_root));

        helper.showPermissionNotification("Storage", "Allow", "Folder", "ACTION_STORAGE_ACCESS_PERMISSION_ERROR", "/x");
        helper.showAlert("Stopped", "Battery low");
        assertEquals(3, shadowOf(manager).size());
        helper.cancelNotifications();
        assertNull(shadowOf(manager).getNotification(100011));
        assertNull(shadowOf(manager).getNotification(100017));
        Notification alert = shadowOf(manager).getNotification(100015);
        assertEquals("AUTOBOY_ALERT_NOTIFICATIONS", alert.getChannelId());
        assertEquals(Recorder.class.getName(),
                shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The per-second timer updates of a long recording leave the posted notification the same size. */
    @Test
    public void timerUpdatesDoNotGrowTheRecordingNotification() {
        NotificationHelper helper = new NotificationHelper(app);
        Intent home = StandOutWindow.getGoHomeIntent(app, RecorderService.class, 0);
        helper.updateForegroundNotification(home, true, true, false, R.string.alert_recording, null, 1);
        helper.updateForegroundNotification(home, true, true, false, R.string.alert_recording, "00:02", 2);
        int size = contentSize();
        for (int second = 3; second < 60; second++) {
            helper.updateForegroundNotification(home, true, true, false, R.string.alert_recording,
                    String.format("00:%02d", second), second);
        }
        assertEquals(size, contentSize());
    }

    private int contentSize() {
        Parcel parcel = Parcel.obtain();
        shadowOf(manager).getNotification(100011).contentView.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }
}
