/*
 * Drives a recording settings screen built from an XML preference resource. onCreate fills the
 * storage-directory and storage-profile lists, onActivityCreated registers for SharedPreferences
 * changes and writes the summaries, and onSharedPreferenceChanged sends each changed key to its
 * own summary or enable-state update. A directory change is applied and then checked for access.
 * When the saved directory cannot be accessed, a document-tree picker is opened (request 1003),
 * and its result is checked against a folder name stored just before launch. The defaultPath
 * field, captured when the directory preference is tapped, is the value put back when a directory
 * change fails or the chooser is cancelled.
 */
package com.zalravo.blackbox.preference;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.DocumentsContract;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.preference.custom.AutoBoyListPreference;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.StorageConfig;
import com.zalravo.blackbox.util.StorageLocator;
import com.zalravo.blackbox.util.PermissionUtils;

import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

/**
 * Listener registration happens in onActivityCreated and removal in onDestroy, so preference edits
 * are acted on only between those two callbacks.
 */
public class SettingsFragment2 extends lib.support.preference.fragment.BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Directory value read in onPreferenceTreeClick when the directory preference is tapped. It is
     * null until that first tap, and it is written back to the preference when a directory change
     * is rejected or the chooser is cancelled.
     */
    private String defaultPath;

    final private Logger log = new Logger(SettingsFragment2.class);

    /**
     * Called from refreshStorageState, so the enabled state and the summary of the video-settings
     * entry are rebuilt together.
     */
    private void updateVideoSettingEnabled() {
        final Preference videoSettings = getPreferenceScreen().findPreference(getString(R.string.preference_key_video_settings));
        int recordState = AppSettings.getStorageSetting(getActivity());
        // Video settings can only be changed while the storage setting is 1000
        videoSettings.setEnabled(recordState == 1000);

        updateRecordingSummary();
    }

    /**
     * Returns the name saveDirectory stored before the document-tree picker opened. The 1003
     * result compares it with the picked tree's last path segment.
     */
    private String getStoredFolderName() {
        return RecordingUtils.getGlobalApplication(getContext()).getCurrentName();
    }

    /**
     * Starts a runtime request for a single permission through TedPermission. The answer arrives
     * later through the listener, so the caller's immediate setPermissionChecked(false) is only a
     * provisional state.
     */
    private void requestPermission(String permission) {
        final PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // On grant the checkbox is ticked and the "ACTION_READ_PHONE_STATE_CHANGED" action
                // is broadcast.
                SettingsFragment2.this.setPermissionChecked(true);
                RecordingUtils.sendBroadcastAction(getContext(), "ACTION_READ_PHONE_STATE_CHANGED");
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // On denial the checkbox is unticked.
                SettingsFragment2.this.setPermissionChecked(false);
            }
        };

        TedPermission.Builder builder = TedPermission.create()
                .setPermissionListener(permissionListener)
                .setRationaleTitle(AppUtils.getLocalizedString(getContext(), R.string.permission_rationale_title))
                .setRationaleMessage(AppUtils.getLocalizedString(getContext(), R.string.permission_rationale_message))
                .setPermissions(permission);
        // check() starts the request; nothing here waits for its outcome.
        builder.check();
    }

    /**
     * Runs after each directory change. When the saved record directory is accessible it does
     * nothing; otherwise it stores what the picker must return and launches the document-tree
     * picker.
     */
    private void checkDirectoryPermission() {
        String savedPath = AppSettings.getRecordDirectory(getContext());
        boolean isGranted = RecordingUtils.canAccessFile(getContext(), savedPath);
        log.debug("isDirectoryPermissionGranted : %b", isGranted);

        if(!isGranted) {
            Intent intent = RecordingUtils.createDocumentTreeIntent(getContext(), savedPath);
            // The last path segment of the initial URI is what the user has to pick

            Uri fullyEncodedUri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
            // Stays null when the intent has no initial URI. The stored name is then null, so any
            // 1003 result is rejected at the folder-name check.
            String tempPath = null;
            if (fullyEncodedUri != null) {
                tempPath = fullyEncodedUri.getLastPathSegment();
            }
            // Both values must be stored before the picker starts, because the 1003 result reads
            // them back through getStoredFolderName and getSavedDirectory.
            saveDirectory(tempPath);

            storeFolderName(savedPath);

            // 1003: open-directory request
            this.startActivityForResult(intent, 1003);
        }
    }

    /**
     * Fills the directory list from StorageLocator, falls back to fixed lists when it finds
     * nothing, and links the manual-choice sentinel to the directory chooser.
     */
    private void setupDirectoryPreference(){
        AutoBoyListPreference dirPref = (AutoBoyListPreference) findPreference(getString(R.string.preference_key_dvr_dir));
        if(dirPref == null){
            return;
        }
        final StorageLocator stgLocator = new StorageLocator(getActivity());
        stgLocator.load();

        String[] values;
        String[] titles;

        // No located storage: Android Q and later get the public DCIM and Movies paths, while
        // earlier versions get root, DCIM and the "PATH_MENUAL" sentinel.
        if(stgLocator.getCount() == 0){
            if (AppUtils.isAndroidQOrLater()) {
                titles = new String[]{
                        AppUtils.getLocalizedString(getActivity(), R.string.dir_title_dcim_default),
                        AppUtils.getLocalizedString(getActivity(), R.string.dir_title_movies_default),
                };

                values = new String[]{
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath(),
                };
            } else {
                titles = new String[]{
                        AppUtils.getLocalizedString(getActivity(), R.string.dir_title_root),
                        AppUtils.getLocalizedString(getActivity(), R.string.dir_title_dcim),
                        AppUtils.getLocalizedString(getActivity(), R.string.dir_title_manual),
                };

                values = new String[]{
                        StorageConfig.storageRoot,
                        StorageConfig.dcimDirectory,
                        "PATH_MENUAL"};
            }

        }else{
            titles = stgLocator.getLabels();
            values = stgLocator.getPaths();
        }

        dirPref.setEntries(titles);
        dirPref.setEntryValues(values);
        // The last entry becomes the default. For example, on Q+ with no located storage there are
        // 2 values, so index 1 (the Movies path) is used. Before Q it is index 2, the sentinel.
        // With located storage it is the locator's last path.
        dirPref.setDefaultValue(values[values.length - 1]);

        // Reacts only to the sentinel; real paths are handled by onSharedPreferenceChanged for the
        // directory key.
        dirPref.setOnValueChangeListener(new AutoBoyListPreference.ValueChangeListener() {
            @Override
            public void onValueChanged(String picked) {
                // The sentinel is not a real path; picking it opens the chooser at defaultPath.
                // defaultPath is captured in onPreferenceTreeClick() when the preference is tapped, so it holds the
                // value from before the dialog.
                if("PATH_MENUAL".equals(picked)){
                    openDirectoryChooser(defaultPath);
                }
            }
        });
    }

    /**
     * Loads the storage-profile list from AppSettings. If either array is null or empty it
     * returns, leaving the XML entries as they are.
     */
    private void setupListPreferences(){
        ListPreference listPref = (ListPreference) findPreference(getString(R.string.preference_key_storage_setting));
        if(listPref == null){
            return;
        }

        final String[] values = AppSettings.getSupportedProfileLabels(getActivity());
        final String[] titles = AppSettings.getSupportedProfileIds();

        if(values == null || titles == null ||
                values.length <=0 || titles.length <= 0){
            return;
        }

        listPref.setEntries(values);
        listPref.setEntryValues(titles);
        // The default is the current storage setting, so the pre-selected entry follows the stored
        // profile.
        listPref.setDefaultValue(AppSettings.getStorageSetting(getActivity()));
    }

    /**
     * An index of 1 enables the parking options and any other value disables them, the
     * after-parking preference included. The stored index must lie inside the localized array or
     * the lookup throws.
     */
    private void updateMotionSummary() {
        String[] parkingMotion = AppUtils.getLocalizedStringArray(getActivity(), R.array.parking_hitting_sensitive_list);
        int motionIndex = AppSettings.getMovingPictureIndex(getActivity());
        getPreferenceScreen().findPreference(getString(R.string.preference_key_moving_picture)).setSummary(parkingMotion[motionIndex]);
        setParkingOptionsEnabled(motionIndex == 1);
    }

    /**
     * Shared by the motion and impact updates; whichever of them runs last decides the
     * after-parking preference's enabled state.
     */
    private void setAutoRecordEnabled(final boolean enabled) {
        getPreferenceScreen().findPreference(getString(R.string.preference_key_rec_after_parking)).setEnabled(enabled);
    }

    /**
     * The three parking-related preferences and the after-parking preference are switched
     * together, so all four follow the motion index.
     */
    private void setParkingOptionsEnabled(final boolean enabled) {
        getPreferenceScreen().findPreference(getString(R.string.preference_key_parking_modes)).setEnabled(enabled);
        getPreferenceScreen().findPreference(getString(R.string.preference_key_gps_recording)).setEnabled(enabled);
        getPreferenceScreen().findPreference(getString(R.string.preference_key_auto_recording)).setEnabled(enabled);
        setAutoRecordEnabled(enabled);
    }


    /**
     * This and the frame, sensitivity, bitrate, brightness and GPS updates index a resource array
     * with a stored index, and rely on that index staying within the array.
     */
    private void updateQualitySummary(){
        String[] videoQuaility = getResources().getStringArray(R.array.video_quaility_list);
        int index = AppSettings.getVideoQualityIndex(getActivity());
        getPreferenceScreen().findPreference(getString(R.string.preference_key_recording_video_quality)).setSummary(videoQuaility[index]);
    }

    /**
     * The audio summary text comes directly from AppSettings rather than from an array lookup.
     */
    private void updateAudioSummary(){
        String voiceRecord = AppSettings.getRecordAudioSummary(getActivity());
        getPreferenceScreen().findPreference(getString(R.string.preference_key_record_audio)).setSummary(voiceRecord);
    }

    private void updateFrameSummary(){
        String[] videoFrame = AppUtils.getLocalizedStringArray(getActivity(), R.array.video_framerate_list);
        int index = AppSettings.getFrameRateIndex(getActivity());
        getPreferenceScreen().findPreference(getString(R.string.preference_key_recorded_fps)).setSummary(videoFrame[index]);
    }

    /**
     * Stores a name in the object returned by RecordingUtils.getGlobalApplication;
     * checkDirectoryPermission puts the picker's initial last path segment here.
     */
    private void saveDirectory(String selectedDir) {
        RecordingUtils.getGlobalApplication(getContext()).setCurrentName(selectedDir);
    }

    /**
     * Sets the summary to "<dir>/<current_setup text>"; for example, "/storage/emulated/0/DCIM"
     * gets "/" and the localized current_setup string appended. With isCurrent false only the
     * summary changes; with true the path also goes to updateRootPath.
     */
    private void applyDirectory(String selectedDir, boolean isCurrent, boolean doCheck){
        ListPreference pref = (ListPreference) findPreference(getString(R.string.preference_key_dvr_dir));
        getPreferenceScreen().findPreference(getString(R.string.preference_key_dvr_dir))
                .setSummary(String.format("%s/%s", selectedDir, AppUtils.getLocalizedString(getActivity(), R.string.current_setup)));

        if(isCurrent) {
            boolean storeResult = RecordingUtils.getGlobalApplication(getActivity()).updateRootPath(selectedDir);
            // Success broadcasts "ACTION_MEMORY_CHANGED". Failure puts back defaultPath, and
            // ListPreference.setValue persists it, so a changed value fires
            // onSharedPreferenceChanged for the directory key again.
            if (storeResult) {
                RecordingUtils.sendBroadcastAction(getContext(), "ACTION_MEMORY_CHANGED");
            } else {
                pref.setValue(defaultPath);
            }
        }
    }

    /**
     * Uses the stored record directory, not the list value. onActivityCreated passes false to
     * refresh only the summary; the directory-change handler passes true to apply it.
     */
    private void applyCurrentDirectory(boolean isCurrent) {
        String currentDir = AppSettings.getRecordDirectory(getActivity());
        applyDirectory(currentDir, isCurrent, true);
    }

    private void updateSensitivitySummary(){
        String[] sensSensitiveList = getResources().getStringArray(R.array.sens_sensitive_list);
        int index = AppSettings.getShakingSensitivityIndex(getActivity());
        getPreferenceScreen().findPreference(getString(R.string.preference_key_shaking_sensitivity)).setSummary(sensSensitiveList[index]);
    }

    /**
     * Besides the summary, the screen-record preference is enabled only when PreferenceStore
     * reports video snapshot support.
     */
    private void updateScreenSummary() {
        Preference pref = getPreferenceScreen().findPreference(getString(R.string.preference_key_recording_screen_record));
        String[] screenSensList = getResources().getStringArray(R.array.screen_record_list);
        int index = AppSettings.getScreenRecordIndex(getActivity());
        pref.setSummary(screenSensList[index]);
        pref.setEnabled(PreferenceStore.isVideoSnapshotSupport(getActivity()));
    }

    private void updateBitrateSummary(){
        String[] bitrateList = AppUtils.getLocalizedStringArray(getActivity(), R.array.video_bitrate_list);
        int index = AppSettings.getBitrateIndex(getActivity());
        getPreferenceScreen().findPreference(getString(R.string.preference_key_recording_bitrate_quality)).setSummary(bitrateList[index]);
    }

    private void updateBrightnessSummary(){
        String[] brightnessList = getResources().getStringArray(R.array.brightness_list);
        int index = AppSettings.getBrightnessIndex(getActivity());
        getPreferenceScreen().findPreference(getString(R.string.preference_key_screen_brightness)).setSummary(brightnessList[index]);
    }

    /**
     * Enables the after-parking preference whenever the auto-recording index is non-zero,
     * independent of the motion index.
     */
    private void updateImpactSensorSummary() {
        String[] impactSensitiveList = AppUtils.getLocalizedStringArray(getActivity(), R.array.impact_sensitive_list);
        int index = AppSettings.getAutoRecordingIndex(getActivity());
        getPreferenceScreen().findPreference(getString(R.string.preference_key_auto_recording)).setSummary(impactSensitiveList[index]);
        setAutoRecordEnabled(index != 0);
    }


    /**
     * This update and the parking-mode update skip their summary when the preference is absent
     * from the screen; the other summary updates assume theirs exists.
     */
    private void updateFrontSummary() {
        String[] speedingSensitiveList = AppUtils.getLocalizedStringArray(getActivity(), R.array.changing_recording_list);
        int index = AppSettings.getRecAfterParkingIndex(getActivity());
        Preference videoSettings = getPreferenceScreen().findPreference(getString(R.string.preference_key_rec_after_parking));
        if(videoSettings != null) {
            videoSettings.setSummary(speedingSensitiveList[index]);
        }
    }

    private void updateParkingSummary() {
        String[] speedingSensitiveList = AppUtils.getLocalizedStringArray(getActivity(), R.array.changing_recording_mode);
        int index = AppSettings.getParkingModeIndex(getActivity());
        Preference videoSettings = getPreferenceScreen().findPreference(getString(R.string.preference_key_parking_modes));
        if(videoSettings != null) {
            videoSettings.setSummary(speedingSensitiveList[index]);
        }
    }

    private void updateGpsSummary() {
        String[] speedingSensitiveList = AppUtils.getLocalizedStringArray(getActivity(), R.array.speeding_sensitive_list);
        int index = AppSettings.getGpsRecordingIndex(getActivity());
        getPreferenceScreen().findPreference(getString(R.string.preference_key_gps_recording)).setSummary(speedingSensitiveList[index]);
    }

    /**
     * Joins the video setting name, channel, resolution, audio and quality with ", ". A resolution
     * of 1080, for example, gives "1080p", and the text also ends in ", " after the quality.
     */
    private void updateRecordingSummary() {
        AppSettings.getStorageSetting(getActivity());

        StringBuffer videoSettingsInfo = new StringBuffer()
                .append(AppSettings.getVideoSettingName(getActivity()))
                .append(", ")
                .append(getResources().getStringArray(R.array.channel_values)[AppSettings.getChannelIndex(getActivity())])
                .append(", ")
                .append(String.format("%sp", AppSettings.getResolution(getActivity())))
                .append(", ")
                .append(getResources().getStringArray(R.array.audio_recording_values)[AppSettings.getAudioRecordingIndex(getActivity())])
                .append(", ")
                .append(AppUtils.getLocalizedStringArray(getActivity(), R.array.quality_values)[AppSettings.getQualityIndex(getActivity())])
                .append(", ");

        Preference videoSettings = getPreferenceScreen().findPreference(getString(R.string.preference_key_video_settings));
        videoSettings.setSummary(videoSettingsInfo.toString());
    }

    /**
     * Writes the profile label for the current storage setting, then the video-settings state and
     * summary, then calls PreferenceStore.updateOneMinuteFileAmount with 0L. Runs at start and
     * whenever the storage-setting key changes.
     */
    private void refreshStorageState() {
        int recordState = AppSettings.getStorageSetting(getActivity());
        String summary = AppSettings.getProfileLabel(getActivity(), recordState);

        Preference pref = getPreferenceScreen().findPreference(getString(R.string.preference_key_storage_setting));
        pref.setSummary(summary);

        updateVideoSettingEnabled();

        PreferenceStore.updateOneMinuteFileAmount(getActivity(), 0L);
    }

    /**
     * Changing the checkbox persists its value, which fires onSharedPreferenceChanged for the
     * permission-state key.
     */
    private void setPermissionChecked(boolean checked) {
        CheckBoxPreference setting = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.preference_key_settings_permission_state));
        setting.setChecked(checked);
    }

    /**
     * Opens DirectoryChooserActivity at defDir with no preset new-folder name, read-only folders
     * refused and new-folder names editable.
     */
    private void openDirectoryChooser(String defDir) {
        final Intent chooserIntent = new Intent(getActivity(), DirectoryChooserActivity.class);
        final net.rdrei.android.dirchooser.DirectoryChooserConfig config = net.rdrei.android.dirchooser.DirectoryChooserConfig.builder()
                .newDirectoryName("").initialDirectory(defDir)
                .allowReadOnlyDirectory(false).allowNewDirectoryNameModification(true).build();
        chooserIntent.putExtra("config", config);
        // 1002: directory chooser request
        this.startActivityForResult(chooserIntent, 1002);
    }

    public String getSavedDirectory() {
        return RecordingUtils.getGlobalApplication(getContext()).getRecordPath();
    }

    /**
     * Holds the path in the object returned by RecordingUtils.getGlobalApplication; the 1003
     * result reads it back through getSavedDirectory and passes it to PreferenceStore.setSavePath.
     */
    public void storeFolderName(String savePath){
        RecordingUtils.getGlobalApplication(getContext()).setRecordPath(savePath);
    }

    /**
     * Returns true for every preference, so each click is reported as handled here.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if(getString(R.string.preference_key_dvr_dir).equals(preference.getKey())){
            defaultPath = AppSettings.getDirectoryValue(getActivity());

        } else if (getString(R.string.preference_key_video_settings).equals(preference.getKey())) {
            Intent videoSetting = new Intent(getActivity(), VideoSettingActivity.class);
            startActivity(videoSetting);

        } else if (getString(R.string.preference_key_settings_permission_state).equals(preference.getKey())) {
            // Requests only when READ_PHONE_STATE is denied; if it is already granted, the click
            // leaves the checkbox as toggled.
            if(PermissionUtils.isPermissionDenied(getContext(), Manifest.permission.READ_PHONE_STATE)) {
                requestPermission(Manifest.permission.READ_PHONE_STATE);
                setPermissionChecked(false);
            }
        }

        return true;
    }

    /**
     * The listener is registered before the summaries are written. applyCurrentDirectory(false)
     * refreshes only the directory summary, with no updateRootPath call and no broadcast. The
     * impact update runs before the motion update, so the motion index decides the after-parking
     * preference's enabled state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setSelector(R.drawable.selector_common_transparency);
        //OnSharedPreferenceChangeListener
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        updateBrightnessSummary();
        updateSensitivitySummary();
        updateBitrateSummary();
        updateScreenSummary();
        updateQualitySummary();
        updateAudioSummary();
        updateFrameSummary();
        refreshStorageState();
        applyCurrentDirectory(false);

        updateImpactSensorSummary();
        updateGpsSummary();
        updateFrontSummary();
        updateParkingSummary();
        updateMotionSummary();
    }

    /**
     * Handles request 1002 from the directory chooser and 1003 from the picker started in
     * checkDirectoryPermission. For 1004, it only takes persistable read and write grants on the
     * returned tree.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            log.info(String.format("Return from DirChooser with result %d", resultCode));

            // When storage is not mounted, the error toast is shown whatever the chooser returned,
            // and the preference is left as it is.
            if(!RecordingUtils.isExternalStorageMounted()){
                RecordingUtils.postToast(getContext(),
                        AppUtils.getLocalizedString(getContext(), R.string.error_4),
                        Toast.LENGTH_SHORT);
            } else {
                // Code 1 with a "selected_dir" extra is a chosen folder, and a null or unwritable
                // folder returns without changes. Code 0, the value of Activity.RESULT_CANCELED,
                // restores defaultPath.
                if (resultCode == 1) {
                    String selectedDir = data.getStringExtra("selected_dir");
                    if (selectedDir == null || !RecordingUtils.isWritableDirectory(selectedDir)) {
                        return;
                    }

                    // Saved as the manual path before applyDirectory with isCurrent true updates
                    // the root path and then broadcasts or reverts.
                    PreferenceStore.setManualSaveFilePath(getActivity(), selectedDir);
                    applyDirectory(selectedDir, true, false);

                } else if (resultCode == 0) {
                    ((ListPreference) findPreference(getString(R.string.preference_key_dvr_dir))).setValue(defaultPath);
                }
            }
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                Uri treeUri = data.getData();
                // Masks the result flags down to the read and write grant bits, which are the
                // modes takePersistableUriPermission accepts.
                int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                getContext().getContentResolver().takePersistableUriPermission(
                        treeUri, takeFlags);
            }
        } else if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    String path = getSavedDirectory();
                    String selectedPath = treeUri.getLastPathSegment();
                    String savedFolderName = getStoredFolderName();

                    // The comparison uses equals, so the picked tree's last segment must match the
                    // stored name exactly; any other folder shows the guidance alert, and no grant
                    // is taken.
                    if( savedFolderName == null || ! savedFolderName.equals(selectedPath)) {
                        RecordingUtils.showAlert(getContext(),AppUtils.getLocalizedString(getContext(), R.string.guide_please_select_correct_folder), AppUtils.getLocalizedString(getContext(), R.string.guide_please_select_correct_folder_sub));
                        return;
                    }

                    // The read and write grants are made persistable here.
                    int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    getContext().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    // Records the stored path together with the granted tree URI.
                    PreferenceStore.setSavePath(getContext(), path, treeUri);

                    androidx.documentfile.provider.DocumentFile docFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(getContext(), treeUri);
                    // The success toast appears only when the tree is writable; otherwise the
                    // grant and the saved path remain, but nothing is shown.
                    if (docFile != null && docFile.canWrite()) {
                        RecordingUtils.getGlobalApplication(getContext()).showToast(AppUtils.getLocalizedString(getContext(), R.string.settings_changed), Toast.LENGTH_SHORT);
                    }
                } else {
                    // A RESULT_OK without a tree URI shows the permission-failed toast.
                    RecordingUtils.getGlobalApplication(getContext()).showToast(AppUtils.getLocalizedString(getContext(), R.string.permission_failed), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * addPreferencesFromResource must come first, since both setup methods look up preferences in
     * the inflated screen and return silently when one is missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        setupDirectoryPreference();
        setupListPreferences();
    }

    /**
     * Unregisters on destroy, matching the registration in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // VideoSettingActivity, started from onPreferenceTreeClick(), can change video settings, and its changes are
        // reflected here when the user returns.
        updateRecordingSummary();
    }

    /**
     * A null key is ignored. Each key runs only its own update, except the directory key, which
     * applies the stored directory and then checks access to it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if(key == null){
            return;
        }

        if(getString(R.string.preference_key_screen_brightness).equals(key)){
            updateBrightnessSummary();
        } else if(getString(R.string.preference_key_shaking_sensitivity).equals(key)){
            updateSensitivitySummary();
        } else if(getString(R.string.preference_key_recording_bitrate_quality).equals(key)){
            updateBitrateSummary();
        } else if(getString(R.string.preference_key_recording_screen_record).equals(key)){
            updateScreenSummary();
        } else if(getString(R.string.preference_key_dvr_dir).equals(key)){
            // Runs first, so updateRootPath and the broadcast happen before
            // checkDirectoryPermission tests access and may open the picker.
            applyCurrentDirectory(true);

            checkDirectoryPermission();

        } else if(getString(R.string.preference_key_recording_video_quality).equals(key)){
            updateQualitySummary();

        } else if(getString(R.string.preference_key_record_audio).equals(key)){
            updateAudioSummary();

        } else if(getString(R.string.preference_key_recorded_fps).equals(key)){
            updateFrameSummary();

        } else if(getString(R.string.preference_key_storage_setting).equals(key)){
            refreshStorageState();

        } else if(getString(R.string.preference_key_record_gps).equals(key)){
            // The record_gps key sets Crashlytics collection from AppSettings.isCrashReportEnabled
            // instead of updating a summary.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(AppSettings.isCrashReportEnabled(getContext()));

        } else if(getString(R.string.preference_key_app_version).equals(key)){
            // Makes the same updateOneMinuteFileAmount call with 0L that ends refreshStorageState.
            PreferenceStore.updateOneMinuteFileAmount(getActivity(), 0L);

        } else if(getString(R.string.preference_key_settings_permission_state).equals(key)) {
            // Unticks the checkbox while READ_PHONE_STATE is still denied, so ticking it by hand
            // cannot show a grant that does not exist.
            if(PermissionUtils.isPermissionDenied(getContext(), Manifest.permission.READ_PHONE_STATE)) {
                setPermissionChecked(false);
            }
        } else if(getString(R.string.preference_key_moving_picture).equals(key)){
            updateMotionSummary();
        } else if(getString(R.string.preference_key_auto_recording).equals(key)){
            // Derives the after-parking enabled state again, this time from the auto-recording
            // index alone.
            updateImpactSensorSummary();
        } else if(getString(R.string.preference_key_gps_recording).equals(key)){
            updateGpsSummary();
        } else if(getString(R.string.preference_key_rec_after_parking).equals(key)){
            updateFrontSummary();
        } else if(getString(R.string.preference_key_parking_modes).equals(key)){
            updateParkingSummary();
        }
    }

}
