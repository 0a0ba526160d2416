/*
 * Recording settings screen: it inflates the recording preference XML, fills the video size and
 * frame rate lists from values kept by RecordPreferences, and puts each setting's current value in
 * its summary. When no sizes or frame rates are stored, VideoSizeUtils first writes defaults,
 * which are then read back. Once the activity exists the fragment listens for shared-preference
 * changes, and it stops listening in onDestroy. Each change to one of five keys refreshes only
 * that setting's summary.
 */
package com.zalravo.blackbox.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.common.core.VideoSizeUtils;
import com.zalravo.blackbox.recode.RecordPreferences;

import java.util.ArrayList;
import java.util.List;

public class RecorderPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	private YWMLog logger = new YWMLog(RecorderPreferenceFragment.class);

	public RecorderPreferenceFragment() { }

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_recording);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setSelector(R.drawable.selector_list_row_setting);
		// Summaries are computed once below; after that, only this listener keeps them current
		// while the stored values change.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		// The size and frame rate lists get their entries before their summaries are set. The
		// other three summaries come from fixed string arrays.
		initVideoSizeValue();
		initFrameRateValue();
		setVideoExtValue();
		setVideoEncodingBitrateValue();
		setAudioQualityValue();
	}

	public void onDestroy() {
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only these five keys update a summary; a change to any other key is ignored.
		if (key.equals(getString(R.string.preference_selectedvideo_size_value))) {

			setVideoSizeSummaryValue();

		} else if (key.equals(getString(R.string.preference_framerate))) {

			setFrameRateSummaryValue();

		} else if(key.equals(getString(R.string.preference_videoext))) {

			setVideoExtValue();

		} else if(key.equals(getString(R.string.preference_video_bitrate))) {
			setVideoEncodingBitrateValue();

		} else if(key.equals(getString(R.string.preference_audio_quality))) {
			setAudioQualityValue();
		}
	}

	public boolean onKeyDown(View view, int keyCode, KeyEvent event) { return  false; }

	/**
	 * Every click is reported as handled, and nothing else is done here.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) { return true; }

	private void initVideoSizeValue() {
		ListPreference listPreference = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_selectedvideo_size_value));
		List<String> sizeList = RecordPreferences.getVideoSizeArray(getActivity());
		// If nothing is stored, defaults are written and the list is read again. If it is still
		// empty, the entries stay as the XML defines them and no summary is set.
		if (sizeList == null || sizeList.size() == 0) {
			new VideoSizeUtils(getActivity()).createDefaultVideoSizeValue();
			sizeList = RecordPreferences.getVideoSizeArray(getActivity());
		}
		
		if (sizeList != null && sizeList.size() > 0) {
			String[] val = new String[sizeList.size()];
			// The same array serves as both entries and entry values, so the text shown in the
			// list is exactly the string that gets stored.
			val = sizeList.toArray(val);

			listPreference.setEntryValues(val);
			listPreference.setEntries(val);
			setVideoSizeSummaryValue();
		}
	}

	private void setVideoSizeSummaryValue() {
		ListPreference listPreference = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_selectedvideo_size_value));
		String value = RecordPreferences.getSelectedVideoSizeValue(getActivity());
		// A missing selection shows an empty summary instead of the text "null".
		listPreference.setSummary(value == null ? "" : value);
	}

	private void setVideoExtValue() {
		String[] spinnerStringArray = AndroidUtil.getStringArray(getActivity(), R.array.select_videoext);
		int selectedValue = RecordPreferences.getVideoExtIndex(getActivity());
		

		// The stored index goes straight into the string array, so it must fall within the array's
		// bounds. Index 0 shows the array's first label.
		getPreferenceScreen().findPreference(getString(R.string.preference_videoext))
			.setSummary(spinnerStringArray[selectedValue]);
	}

	// 비디오 인코딩 비트율
	private void setVideoEncodingBitrateValue() {
		String[] spinnerStringArray = AndroidUtil.getStringArray(getActivity(), R.array.select_video_bitrate);
		int selectedValue = RecordPreferences.getVideoEncordingBitrate(getActivity());
		
		getPreferenceScreen().findPreference(getString(R.string.preference_video_bitrate))
			.setSummary(spinnerStringArray[selectedValue]);
	}
	
	// 오디오 인코딩 품질
	private void setAudioQualityValue() {
		String[] spinnerStringArray = AndroidUtil.getStringArray(getActivity(), R.array.select_audio_quality);
		int selectedValue = RecordPreferences.getAudioQuality(getActivity());
		
		getPreferenceScreen().findPreference(getString(R.string.preference_audio_quality))
			.setSummary(spinnerStringArray[selectedValue]);
	}
	
	/** 
	 * 녹화에 사용되어는 주사율
	 */
	private void initFrameRateValue() {
		ListPreference frameRatePreference = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_framerate));
		
		List<Integer> frameRateList = RecordPreferences.getFrameRateArray(getActivity());
		
		// An empty or missing list is replaced by freshly stored defaults, read back through the
		// same getter.
		if (frameRateList == null || frameRateList.size() == 0) {
			frameRateList = createDefaultFrameRates();
		}
		
		if (frameRateList != null && frameRateList.size() > 0) {
			List<String> convertedFrameRateList = new ArrayList<String>();
			for(Integer frameRate : frameRateList) {
				// Each rate becomes its decimal text, so 30 becomes "30", which is both the label
				// and the stored value.
				convertedFrameRateList.add(Integer.toString(frameRate));
			}
			

			String[] val = new String[convertedFrameRateList.size()];
			val = convertedFrameRateList.toArray(val);
			
			frameRatePreference.setEntryValues(val);
			frameRatePreference.setEntries(val);
			setFrameRateSummaryValue();
		}
	}

	/** 
	 * 기본 frame 값을 생성 및 저장한 후 그 값을 반환한다. 
	 */
	private List<Integer> createDefaultFrameRates() {
		// The defaults are written first, so the read below returns them rather than the empty
		// list.
		new VideoSizeUtils(getActivity()).createDefaultFrameRateValue();
		
		return RecordPreferences.getFrameRateArray(getActivity());
	}

	
	/** 
	 * 선택된 주사율을 출력한다.
	 */
	private void setFrameRateSummaryValue() {
		ListPreference frameRatePreference = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preference_framerate));
		// The stored rate gets a "p" suffix, so a selected value of 30 shows as "30p".
		frameRatePreference.setSummary(String.format("%sp", RecordPreferences.getSelectedFrameRateValue(getActivity())));
	}
}
