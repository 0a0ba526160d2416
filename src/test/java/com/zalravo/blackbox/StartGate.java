package com.zalravo.blackbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.PowerManager;

import org.robolectric.shadows.ShadowSettings;

import com.zalravo.blackbox.support.CheckPermissionActivity;

/** Grants what Main's start gate checks, as a user allowing all on CheckPermissionActivity would. */
public final class StartGate {

    private StartGate() {
    }

    public static void grantAll(Application app) {
        shadowOf(app).grantPermissions(CheckPermissionActivity.permissions);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }
}
