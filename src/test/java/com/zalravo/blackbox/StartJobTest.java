package com.zalravo.blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.service.RecorderService;
import com.zalravo.blackbox.support.CheckPermissionActivity;
import com.zalravo.blackbox.util.StorageConfig;
import com.zalravo.blackbox.vo.MovieData;

import wei.mark.standout.StandOutWindow;

/**
 * The start. Main checks the gate, CheckPermissionActivity asks for what is missing, NewFeature is shown on the
 * first run, and Recorder binds RecorderService, which shows its floating window. The test plays the system's part:
 * it grants, creates the activities the app starts, and creates the service the Recorder binds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storageMounted() {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @Test
    public void firstStartGoesThroughPermissionsAndNewFeatureToTheRecorderWindow() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(Main.class, launch).setup();
        Intent next = nextActivity(CheckPermissionActivity.class);

        grantAll(true);
        Robolectric.buildActivity(CheckPermissionActivity.class, next).setup();
        next = nextActivity(Main.class);
        Robolectric.buildActivity(Main.class, next).setup();
        next = nextActivity(NewFeature.class);

        Activity newFeature = Robolectric.buildActivity(NewFeature.class, next).setup().get();
        newFeature.findViewById(R.id.btnXOk).performClick();
        assertTrue(PreferenceStore.getBoolean2(app, "PREF_IS_SHOW_NEW_FEATURE2", false));
        View window = recorderWindow(nextActivity(Recorder.class));
        // NewFeature's proposed style (0) is the home-and-preview screen.
        assertNotNull(window.findViewById(R.id.homeScreenView));
    }

    @Test
    public void returningUserWithClipsStartsToTheWindowThatShowsThem() throws Exception {
        ProcessState.reset();
        PreferenceStore.saveBoolean(app, "PREF_IS_SHOW_NEW_FEATURE2", true);
        BlackboxDatabase db = new BlackboxDatabase(app);
        File dir = new File(StorageConfig.getAutoboyDir());
        dir.mkdirs();
        for (int i = 1; i <= 2; i++) {
            File clip = new File(dir, "clip" + i + ".mp4");
            try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
                file.setLength(64 * 1024);
            }
            db.insertMovie(new MovieData(0, clip.getPath(), i * 60000L, i * 120000L, 64 * 1024, 1, 0, 60, "1280x720"));
        }
        grantAll(true);
        Robolectric.buildActivity(Main.class).setup();
        LinearLayout clips = recorderWindow(nextActivity(Recorder.class)).findViewById(R.id.movie_items_layout);
        AppIdle.waitFor(() -> clips.getChildCount() > 0 && clips.getChildAt(0).findViewById(R.id.movie_item_image) != null);
    }

    @Test
    public void mainSendsToPermissionsWhileAnythingIsMissingAndSkipsNewFeatureOnceSeen() throws Exception {
        PreferenceStore.saveBoolean(app, "PREF_IS_SHOW_NEW_FEATURE2", true);

        grantAll(false);
        Robolectric.buildActivity(Main.class).setup();
        assertEquals("battery exemption missing", CheckPermissionActivity.class.getName(),
                nextActivity(CheckPermissionActivity.class).getComponent().getClassName());

        grantAll(true);
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        Robolectric.buildActivity(Main.class).setup();
        nextActivity(CheckPermissionActivity.class);

        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(Main.class).setup();
        nextActivity(CheckPermissionActivity.class);

        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(Main.class).setup();
        nextActivity(Recorder.class);
    }

    /** The system creates the service on the Recorder's bind and hands its binder over; returns the service's window. */
    private View recorderWindow(Intent recorder) {
        Intent bind = StandOutWindow.getShowIntent(app, RecorderService.class, 0);
        RecorderService service = Robolectric.buildService(RecorderService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RecorderService.class), service.onBind(bind));
        Robolectric.buildActivity(Recorder.class, recorder).setup();
        idle();

        View window = null;
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            if (view.getContext() == service) {
                window = view;
            }
        }
        assertNotNull("RecorderService shows its window", window);
        assertEquals(View.VISIBLE, window.getVisibility());
        return window;
    }

    private void grantAll(boolean batteryExempt) {
        shadowOf(app).grantPermissions(CheckPermissionActivity.permissions);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(app.getPackageName(), batteryExempt);
    }

    /**
     * The next activity the app starts, which must be of the given class. Main's setup ends in a background task that
     * posts its result to the main thread, so this waits a little for it.
     */
    private Intent nextActivity(Class<? extends Activity> expected) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                assertEquals(expected.getName(), next.getComponent().getClassName());
                assertNull("only one screen is started", shadowOf(app).peekNextStartedActivity());
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started; expected " + expected.getSimpleName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
