package com.zalravo.blackbox.recode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.vo.MovieData;

/**
 * Emergency: an impact over the shock threshold, seen by ShakeDetector on the accelerometer, puts the recorder
 * in emergency (manual) mode for the set time; the clip is kept as an event (type 2) even with always-save off.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyJobTest {

    private final RecorderHarness device = new RecorderHarness();

    @After
    public void tearDown() {
        device.destroy();
    }

    @Test
    public void impactOverThreshold_startsEmergency_clipKeptAsEvent() throws Exception {
        device.flag(R.string.key_background_enabled, false); // always-save off: only event clips are kept
        RecorderService service = device.startRecording();
        String path = device.writeSegment(400 * 1024);

        shake(30f);
        assertEquals("emergency (manual) mode", 2, service.getRecordMode());
        assertFalse("the running segment is closed to be kept", service.isRecording());
        device.encoderFinished(path);

        String saved = path.replace("_recording.", ".");
        BlackboxDatabase db = new BlackboxDatabase(device.app);
        assertTrue("event clip saved", RecorderHarness.await(() -> db.getMovieByFilename(saved) != null, 5000));
        MovieData clip = db.getMovieByFilename(saved);
        assertEquals("kept as an event", 2, clip.getType());

        // The clip recorded during the emergency (60 s by default) is an event too; loop recording follows its close.
        assertTrue("emergency clip recording", RecorderHarness.await(() -> service.isRecording(), 3000));
        String emergency = device.writeSegment(400 * 1024);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse("the emergency clip is closed", service.isRecording());
        device.encoderFinished(emergency);
        String kept = emergency.replace("_recording.", ".");
        assertTrue("emergency clip saved", RecorderHarness.await(() -> db.getMovieByFilename(kept) != null, 5000));
        assertEquals("emergency clip kept as an event", 2, db.getMovieByFilename(kept).getType());
        RecorderHarness.idle(600);
        assertEquals(1, service.getRecordMode());
    }

    @Test
    public void softBumpOrSensorOff_noEmergency() throws Exception {
        RecorderService service = device.startRecording();
        shake(2f);
        assertEquals("below the threshold", 1, service.getRecordMode());
        assertTrue(service.isRecording());
        device.destroy();

        device.flag(R.string.pref_key_gps_approve_time, false); // impact sensor setting off
        device.service = null;
        RecorderService second = device.startRecording();
        assertTrue(sensors().getListeners().isEmpty());
        assertEquals(1, second.getRecordMode());
    }

    @Test
    public void impactSensitivityChosenInSettingsSetsTheThreshold() throws Exception {
        RecorderService service = device.startRecording();
        shake(15f);
        assertEquals("the default (Low) needs a harder impact", 1, service.getRecordMode());

        device.setting(R.string.pref_key_detect_sensitivity, "4"); // Very high, as the settings screen stores it
        RecordingUtils.sendBroadcastAction(device.app, "ACTION_SENSOR_VALUE_CHANGED");
        RecorderHarness.idle(10);
        shake(15f);
        assertEquals(2, service.getRecordMode());
    }

    private ShadowSensorManager sensors() {
        return shadowOf(device.app.getSystemService(SensorManager.class));
    }

    /** Two accelerometer samples 110 ms apart whose axes change by delta each. */
    private void shake(float delta) throws Exception {
        Sensor accelerometer = device.app.getSystemService(SensorManager.class).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {0f, 0f, 9.8f}).build());
        Thread.sleep(110);
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {delta, delta, 9.8f + delta}).build());
        RecorderHarness.idle(10);
    }
}
