package com.zalravo.blackbox.recode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;

import com.zalravo.blackbox.StartGate;
import com.zalravo.blackbox.ProcessState;
import com.zalravo.blackbox.AutoStartDialog;
import com.zalravo.blackbox.Main;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.widget.AutoboyWidgetProvider;
import com.zalravo.blackbox.recode.widget.WidgetUpdater;
import com.zalravo.blackbox.util.IntentHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * With the car-dock option on, CarDockEventDetectService turns dock and power events into an
 * auto start (AutoStartDialog -> Main -> Recorder); with voice commands on, spoken words reach
 * RecorderService.
 */
@RunWith(RobolectricTestRunner.class)
public class CarDockJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ProcessState.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void carDockEventStartsRecordingThroughAutoStartDialogAndMain() {
        setDockOption(1);
        grantAll();
        PreferenceStore.saveBoolean(app, "PREF_IS_SHOW_NEW_FEATURE2", true);
        startDetector();

        Intent dock = new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR);
        app.sendBroadcast(dock);
        idle(0);
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoStartDialog.class.getName(), dialogIntent.getComponent().getClassName());

        AutoStartDialog dialog = Robolectric.buildActivity(AutoStartDialog.class, dialogIntent).setup().get();
        idle(6000);
        assertTrue(dialog.isFinishing());
        Intent mainIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), mainIntent.getComponent().getClassName());

        Robolectric.buildActivity(Main.class, mainIntent).setup();
        idle(1000);
        Intent recorder = nextActivity(Recorder.class);
        assertNotNull(recorder);
        assertTrue(recorder.getBooleanExtra("forceStartRecording", false));
    }

    @Test
    public void eachDockOptionReactsToItsOwnEvent() {
        Intent dock = new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR);
        Intent power = new Intent(Intent.ACTION_POWER_CONNECTED);

        // Off: the detector stops itself, so no event registers.
        setDockOption(0);
        ServiceController<CarDockEventDetectService> off = startDetector();
        assertTrue(shadowOf(off.get()).isStoppedBySelf());
        off.destroy();
        shadowOf(app).clearNextStartedActivities();

        // Car dock: docking starts, power does not; an undocking does not.
        setDockOption(1);
        ServiceController<CarDockEventDetectService> carDock = startDetector();
        app.sendBroadcast(power);
        app.sendBroadcast(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(dock);
        idle(0);
        assertEquals(AutoStartDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        carDock.destroy();

        // Power connected: power starts, docking does not.
        setDockOption(2);
        startDetector();
        app.sendBroadcast(dock);
        idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(power);
        idle(0);
        assertEquals(AutoStartDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detectorStoppedForOffOptionArmsNoRestart() {
        setDockOption(0);
        ServiceController<CarDockEventDetectService> off = startDetector();
        off.destroy();
        assertNull("no restart alarm while off", shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void voiceCommandsReachTheRecorderService() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_camera_wide_angle), true).commit();
        ServiceController<CarDockEventDetectService> detector = startDetector();
        idle(0);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(recognizer);

        // The home-screen widget is drawn first; its record button keeps the clip, a spoken "play" does not.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AutoboyWidgetProvider.class, R.layout.layout_widget);
        new WidgetUpdater(app, false, false, 0, null).run();
        Intent play = say(recognizer, "hello", "play");
        assertEquals("ACTION_SAVE_RESTART_RECORDING", play.getAction());
        assertFalse(play.getBooleanExtra("isSaveRecording", true));
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.widget2_icon).performClick();
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("isSaveRecording", false));
        assertEquals("STOP_RECORDING", say(recognizer, "stop").getAction());
        assertEquals("ACTION_STOP_RECORDING", say(recognizer, "finish").getAction());

        // Turning the voice option off stops listening; the detector then has nothing to do.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.key_camera_wide_angle), false).commit();
        app.sendBroadcast(new Intent("ACTION_VOICE_RECOGNIZER_CHANGED").setPackage(app.getPackageName()));
        idle(1000);
        assertTrue(shadowOf(recognizer).isDestroyed());
        detector.destroy();
    }

    private Intent say(SpeechRecognizer recognizer, String... words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(recognizer).triggerOnResults(results);
        idle(0);
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(RecorderService.class.getName(), sent.getComponent().getClassName());
        return sent;
    }

    /** The car-dock option of the connection settings: 0 off, 1 car dock, 2 power connected. */
    private void setDockOption(int index) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_startup_rotation), String.valueOf(index)).commit();
    }

    /** Starts the detector as Main and the settings screen do, and as the system then runs it. */
    private ServiceController<CarDockEventDetectService> startDetector() {
        Intent intent = new Intent(app, CarDockEventDetectService.class);
        IntentHelper.startCarDockService(app);
        idle(0);
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            assertEquals(CarDockEventDetectService.class.getName(), started.getComponent().getClassName());
            intent = started;
        }
        ServiceController<CarDockEventDetectService> controller = Robolectric.buildService(CarDockEventDetectService.class, intent).create();
        if (!shadowOf(controller.get()).isStoppedBySelf()) {
            controller.startCommand(0, 1);
        }
        idle(0);
        return controller;
    }

    private void grantAll() {
        StartGate.grantAll(app);
    }

    private Intent nextActivity(Class<?> type) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
