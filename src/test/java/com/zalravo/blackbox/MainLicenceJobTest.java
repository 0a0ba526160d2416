package com.zalravo.blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.util.RecordingUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Licence path of Main: with the pro app installed, Main binds its licence service; the
 * stand-in refuses, so Main asks for the pro version and the free path goes on to the recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class MainLicenceJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent licence = new Intent("com.zalravo.autoboy.LicenseService").setPackage("com.zalravo.autoboy");

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StartGate.grantAll(app);
        PreferenceStore.saveBoolean(app, "PREF_IS_SHOW_NEW_FEATURE2", true);

        // The pro app, signed with the same key, is installed and serves the licence service.
        Signature key = new Signature("0123456789abcdef");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{key};
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.zalravo.autoboy";
        pro.signatures = new Signature[]{key};
        pro.applicationInfo = new ApplicationInfo();
        pro.applicationInfo.packageName = pro.packageName;
        shadowOf(app.getPackageManager()).installPackage(pro);
        RefusingLicenseService service = Robolectric.buildService(RefusingLicenseService.class, licence).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(licence,
                new ComponentName("com.zalravo.autoboy", "com.zalravo.autoboy.LicenseService"), service.onBind(licence));
    }

    @Test
    public void refusedLicenceAsksForProAndTheFreePathGoesOn() {
        Main main = launchMain();
        // Bound, asked and let go again.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(RecordingUtils.getGlobalApplication(app).isProUser());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.use_recording_requires_pro_version),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // "Close": the free version goes on to the recorder.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Main's start-up check runs in the background and posts its result.
        for (int i = 0; i < 100 && !main.isFinishing(); i++) {
            sleep(20);
            idle(100);
        }
        Intent next;
        Intent recorder = null;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (Recorder.class.getName().equals(next.getComponent().getClassName())) {
                recorder = next;
            }
        }
        assertNotNull(recorder);
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainClosesOnTheKillBroadcast() {
        Main main = launchMain();
        assertFalse(main.isFinishing());
        RecordingUtils.sendBroadcastAction(app, "ACTION_KILL_PROCESS");
        idle(0);
        assertTrue(main.isFinishing());
    }

    private Main launchMain() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        idle(500);
        return main;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
