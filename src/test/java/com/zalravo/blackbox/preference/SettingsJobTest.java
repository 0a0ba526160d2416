package com.zalravo.blackbox.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zalravo.blackbox.StartGate;
import com.zalravo.blackbox.Main;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.preference.app.AddApplicationDialogFragmnt;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.service.CarDockEventDetectService;
import com.zalravo.blackbox.vo.PackageVo;

import java.time.Duration;

import lib.support.preference.fragment.BasePreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screens open with their preferences, and what the user picks there is what
 * AppSettings (the recorder's side) reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingTabsShowTheirPreferencesAndSaveWhatTheRecorderReads() {
        // The way the app opens it: the action and tab extra of IntentHelper.createSettingsIntent.
        Intent intent = new Intent("com.zalravo.blackbox.preference.SettingActivity").putExtra("tab_no", 1);
        assertEquals(SettingActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.setting_pager)).getCurrentItem());

        SettingsFragment general = fragment(activity, SettingsFragment.class);
        SettingsFragment2 recording = fragment(activity, SettingsFragment2.class);
        ConnectionSettingsFragment connection = fragment(activity, ConnectionSettingsFragment.class);
        AboutFragment about = fragment(activity, AboutFragment.class);
        for (BasePreferenceFragment f : new BasePreferenceFragment[]{general, recording, connection}) {
            PreferenceScreen screen = f.getPreferenceScreen();
            assertTrue(screen.getPreferenceCount() > 0);
            assertEquals(screen.getPreferenceCount(), f.getListView().getAdapter().getCount());
        }
        assertEquals(app.getString(R.string.unlockAppNotice_altText),
                ((TextView) about.getView().findViewById(R.id.actionButton)).getText().toString());

        // General tab.
        choose(general, R.string.pref_key_detect_sensitivity, 2);
        assertEquals(3, AppSettings.getSensitivityLevel(app));
        choose(general, R.string.pref_key_gps_method, 1);
        assertEquals(1, AppSettings.getGpsMethod(app));
        choose(general, R.string.pref_key_resolution, 0);
        assertEquals(640, AppSettings.getPictureSize(app).getWidth());
        assertEquals("640x480", general.findPreference(app.getString(R.string.pref_key_resolution)).getSummary().toString());
        choose(general, R.string.pref_key_video_quality, 3);
        assertEquals(50, AppSettings.getQualityPercent(app));
        tap(general, app.getString(R.string.pref_key_gps_use));
        assertTrue(AppSettings.isGpsEnabled(app));
        tap(general, app.getString(R.string.pref_key_gps_approve_time));
        assertFalse(AppSettings.isShockDetectionEnabled(app));
        tap(general, app.getString(R.string.pref_key_screen_timer));
        assertTrue(AppSettings.isFullScreen(app));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Recording tab: the user-defined profile (1000, the last entry) enables the video settings.
        String[] ids = AppSettings.getSupportedProfileIds();
        choose(recording, R.string.preference_key_storage_setting, ids.length - 1);
        assertEquals(1000, AppSettings.getStorageSetting(app));
        assertTrue(recording.findPreference(app.getString(R.string.preference_key_video_settings)).isEnabled());
        choose(recording, R.string.preference_key_shaking_sensitivity, 2);
        assertEquals(2, AppSettings.getShakingSensitivityIndex(app));
        tap(recording, app.getString(R.string.preference_key_record_gps));
        assertEquals(((android.preference.CheckBoxPreference) recording.findPreference(
                app.getString(R.string.preference_key_record_gps))).isChecked(), AppSettings.isCrashReportEnabled(app));

        // Connection tab: the car dock option starts the dock detector; the voice switch is read back.
        choose(connection, R.string.key_startup_rotation, 2);
        assertEquals(2, AppSettings.getRotationIndex(app));
        assertEquals(CarDockEventDetectService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        tap(connection, app.getString(R.string.key_camera_wide_angle));
        assertTrue(AppSettings.isWideAngleEnabled(app));
        choose(connection, R.string.key_max_files, 3);
        assertEquals(3, AppSettings.getMaxFileCount(app));
    }

    @Test
    public void videoSettingsOfferTheCameraSizesOnTheFirstOpen() {
        VideoSettingActivity activity = Robolectric.buildActivity(VideoSettingActivity.class).setup().get();
        idle();
        RecordingSettingsFragment fragment = fragment(activity, RecordingSettingsFragment.class);
        assertEquals(fragment.getPreferenceScreen().getPreferenceCount(), fragment.getListView().getAdapter().getCount());

        String size = choose(fragment, R.string.key_video_size, 0);
        assertEquals(size, AppSettings.getVideoSizeValue(app));
        assertEquals(size, fragment.findPreference(app.getString(R.string.key_video_size)).getSummary().toString());

        String rate = choose(fragment, R.string.key_frame_rate, 0);
        assertEquals(rate, AppSettings.getTextOverlay(app));
        choose(fragment, R.string.key_video_codec, 0);
        assertEquals(1000000, AppSettings.getBitrateBps(app));
    }

    @Test
    public void backgroundAppPickerStoresTheChosenApp() throws Exception {
        PackageInfo navi = new PackageInfo();
        navi.packageName = "com.example.navi";
        navi.applicationInfo = new ApplicationInfo();
        navi.applicationInfo.packageName = navi.packageName;
        navi.applicationInfo.nonLocalizedLabel = "Navi";
        shadowOf(app.getPackageManager()).installPackage(navi);

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class,
                new Intent().putExtra("tab_no", 2)).setup().get();
        idle();
        ConnectionSettingsFragment connection = fragment(activity, ConnectionSettingsFragment.class);
        String key = app.getString(R.string.key_third_party_sound_source);
        tap(connection, key);
        AddApplicationDialogFragmnt picker = (AddApplicationDialogFragmnt) connection.getChildFragmentManager()
                .findFragmentByTag("addApplicationDialog");
        assertNotNull(picker);
        ListView list = picker.getDialog().findViewById(android.R.id.list);
        // The installed apps are loaded in the background.
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Navi".equals(String.valueOf(((com.zalravo.blackbox.preference.app.AppInfo) list.getAdapter().getItem(i)).label))) {
                row = i;
            }
        }
        assertTrue("Navi listed", row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();

        PackageVo chosen = new Gson().fromJson(PreferenceStore.getBackgroundSelectedPackageName(app), PackageVo.class);
        assertEquals("com.example.navi", chosen.getPackageName());
        assertEquals("Navi", connection.findPreference(key).getSummary().toString());
    }

    @Test
    public void proSettingsGoToMainWhilePermissionsAreMissing() {
        SettingProActivity missing = Robolectric.buildActivity(SettingProActivity.class).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        StartGate.grantAll(app);
        SettingProActivity granted = Robolectric.buildActivity(SettingProActivity.class).setup().get();
        idle();
        assertFalse(granted.isFinishing());
        assertNotNull(fragment(granted, SettingsFragment.class).getPreferenceScreen());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        fail("no " + type.getSimpleName());
        return null;
    }

    /** Taps the preference's row in the fragment's list, as the user does. */
    private static void tap(BasePreferenceFragment fragment, String key) {
        ListView list = fragment.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no row for " + key);
    }

    /** Opens a list preference and picks the entry at the index; returns the entry's value. */
    private String choose(BasePreferenceFragment fragment, int keyRes, int index) {
        tap(fragment, app.getString(keyRes));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(index);
        idle();
        return ((android.preference.ListPreference) fragment.findPreference(app.getString(keyRes))).getValue();
    }
}
