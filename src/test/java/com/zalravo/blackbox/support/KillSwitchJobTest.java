package com.zalravo.blackbox.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalravo.blackbox.StartGate;
import com.zalravo.blackbox.Main;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.history.VideoListProActivity;
import com.zalravo.blackbox.preference.SettingActivity;
import com.zalravo.blackbox.util.RecordingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Open screens close when the recorder broadcasts ACTION_KILL_PROCESS; the background
 * location screen and the pro video list hand over to Main.
 */
@RunWith(RobolectricTestRunner.class)
public class KillSwitchJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openScreensCloseOnTheKillBroadcast() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Activity location = Robolectric.buildActivity(CheckBackgroundLocationPermissionActivity.class).setup().get();
        idle();
        assertFalse(settings.isFinishing());

        // As Recorder.killProcess and RecorderServiceBase send it.
        RecordingUtils.sendBroadcastAction(app, "ACTION_KILL_PROCESS");
        idle();
        assertTrue(settings.isFinishing());
        assertTrue(location.isFinishing());
    }

    @Test
    public void backgroundLocationScreenClosesOrGoesOnToMain() {
        CheckBackgroundLocationPermissionActivity closed = Robolectric.buildActivity(CheckBackgroundLocationPermissionActivity.class).setup().get();
        closed.findViewById(R.id.btn_permission_close).performClick();
        assertTrue(closed.isFinishing());

        // The system creates the permission library's provider (declared in the manifest) at process start.
        Robolectric.setupContentProvider(com.gun0912.tedpermission.provider.TedPermissionProvider.class);
        shadowOf(app).grantPermissions(CheckBackgroundLocationPermissionActivity.PERMISSIONS);
        Intent intent = new Intent().putExtra("forceStartRecording", true);
        CheckBackgroundLocationPermissionActivity granted = Robolectric.buildActivity(CheckBackgroundLocationPermissionActivity.class, intent).setup().get();
        granted.findViewById(R.id.btn_setting).performClick();
        // The permission library's screen answers at once, as everything asked for is granted.
        Intent ask = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(com.gun0912.tedpermission.TedPermissionActivity.class, ask).setup();
        idle();
        assertTrue(granted.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("forceStartRecording", false));
    }

    @Test
    public void proVideoListSendsToMainUntilEverythingIsGranted() {
        VideoListProActivity missing = Robolectric.buildActivity(VideoListProActivity.class).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        StartGate.grantAll(app);
        VideoListProActivity granted = Robolectric.buildActivity(VideoListProActivity.class).setup().get();
        idle();
        assertFalse(granted.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
