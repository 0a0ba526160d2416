/*
 * Fills and refreshes a recording settings screen built from the pref_recording resource. On
 * activity creation it fills the video size and frame rate lists from values stored in
 * AppSettings, falling back to ResolutionManager when nothing is stored, and then sets each item's
 * summary from the stored choice. The fragment listens for shared preference changes from
 * onActivityCreated until onDestroy, and a change to any of the five watched keys reruns only the
 * summary update for that key.
 */
package com.zalravo.blackbox.preference;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.core.ResolutionManager;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import lib.support.preference.fragment.BasePreferenceFragment;

import java.util.ArrayList;
import java.util.List;

public class RecordingSettingsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Logger logger = new Logger(RecordingSettingsFragment.class);

    public RecordingSettingsFragment() {
        super();
    }

    /**
     * The stored exposure index picks an entry from the localized exposureValues array, so an
     * index past the array's end throws; the array and the stored index must stay the same length.
     * The codec and bitrate summaries below depend on their arrays in the same way.
     */
    private void updateSpeedSummary() {
        String[] displayValues = AppUtils.getLocalizedStringArray(this.getActivity(), R.array.exposureValues);
        int index = AppSettings.getExposureIndex(this.getActivity());

        Preference preference = getPreferenceScreen().findPreference(this.getString(R.string.key_shutter_time));
        preference.setSummary(displayValues[index]);
    }

    /**
     * The summary is the stored text overlay value formatted with a trailing "p", so a stored 30
     * is shown as "30p".
     */
    private void updateResolutionSummary() {
        ListPreference preference = (ListPreference) this.getPreferenceScreen().findPreference(this.getString(R.string.key_frame_rate));
        preference.setSummary(String.format("%sp", AppSettings.getTextOverlay(this.getActivity())));
    }

    private void updateQualitySummary() {
        String[] displayValues = AppUtils.getLocalizedStringArray(this.getActivity(), R.array.codecs);
        int index = AppSettings.getCodecIndex(this.getActivity());

        Preference preference = getPreferenceScreen().findPreference(this.getString(R.string.key_video_codec));
        preference.setSummary(displayValues[index]);
    }

    private void updateBitrateSummary() {
        String[] bitreates = AppUtils.getLocalizedStringArray(this.getActivity(), R.array.bitrates);
        int index = AppSettings.getEncoderIndex(this.getActivity());

        Preference preference = getPreferenceScreen().findPreference(this.getString(R.string.key_video_encoder));
        preference.setSummary(bitreates[index]);
    }

    /**
     * A missing stored size is shown as an empty summary.
     */
    private void updateCameraSummary() {
        ListPreference asList = (ListPreference) this.getPreferenceScreen().findPreference(this.getString(R.string.key_video_size));
        String videoSize = AppSettings.getVideoSizeValue(this.getActivity());
        asList.setSummary(videoSize == null ? "" : videoSize);
    }

    /**
     * Runs applyDefaultResolution and then reads the stored frame rate list again, so the result
     * is whatever that call left in AppSettings; it can still be null or empty.
     */
    private List<Integer> fetchResolutionList() {
        ResolutionManager manager = new ResolutionManager(this.getActivity());
        manager.applyDefaultResolution();

        return AppSettings.getFrameRateList(this.getActivity());
    }

    private void populateResolutionEntries() {
        ListPreference preference = (ListPreference) this.getPreferenceScreen().findPreference(this.getString(R.string.key_frame_rate));
        List<Integer> frameRateList = AppSettings.getFrameRateList(this.getActivity());

        if (frameRateList == null || frameRateList.size() == 0) {
            frameRateList = this.fetchResolutionList();
        }

        // When no list can be found, the entries from the XML resource are kept and the summary is
        // not refreshed.
        if (frameRateList != null && frameRateList.size() > 0) {
            List<String> resolutionValues = new ArrayList<>();
            // Each rate becomes its decimal text and serves as both entry and value, so [24, 30]
            // gives "24" and "30" and the saved value matches the label.
            for (int s : frameRateList) {
                resolutionValues.add(Integer.toString(s));
            }

            String[] array = resolutionValues.toArray(new String[resolutionValues.size()]);

            preference.setEntryValues(array);
            preference.setEntries(array);

            this.updateResolutionSummary();
        }
    }

    private void populateCameraEntries() {
        ListPreference preference = (ListPreference) this.getPreferenceScreen().findPreference(this.getString(R.string.key_video_size));
        List<String> resolutionList = AppSettings.getResolutionList(this.getActivity());

        // When no list is stored, a default resolution is selected and the list is read again
        // before the entries are filled.
        if (resolutionList == null || resolutionList.size() == 0) {
            ResolutionManager resolutionManager = new ResolutionManager(this.getActivity());
            resolutionManager.selectDefaultResolution();
            resolutionList = AppSettings.getResolutionList(this.getActivity());
        }

        // As with frame rates, the same strings serve as entries and values, and the summary is
        // only refreshed once the list holds at least one size.
        if (resolutionList != null && resolutionList.size() > 0) {
            String[] array = resolutionList.toArray(new String[resolutionList.size()]);

            preference.setEntryValues(array);
            preference.setEntries(array);
            this.updateCameraSummary();
        }
    }

    /**
     * Every click is reported as handled, so this screen adds no click behaviour of its own.
     */
    @Override
    @SuppressLint("InlinedApi")
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.getListView().setSelector(R.drawable.sector_setting_bg);
        this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // These calls need the preferences that onCreate has already added; findPreference would
        // return null without them, and the cast and setSummary calls would fail.
        this.populateCameraEntries();
        this.populateResolutionEntries();
        this.updateBitrateSummary();
        this.updateQualitySummary();
        this.updateSpeedSummary();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen must be inflated here, before onActivityCreated looks up its preferences by
        // key.
        this.addPreferencesFromResource(R.xml.pref_recording);
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onActivityCreated, so changes made after the fragment is
        // destroyed no longer call into it.
        super.onDestroy();
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        preferenceScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(this.getString(R.string.key_video_size))) {
            this.updateCameraSummary();
        } else if (key.equals(this.getString(R.string.key_frame_rate))) {
            this.updateResolutionSummary();
        } else if (key.equals(this.getString(R.string.key_video_encoder))) {
            this.updateBitrateSummary();
        } else if (key.equals(this.getString(R.string.key_video_codec))) {
            this.updateQualitySummary();
        } else if (key.equals(this.getString(R.string.key_shutter_time))) {
            this.updateSpeedSummary();
        }
    }
}
