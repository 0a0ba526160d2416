package com.zalravo.blackbox.recode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.zalravo.blackbox.AutoStopDialog;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;

/**
 * Auto-stop: a power disconnect (RECORDER_KILL_FROM_DISCONNECT_POWER, as CarDockReceiver sends it) or a low battery
 * counts down and then stops the recorder; AutoStopDialog counts down and sends the stop; a ringing call pauses the
 * recording and it resumes when the call ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoStopJobTest {

    private final RecorderHarness device = new RecorderHarness();

    @After
    public void tearDown() {
        device.destroy();
    }

    @Test
    public void powerDisconnect_countsDownThenStopsRecorder() throws Exception {
        RecorderService service = device.startRecording(); // default option: stop 30 s after the disconnect
        command(service, "RECORDER_KILL_FROM_DISCONNECT_POWER");
        assertEquals(String.format(AppUtils.getLocalizedString(device.app, R.string.stop_recode_at_bat_tick), 30),
                ShadowToast.getTextOfLatestToast());

        idleSeconds(29);
        assertFalse("still recording during the countdown", shadowOf(service).isStoppedBySelf());
        idleSeconds(3);
        assertEquals(AppUtils.getLocalizedString(device.app, R.string.stop_recode_at_power_disconnect), ShadowToast.getTextOfLatestToast());
        assertTrue("recorder stopped", shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void powerDisconnect_cancelledByReconnect_orOffInSettings() throws Exception {
        RecorderService service = device.startRecording();
        command(service, "RECORDER_KILL_FROM_DISCONNECT_POWER");
        idleSeconds(10);
        command(service, "RECORDER_CANCEL_FROM_DISCONNECT_POWER");
        idleSeconds(40);
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(service.isRecording());

        device.setting(R.string.preference_power_stop_seconds, "0"); // power-disconnect stop off
        ShadowToast.reset();
        command(service, "RECORDER_KILL_FROM_DISCONNECT_POWER");
        idleSeconds(40);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void lowBattery_belowThreePercent_countsDownThenFinishes() throws Exception {
        device.create();
        RecorderHarness.Client client = new RecorderHarness.Client(true);
        device.binder.registerCallback(client);
        device.startRecording(); // default option: 60 s

        battery(50);
        idleSeconds(70);
        assertEquals("no stop at 50 %", 0, client.finished);

        battery(2);
        idleSeconds(60);
        assertEquals(0, client.finished);
        idleSeconds(2);
        assertEquals(AppUtils.getLocalizedString(device.app, R.string.no_more_file_space), ShadowToast.getTextOfLatestToast());
        assertEquals("the recorder is told to finish", 1, client.finished);
    }

    @Test
    public void lowBattery_stopAtOnceOption_waitsForLowLevel() throws Exception {
        device.setting(R.string.preference_battery_stop_seconds, "1"); // stop at once when low
        RecorderService service = device.startRecording();

        battery(50);
        assertFalse("no stop at 50 %", shadowOf(service).isStoppedBySelf());
        assertTrue(service.isRecording());

        battery(2);
        assertTrue("stopped below 3 %", shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void autoStopDialog_sendsStopAfterCountdown_cancelSendsNone() throws Exception {
        ActivityController<AutoStopDialog> dialog = Robolectric.buildActivity(AutoStopDialog.class).setup();
        idleSeconds(9);
        assertNull(shadowOf(device.app).peekNextStartedService());
        idleSeconds(2);
        Intent stop = shadowOf(device.app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), stop.getComponent().getClassName());
        assertEquals("ACTION_STOP_RECORDING", stop.getAction());
        assertTrue(dialog.get().isFinishing());

        ActivityController<AutoStopDialog> second = Robolectric.buildActivity(AutoStopDialog.class).setup();
        androidx.appcompat.app.AlertDialog shown = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shown.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idleSeconds(12);
        assertTrue(second.get().isFinishing());
        Intent next = shadowOf(device.app).getNextStartedService();
        assertTrue(next == null || !"ACTION_STOP_RECORDING".equals(next.getAction()));
    }

    @Test
    public void ringingCall_pausesRecording_resumesWhenCallEnds() throws Exception {
        shadowOf(device.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        device.flag(R.string.preference_key_settings_permission_state, true); // pause on calls
        RecorderService service = device.startRecording();
        String path = device.writeSegment(400 * 1024);

        call(TelephonyManager.CALL_STATE_RINGING);
        assertFalse("paused for the call", service.isRecording());
        device.encoderFinished(path);
        RecorderHarness.idle(1000);
        assertFalse("stays paused during the call", service.isRecording());

        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue("resumed after the call", RecorderHarness.await(service::isRecording, 3000));

        // During an emergency recording a call does not pause it (the emergency first closes the running segment).
        String second = device.writeSegment(400 * 1024);
        service.startManualMode();
        device.encoderFinished(second);
        assertTrue(RecorderHarness.await(service::isRecording, 3000));
        call(TelephonyManager.CALL_STATE_RINGING);
        assertTrue("an emergency clip is not paused by a call", service.isRecording());
    }

    private void call(int state) {
        shadowOf(device.app.getSystemService(TelephonyManager.class)).setCallState(state);
        RecorderHarness.idle(10);
    }

    private void battery(int level) {
        device.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        RecorderHarness.idle(10);
    }

    private void command(RecorderService service, String action) {
        service.onStartCommand(new Intent(device.app, RecorderService.class).setAction(action), 0, 1);
        RecorderHarness.idle(10);
    }

    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
