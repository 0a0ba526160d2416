package com.zalravo.blackbox.recode.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import com.zalravo.blackbox.StartGate;
import com.zalravo.blackbox.ProcessState;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.recode.CameraRenderer;
import com.zalravo.blackbox.recode.EncoderListener;
import com.zalravo.blackbox.recode.RecordingCameraView;
import com.zalravo.blackbox.util.StorageConfig;

/**
 * Plays the device for the recorder tests (RecordJobTest, SnapshotJobTest, EmergencyJobTest, AutoStopJobTest):
 * a granted app with a back camera, camcorder profiles, an accelerometer and free storage, the GL thread that reports the preview surface, and the
 * encoder that writes the segment file and reports it finished. Everything else is the app's own code: the service
 * is created and bound the way Recorder binds it, and started with startBackground(true).
 */
final class RecorderHarness {

    final Application app = RuntimeEnvironment.getApplication();
    RecorderService service;
    RecorderServiceInterface.RecorderServiceStub binder;

    RecorderHarness() {
        StartGate.grantAll(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new process: the write handle of blackbox.db (a process-wide static) must not point at an earlier test's file.
        try {
            ProcessState.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The storage root, as the app's start sets it (AdUtils from Main); static, so set anew for each test.
        ((GlobalApplication) app).updateRootPathFromSettings(false);
        // 10 GiB free on the storage the recordings go to.
        ShadowStatFs.registerStats(StorageConfig.getBaseDir(), 4 * 1024 * 1024, 2621440, 2621440);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        for (int quality : new int[] {CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH,
                CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_1080P}) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                    30, quality, 2, 2, 4000000, 30, 1280, 720, 3, 96000, 44100, 1));
        }
    }

    /** Stores a list setting under the key the app reads (a string resource name). */
    RecorderHarness setting(int keyRes, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(keyRes), value).commit();
        return this;
    }

    RecorderHarness flag(int keyRes, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(keyRes), value).commit();
        return this;
    }

    /** Creates the service and binds it as Recorder does, without starting to record. */
    RecorderService create() throws Exception {
        service = Robolectric.buildService(RecorderService.class).create().get();
        binder = (RecorderServiceInterface.RecorderServiceStub) service.onBind(new Intent(app, RecorderService.class));
        return service;
    }

    /** Binds, asks for a background recording (Recorder's startBackground(true)) and lets the GL thread report. */
    RecorderService startRecording() throws Exception {
        if (service == null) {
            create();
        }
        binder.startBackground(true);
        idle(500);
        surfaceCreated();
        await(() -> service.isRecording(), 3000);
        return service;
    }

    /** The GL thread's onSurfaceCreated: the camera texture exists and is handed to the view's encoder listener. */
    void surfaceCreated() throws Exception {
        RecordingCameraView view = service.getRecorderView();
        CameraRenderer renderer = (CameraRenderer) field(view, "renderer");
        SurfaceTexture texture = new SurfaceTexture(0);
        Field f = CameraRenderer.PreviewRenderer.class.getDeclaredField("surfaceTexture");
        f.setAccessible(true);
        f.set(renderer.getRenderer(), texture);
        ((EncoderListener) field(view, "callback")).onSurfaceCreated(texture);
        idle(500);
    }

    /** The encoder wrote the segment (size bytes, sparse) at the view's current path. */
    String writeSegment(long size) throws Exception {
        String path = service.getRecorderView().getSaveFilePath();
        new File(path).getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(size);
        }
        return path;
    }

    /** The encoder thread closed the file: CameraRenderer's IRecorderCallback.onRecordStopped. */
    void encoderFinished(String path) throws Exception {
        CameraRenderer renderer = (CameraRenderer) field(service.getRecorderView(), "renderer");
        renderer.onRecordStopped(path, 60000L);
        idle(10);
    }

    /** Ends the service (timers, receivers, window) so nothing of it runs into the next test. */
    void destroy() {
        if (service != null) {
            service.onDestroy();
            service = null;
        }
    }

    static Object field(Object target, String name) throws Exception {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while background threads (timer, AsyncTask executor) work, until cond holds. */
    static boolean await(BooleanSupplier cond, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }

    /** A client (the Recorder activity) registered through the binder; visible decides isActivityVisible. */
    static class Client extends RecorderServiceCallback.Stub {
        boolean visible;
        int finished;

        Client(boolean visible) {
            this.visible = visible;
        }

        @Override public void onRelaunch(String msg) { }
        @Override public void checkAlive() { }
        @Override public void onFinish() { finished++; }
        @Override public void onBackgroundRecordingChanged(boolean background) { }
        @Override public void onRecordingStarted() { }
        @Override public void onRecordingStopped() { }
        @Override public void onCaptureStarted() { }
        @Override public void onCaptureStopped() { }
        @Override public void onGpsFixed() { }
        @Override public boolean isVisible() { return visible; }
        @Override public void onReset() { }
        @Override public void onMessage(String message) { }
        @Override public boolean isReady() { return false; }
        @Override public void onStatus() { }
    }
}
