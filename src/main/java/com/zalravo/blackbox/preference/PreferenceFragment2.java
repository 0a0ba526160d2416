/*
 * Runs a settings screen for snapshot, recording, storage and video quality, where each entry's
 * summary shows the stored value. onCreate loads the XML, fills the save-path and video-quality
 * lists, then shows the current save path. onActivityCreated registers this fragment as a
 * shared-preference listener and fills every summary. From then on, onSharedPreferenceChanged
 * sends each changed key to its summary setter. Save-path changes go through the application's
 * setSDCardPath and are announced by broadcast. A manual path comes back from a directory chooser,
 * and oldSDCardPath (recorded when the entry is clicked) is restored into the list whenever a
 * change is rejected or cancelled.
 */
package com.zalravo.blackbox.preference;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.Constants;
import com.zalravo.blackbox.common.StorageOptions;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.preference.custom.AutoBoyListPreference;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.util.PermissionUtils;

import java.util.ArrayList;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class PreferenceFragment2
    extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final YWMLog logger = new YWMLog(PreferenceFragment2.class);

	/**
	 * Request code shared by showDirChooser and the switch in onActivityResult; the two must stay
	 * equal.
	 */
	public static final int REQUEST_DIRECTORY = 0;
	
	/**
	 * Save path as stored when the save-path entry was clicked. It is the chooser's start folder
	 * and the value written back on failure or cancel; it is null until the first click.
	 */
	private String oldSDCardPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// load app settings
		addPreferencesFromResource(R.xml.setting2);

		// The list entries are filled before setSavePath(false), so the summary is set on a
		// populated list. With false, only the summary changes: no storage switch, write or
		// broadcast happens.
		prepareSavePath();
		prepareVideoQuality();
		setSavePath(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setSelector(R.drawable.selector_list_row_setting);
		// The listener is added here and removed in onDestroy, so writes made before this point
		// get no summary refresh.
		getPreferenceScreen().getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
		
		// Each setter below uses the stored value as an index into a string array; a stored index
		// outside the array throws ArrayIndexOutOfBoundsException.
		setSnapshotResolutionValue();
		setSnapshotIntervalValue();
		setSnapshotQualityValue();
		setSnapshotModeValue();
		setMaxFileAmountValue();
		setRecordIntervalValue();
		setRecordtimeAfterAccidentValue();
		setVideoQualityValue();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-read on every resume, because VideoSettingActivity (opened from the more-options
		// entry) can change these values while this fragment is paused.
		setUesrDefinedValue();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Keys are compared with each resource string in turn and only the first match runs; keys
		// with no match are ignored.
		if(key.equals(getString(R.string.preference_snapshot_resolution))) {
			setSnapshotResolutionValue();
		} else if (key.equals(getString(R.string.preference_snapshot_interval))) {
			setSnapshotIntervalValue();
		} else if (key.equals(getString(R.string.preference_snapshot_quality))) {
			setSnapshotQualityValue();
		} else if (key.equals(getString(R.string.preference_snap_shot_mode))) {
			setSnapshotModeValue();
		} else if (key.equals(getString(R.string.preference_save_path))) {
			setSavePath(true);
		} else if (key.equals(getString(R.string.preference_maxfileamount))) {
			setMaxFileAmountValue();
		} else if (key.equals(getString(R.string.preference_recordinterval))) {
			setRecordIntervalValue();
		} else if (key.equals(getString(R.string.preference_recordtime_afteraccident))) {
			setRecordtimeAfterAccidentValue();
		} else if (key.equals(getString(R.string.preference_quality))) {
			setVideoQualityValue();
		} else if (key.equals(getString(R.string.preference_send_crash))) {

			// Debug mode is the inverse of the send-crashes setting.
			Crashlytics.getInstance().setDebugMode(
					!RecordPreferences.isSendCrashes(getActivity()));
		} else if (key.equals(getString(R.string.pref_title_video_resolution))) {
			// Changing the resolution key resets the one-second file amount to 0, as
			// setVideoQualityValue also does.
			AutoBoyPreference.seOneSecondFileAmount(getActivity(), 0);
		} else if (key.equals(getString(R.string.preference_whencall_isstoprecord))) {
			// Turning on stop-on-call while the phone-state permission is denied writes the box
			// straight back to unchecked.
			if (PermissionUtils.isPermissionDenied(getContext(), Manifest.permission.READ_PHONE_STATE)) {
				((CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.preference_whencall_isstoprecord))).setChecked(false);
			}
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		if(preference.getKey().equals(getString(R.string.preference_save_path))) {
			// Captured before the list dialog writes a new value, so a failed or cancelled change
			// can be reverted to it.
			oldSDCardPath = RecordPreferences.getPrefSavePath(getActivity());
		} else if(preference.getKey().equals(getString(R.string.preference_video_more_options))) {
			startActivity(new Intent(getActivity(), VideoSettingActivity.class));
		} else if(preference.getKey().equals(getString(R.string.preference_whencall_isstoprecord))) {

			// When the permission is missing, the request is started and the box is unchecked at
			// once; granting it does not re-check the box.
			if (PermissionUtils.isPermissionDenied(getContext(), Manifest.permission.READ_PHONE_STATE)) {
				goSetting(Manifest.permission.READ_PHONE_STATE);

				((CheckBoxPreference)preference).setChecked(false);
			}
		}

		// Returns true for every clicked preference, including ones that match no branch.
		return true;
	}

	/**
	 * Asks for one permission through TedPermission. Its callbacks can arrive after the
	 * synchronous uncheck in onPreferenceTreeClick: a grant broadcasts the action string, and a
	 * denial clears the checkbox again.
	 */
	private void goSetting(String perm) {
		PermissionListener permissionlistener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {
				getActivity().sendBroadcast(new Intent("ACTION_READ_PHONE_STATE_CHANGED"));
			}

			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissions) {
				((CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.preference_whencall_isstoprecord))).setChecked(false);
			}
		};

		new TedPermission(getContext())
				.setPermissionListener(permissionlistener)
				.setDeniedMessage(AndroidUtil.getString(getContext(), R.string.msg_permission_denied))
				.setGotoSettingButtonText(AndroidUtil.getString(getContext(), R.string.btn_setting))
				.setPermissions(perm)
				.check();
	}

	/**
	 * Maps the stored quality number to its title for the summary. It then updates the
	 * more-options entry and resets the one-second file amount to 0.
	 */
	private void setVideoQualityValue() {
		int videoQuality = RecordPreferences.getVideoQuality(getActivity());

		String title = RecordPreferences.getVideoQualityTitle(getActivity(),
			videoQuality);

		getPreferenceScreen().findPreference(getString(R.string.preference_quality))
			.setSummary(title);

		checkUserDefinedSettings();

		AutoBoyPreference.seOneSecondFileAmount(getActivity(), 0);
	}


	// 사용자 정의 설정일 경우 활성화한다.
	private void checkUserDefinedSettings() {
		Preference userDefinedPref = getPreferenceScreen()
			.findPreference(getString(R.string.preference_video_more_options));

		int videoQuality = RecordPreferences.getVideoQuality(getActivity());
		// Only the quality value 1000 enables the more-options entry; every other value greys it
		// out.
		if (videoQuality == 1000) {
			userDefinedPref.setEnabled(true);
		} else {
			userDefinedPref.setEnabled(false);
		}

		setUesrDefinedValue();
	}

	private void setUesrDefinedValue() {
		RecordPreferences.getVideoQuality(getActivity());

		// Joins size, extension, frame rate, bitrate and audio quality with ", ". Extension,
		// bitrate and audio are stored indices into string arrays, while frame rate is printed
		// with a "p" suffix, e.g. 30 gives "30p".
		StringBuffer userDefinedSettings = new StringBuffer()
			.append(RecordPreferences.getSelectedVideoSizeValue(getActivity())).append(", ")
			.append(AndroidUtil.getStringArray(getActivity(), R.array.select_videoext)[RecordPreferences.getVideoExtIndex(getActivity())]).append(", ")
			.append(String.format("%sp", RecordPreferences.getSelectedFrameRateValue(getActivity()))).append(", ")
			.append(AndroidUtil.getStringArray(getActivity(), R.array.select_video_bitrate)[RecordPreferences.getVideoEncordingBitrate(getActivity())]).append(", ")
			.append(AndroidUtil.getStringArray(getActivity(), R.array.select_audio_quality)[RecordPreferences.getAudioQuality(getActivity())]).append(", ");

		getPreferenceScreen().findPreference(
			getString(R.string.preference_video_more_options)).setSummary(
			userDefinedSettings.toString());
	}

	private void setRecordtimeAfterAccidentValue() {
		String[] titles = AndroidUtil.getStringArray(getActivity(), R.array.select_recordtime_afteraccident);
		int currentValue = RecordPreferences.getRecordTimeAfterAccidentValue(getActivity());

		String title = titles[currentValue];

		getPreferenceScreen().findPreference(getString(R.string.preference_recordtime_afteraccident))
				.setSummary(title);
	}

	
	private void setRecordIntervalValue() {
		// The stored record interval is shown as is, without a lookup array.
		getPreferenceScreen().findPreference(getString(R.string.preference_recordinterval))
			.setSummary(RecordPreferences.getRecordIntervalValue(getActivity()));
	}
	
	private void setMaxFileAmountValue() {
		String[] entries = AndroidUtil.getStringArray(getActivity(), R.array.select_maxfileamount);
		int currentValue = RecordPreferences.getMaxFileAmountValue(getActivity());

		String value = entries[currentValue];

		getPreferenceScreen().findPreference(getString(R.string.preference_maxfileamount))
			.setSummary(value);
	}
	
	private void setSnapshotResolutionValue() {
		String[] entries = AndroidUtil.getStringArray(getActivity(), R.array.select_snapshot_resolution);
		int currentValue = RecordPreferences.getSnapshotResolution(getActivity());
		
		String resolution = entries[currentValue];
		
		getPreferenceScreen().findPreference(getString(R.string.preference_snapshot_resolution))
			.setSummary(resolution);
	}
	
	private void setSnapshotQualityValue() {
		String[] entries = AndroidUtil.getStringArray(getActivity(), R.array.select_snapshot_quality);
		int currentValue = RecordPreferences.getSnapshotQuality(getActivity());
		
		String quality = entries[currentValue];
		
		getPreferenceScreen().findPreference(getString(R.string.preference_snapshot_quality))
			.setSummary(quality);
	}
	
	private void setSnapshotModeValue() {
		Preference pref = getPreferenceScreen().findPreference(getString(R.string.preference_snap_shot_mode));
				
		String[] entries = AndroidUtil.getStringArray(getActivity(), R.array.select_snap_shot_mode);
		int currentValue = RecordPreferences.getSnapshotMode(getActivity());

		String value = entries[currentValue];

		pref.setSummary(value);
		
		// Video Snapshot 기능이 제공되는 기기에서만 사용 가능
		if(AutoBoyPreference.isVideoSnapshotAvailable(getActivity())) {
			pref.setEnabled(true);
		} else {
			pref.setEnabled(false);
		}
	}
	
	private void setSnapshotIntervalValue() {
		String[] entries = AndroidUtil.getStringArray(getActivity(), R.array.select_snapshot_interval);
		int currentValue = RecordPreferences.getSnapshotInterval(getActivity());
		
		String quality = entries[currentValue];
		
		getPreferenceScreen().findPreference(getString(R.string.preference_snapshot_interval))
			.setSummary(quality);
	}

	private void setSavePath(boolean isRequested) {

		String savePath = RecordPreferences.getPrefSavePath(getActivity());

		// "PATH_MENUAL" is the list value that stands for a manual folder. On a change from the
		// list, it returns and leaves the work to the chooser flow in onActivityResult. On
		// startup, it shows the manually stored path from getSavePath instead.
		if("PATH_MENUAL".equals(savePath)) {
			if(isRequested) {
				return;
			} else {
				savePath = RecordPreferences.getSavePath(getActivity());
			}
		}

		// isFileChanged is true here, so a path applied from the list is also stored through
		// RecordPreferences.setSavePath.
		setSavePath(savePath, isRequested, true);
	}

	private void setSavePath(String savePath, boolean isRequested, boolean isFileChanged) {

		ListPreference pref = (ListPreference)findPreference(getString(R.string.preference_save_path));
		// The summary is the base path plus "/" plus the default folder name, e.g.
		// "/storage/sdcard1" with folder "Video" gives "/storage/sdcard1/Video".
		getPreferenceScreen().findPreference(getString(R.string.preference_save_path))
			.setSummary(String.format("%s/%s", savePath, AndroidUtil.getString(getActivity(), R.string.default_save_path)));

		if(isRequested) {
			// 설정화면 측에서 요청되었을 경우는 변경된 저장 경로를 적용한다.
			if(Common.getGlobalApplicationContext(getActivity()).setSDCardPath(savePath)) {

				if(isFileChanged) {
					RecordPreferences.setSavePath(getActivity(), savePath);
				}

				// 변경되었을 경우 메모리 변경 메시지를 보낸다.
				getActivity().sendBroadcast(new Intent("ACTION_MEMORY_CHANGED"));
			} else {
				// The list goes back to the path recorded at click time. setValue persists it, so
				// the listener runs again for the save-path key with the old value.
				pref.setValue(oldSDCardPath);
			}
		}
	}
	
	
	/**
	 * MicroSD카드 사용을 위해 MicroSD카드가 있는 경로를 찾아서 설정한다.
	 */
	private void prepareSavePath() {

		// Returns early when the layout has no save-path entry, leaving the list as the XML
		// defines it.
		AutoBoyListPreference pref = (AutoBoyListPreference) findPreference(getString(R.string.preference_save_path));

		if (pref == null)
			return;

		String[] entries = null;
		String[] entryValues = null;

		StorageOptions options = new StorageOptions(getActivity());
		options.determineStorageOptions();

		// Memory 정보를 받아오는데 실패했을 경우 기본 정보를 세팅한다.
		if (options.getCount() == 0) {
			// 에러일 경우 앱 내부 메모리, DCIM 폴더, 직접 지정 중에서 선택할 수 있게 한다.
			entries = new String[] {
					AndroidUtil.getString(getActivity(), R.string.text_internal_storage),
					AndroidUtil.getString(getActivity(), R.string.text_dcim_storage),
					AndroidUtil.getString(getActivity(), R.string.menual) };

			entryValues = new String[] { Constants.SD_PATH,
					Constants.VIDEO_FILE_PATH, "PATH_MENUAL" };
		} else {
			entries = options.getLabels();
			entryValues = options.getPaths();
		}

		pref.setEntries(entries);
		pref.setEntryValues(entryValues);
		// The default is the last value. In the fallback case that is the manual sentinel;
		// otherwise it is the last detected storage path.
		pref.setDefaultValue(entryValues[entryValues.length - 1]);
		
		pref.setOnListItemClickListener(new AutoBoyListPreference.ListItemClickListener() {
			
			@Override
			public void onListItemClick(String value) {
				// Choosing the manual item opens the chooser at oldSDCardPath, which
				// onPreferenceTreeClick set just before the list opened.
				if("PATH_MENUAL".equals(value)) {
					showDirChooser(oldSDCardPath);
				}
				
			}
		});
	}

	/**
	 * 선택할 수 있는 화질 목록을 동적으로 생성한다.
	 */
	private void prepareVideoQuality() {
		ListPreference videoQualityPreference = (ListPreference) findPreference(getString(R.string.preference_quality));
		
		if (videoQualityPreference != null) {
			// Titles and values come from separate RecordPreferences calls; ListPreference pairs
			// them by position, so they must match in length and order.
			String[] entries = RecordPreferences
				.createVideoQualityTitle(getActivity());
			
			
			String[] entryValues = RecordPreferences.createVideoQuality();
			
			videoQualityPreference.setEntries(entries);
			videoQualityPreference.setEntryValues(entryValues);
			// The default is the currently stored quality, not a fixed value.
			videoQualityPreference.setDefaultValue(RecordPreferences
				.getVideoQuality(getActivity()));
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_DIRECTORY:
				logger.i(String.format("Return from DirChooser with result %d", resultCode));

				// Result 1 with a non-null, valid directory applies it; result 0 puts the list
				// back to the path recorded at click time; any other code changes nothing.
				if (resultCode == 1) {

					String selectedDir = data.getStringExtra("selected_dir");

					if(selectedDir != null && Common.isValidFile(selectedDir)) {
                        // The folder is stored as the manual path first. It is then applied with
                        // isFileChanged false, so RecordPreferences.setSavePath is not called for
                        // it.
                        AutoBoyPreference.setMenualSaveFilePath(getActivity(), selectedDir);
						setSavePath(selectedDir, true, false);
					}

				} else if(resultCode == 0) {
					ListPreference pref = (ListPreference)findPreference(getString(R.string.preference_save_path));
					pref.setValue(oldSDCardPath);
				}
				break;
		}
	}

	private void showDirChooser(String oldPath) {
		final Intent chooserIntent = new Intent(getActivity(), DirectoryChooserActivity.class);

		// The chooser starts from oldPath; the two boolean flags are passed as they stand, and the
		// config is sent under the "config" extra.
		final DirectoryChooserConfig config = new DirectoryChooserConfig(oldPath, false, true);

		chooserIntent.putExtra("config", config);

		startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
	}

	@Override
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		return false;
	}
}
