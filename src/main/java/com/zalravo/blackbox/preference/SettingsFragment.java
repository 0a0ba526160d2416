/*
 * Shows the app's settings screen from an XML preference resource, keeps each preference's summary
 * text in step with the stored app settings, and reacts when a setting changes. onCreate loads the
 * preferences, onActivityCreated registers this fragment as a shared-preference listener and fills
 * most summaries, onResume refreshes the account summary, and onDestroy unregisters the listener.
 * onSharedPreferenceChanged routes each change by key: some keys only refresh a summary, some send
 * a broadcast action string, orientation and theme relaunch the recorder activity and close this
 * one, and a language change offers a full app restart.
 */
package com.zalravo.blackbox.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.MessageDialogBuilder;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.video.YoutubeSettingActivity;

import lib.support.preference.fragment.BasePreferenceFragment;

public class SettingsFragment extends BasePreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Written to only when the GPS method changes, at error level.
     */
    private final Logger logger = new Logger(SettingsFragment.class);

    /**
     * The stored GPS method is used directly as a position in the localized gps_method array, so a
     * stored 1 shows the array's second entry; the stored value must lie inside the array's
     * bounds. The summary is left as is when the preference is not in the loaded hierarchy.
     */
    private void updateGpsMethodSummary() {
        String[] gpsMethodArray = AppUtils.getLocalizedStringArray(getActivity(), R.array.gps_method);

        int gpsMethod = AppSettings.getGpsMethod(getActivity());

        Preference gpsMethodPreference = getPreferenceManager().findPreference(getString(R.string.pref_key_gps_method));
        if (gpsMethodPreference != null) {
            gpsMethodPreference.setSummary(gpsMethodArray[gpsMethod]);
        }
    }

    /**
     * Same index-into-array pattern as the GPS method, using the stored language index against the
     * full language name list.
     */
    private void updateLanguageSummary() {
        final String[] LANGUAGEs = AppUtils.getLocalizedStringArray(getActivity(), R.array.pref_language_full);
        int language = AppSettings.getLanguageIndex(getActivity());

        Preference languagePreference = getPreferenceManager().findPreference(getString(R.string.pref_key_choosen_language));
        if (languagePreference != null) {
            languagePreference.setSummary(LANGUAGEs[language]);
        }

        languagePreference.setEnabled(true);
    }

    /**
     * When RecordingUtils reports recording as not supported, the two-camera preference is only
     * disabled and keeps its summary; otherwise its summary becomes the orientation label at the
     * stored orientation index.
     */
    private void updateOrientationSummary() {
        if (!RecordingUtils.isSupported(getActivity())) {
            getPreferenceManager().findPreference(getString(R.string.pref_key_use_2cameras)).setEnabled(false);
        } else {
            // Orientation
            int orientation = AppSettings.getOrientation(getActivity());

            String[] orientationArray = AppUtils.getLocalizedStringArray(getActivity(), R.array.landscape);
            getPreferenceManager().findPreference(getString(R.string.pref_key_use_2cameras))
                    .setSummary(orientationArray[orientation]);
        }
    }

    /**
     * Summary is the entry at the stored sensitivity index in the localized auto-save values
     * array.
     */
    private void updateSensorValueSummary() {

        String[] sensorArray = AppUtils.getLocalizedStringArray(getActivity(), R.array.pref_auto_save_values);
        int sensorValueIndex = AppSettings.getSensitivityIndex(getActivity());

        getPreferenceManager().findPreference(getString(R.string.pref_key_detect_sensitivity)).setSummary(sensorArray[sensorValueIndex]);

    }

    private void updateResolutionSummary() {
        // Labels come from getResources here, not from the AppUtils localized lookup used by most
        // other summaries.
        final String[] resolutionArray = getResources().getStringArray(R.array.pref_gps_info_hide_period);

        int resolutionIndex = AppSettings.getResolution(getActivity());

        getPreferenceManager().findPreference(getString(R.string.pref_key_resolution)).setSummary(resolutionArray[resolutionIndex]);
    }

    private void updateThemeSummary() {
        int theme = AppSettings.getTheme(getActivity());

        String[] themeArray = AppUtils.getLocalizedStringArray(getActivity(), R.array.pref_theme);
        getPreferenceManager().findPreference(getString(R.string.pref_key_theme)).setSummary(themeArray[theme]);
    }

    /**
     * Positive button relaunches the package's launch intent with CLEAR_TOP, finishes every
     * activity in the task's affinity, then ends the process with System.exit(0), so the app comes
     * back in a new process. Only a positive listener is set.
     */
    private void showRestartDialog() {
        MessageDialogBuilder dialog = new MessageDialogBuilder(getActivity(),
                AppUtils.getLocalizedString(getActivity(), R.string.language_changed), AppUtils.getLocalizedString(getActivity(), R.string.language_restart),
                AppUtils.getLocalizedString(getActivity(), R.string.check));
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent mStartActivity = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());

                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(mStartActivity);

                // Finishing the affinity before exiting keeps the old activities from being
                // restored on top of the relaunched one.
                androidx.core.app.ActivityCompat.finishAffinity(getActivity());

                System.exit(0);
            }
        });
        dialog.buildDialog();
        dialog.show();
    }

    private void updateStorageSummary() {
        String storage = AppSettings.getStoragePath(getActivity());
        getPreferenceManager().findPreference(getString(R.string.pref_key_select_storage)).setSummary(storage);
    }

    /**
     * With a stored account the summary is the name, " :", then either the privacy log text
     * (forceLogin) or a space and the logout text; for account "a" and forceLogin false it reads
     * "a : " followed by the logout string. With no account a generic YouTube setting summary is
     * shown.
     */
    private void updateAccountSummary(boolean forceLogin) {
        String account = PreferenceStore.getAccountName(getActivity());
        String defaultAccount = null;

        if (account != null) {

            String tail = " :";
            if (forceLogin) {
                defaultAccount = account + tail + AppUtils.getLocalizedString(getActivity(), R.string.privacy_policy_log);
            } else {
                defaultAccount = account + tail + " " + AppUtils.getLocalizedString(getActivity(), R.string.logout);
            }

        } else {
            defaultAccount = AppUtils.getLocalizedString(getActivity(), R.string.youtube_setting_summary);
        }

        getPreferenceManager().findPreference(getString(R.string.pref_key_account)).setSummary(defaultAccount);
    }

    private void updateQualitySummary() {
        String[] qualityArray = getResources().getStringArray(R.array.pref_video_quality_entry);

        // Quality
        int quality = AppSettings.getVideoQuality(getActivity());

        getPreferenceManager().findPreference(getString(R.string.pref_key_video_quality)).setSummary(qualityArray[quality]);
    }

    /**
     * Only the account preference acts on a click. Returning true for every preference marks all
     * clicks as handled here.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {

        if (getString(R.string.pref_key_account).equals(preference.getKey())) {
            String account = PreferenceStore.getAccountName(getActivity());

            Intent intent = new Intent(getActivity(), YoutubeSettingActivity.class);

            // The extra is true when the stored account is empty, asking the opened screen to
            // start authorization instead of showing the existing account.
            intent.putExtra("EXTRA_IS_AUTH_REQUEST", ValueUtils.isEmpty(account));

            startActivity(intent);
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Registered here and unregistered in onDestroy; in between, every write to these shared
        // preferences reaches onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        getListView().setSelector(2131231109);

        // Summaries are filled once here and afterwards only refreshed per key by the listener;
        // the account summary is left to onResume.
        updateSensorValueSummary();
        updateResolutionSummary();
        updateQualitySummary();
        updateStorageSummary();
        updateLanguageSummary();
        updateOrientationSummary();
        updateThemeSummary();
        updateGpsMethodSummary();
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    public void onAttach(Activity arg0) {
        super.onAttach(arg0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onActivityCreated, whose findPreference calls need this hierarchy
        // loaded.
        addPreferencesFromResource(R.xml.activity_setting);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so a login or logout done in YoutubeSettingActivity shows
        // after returning.
        updateAccountSummary(PreferenceStore.isYoutubeForceLogout(getActivity()));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Keys are compared against their string resources in order and the first match wins;
        // changes to any other key are ignored.
        if (getString(R.string.pref_key_detect_sensitivity).equals(key)) {
            RecordingUtils.sendBroadcastAction(getContext(), "ACTION_SENSOR_VALUE_CHANGED");
            updateSensorValueSummary();
        } else if (getString(R.string.pref_key_gps_approve_time).equals(key)) {
            // The GPS approve time change only broadcasts; its summary is not touched.
            RecordingUtils.sendBroadcastAction(getContext(), "ACTION_SENSOR_SETTING_CHANGED");
        } else if (getString(R.string.pref_key_gps_use).equals(key)) {
            RecordingUtils.sendBroadcastAction(getContext(), "ACTION_GPS_SETTING_CHANGED");
        } else if (getString(R.string.pref_key_resolution).equals(key)) {
            updateResolutionSummary();
        } else if (getString(R.string.pref_key_video_quality).equals(key)) {
            updateQualitySummary();
        } else if (getString(R.string.pref_key_select_storage).equals(key)) {
            updateStorageSummary();
        } else if (getString(R.string.pref_key_screen_timer).equals(key)) {
            ((SettingActivity) getActivity()).applyFullScreenSetting();
            // Full-screen mode is applied to the host activity directly, which requires the host
            // to be a SettingActivity, and the broadcast informs other listeners.
            RecordingUtils.sendBroadcastAction(getContext(), "ACTION_FULLSCREEN_CHANGED");
        } else if (getString(R.string.pref_key_choosen_language).equals(key)) {
            // No language summary refresh here; the restart dialog reloads the app instead.
            showRestartDialog();

        } else if (getString(R.string.pref_key_use_2cameras).equals(key)) {
            // Orientation change refreshes the summary, then starts Recorder with the orientation
            // action and finishes this activity so the recorder takes over.
            updateOrientationSummary();
            Intent intent = new Intent(getActivity(), Recorder.class);
            intent.setAction("ACTION_ORIENTATION_CHANGED");
            startActivity(intent);
            getActivity().finish();
        } else if (getString(R.string.pref_key_theme).equals(key)) {
            // Theme change follows the same relaunch pattern as orientation, with the theme
            // action.
            updateThemeSummary();
            Intent intent = new Intent(getActivity(), Recorder.class);
            intent.setAction("ACTION_THEME_CHANGED");
            startActivity(intent);

            getActivity().finish();
        } else if (getString(R.string.pref_key_gps_method).equals(key)) {
            // The new GPS method is read back from AppSettings and logged before the broadcast and
            // summary refresh.
            int gpsMethod = AppSettings.getGpsMethod(getContext());
            logger.error("gpsMethod : " + gpsMethod);
            RecordingUtils.sendBroadcastAction(getContext(), "ACTION_GPS_METHOD_CHANGED");
            updateGpsMethodSummary();
        }
    }

    @Override
    public void onViewCreated(View arg0, Bundle arg1) {
        super.onViewCreated(arg0, arg1);
    }

}
