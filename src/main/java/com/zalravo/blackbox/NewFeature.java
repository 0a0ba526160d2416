/*
 * Lets the user pick one of two screen modes, shown as the show1 and show2 panels with radio-style
 * backgrounds. The panels start from the saved AppSettings screen mode, and taps only change the
 * local selection. The OK button saves the choice along with preview and compatibility modes. It
 * also sets PREF_IS_SHOW_NEW_FEATURE2, so Main skips this screen from then on, and forwards the
 * original intent to Recorder.
 */
package com.zalravo.blackbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.RecordingUtils;

public class NewFeature extends BaseActivity implements View.OnClickListener {

	private LinearLayout show1;
	private LinearLayout show2;
	/**
	 * 0 selects show1 and 1 selects show2; the value is kept only in memory until saveAndStart
	 * writes it.
	 */
	private int selectedPage = 0;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home: {
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_feature);
		show1 = (LinearLayout) findViewById(R.id.show1);
		show2 = (LinearLayout) findViewById(R.id.show2);
		show2.setOnClickListener(this);
		show1.setOnClickListener(this);
		findViewById(R.id.btnXOk).setOnClickListener(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(AppUtils.getLocalizedString(getContext(), R.string.title_new_ffeatures));

		selectedPage = AppSettings.getScreenMode(getContext());
		// Any saved mode other than 0 highlights show2.
		if (selectedPage == 0) {
			show1.setBackgroundResource(R.drawable.selected_radio_btn);
			show2.setBackgroundResource(R.drawable.popup_box_2);
		} else {
			show1.setBackgroundResource(R.drawable.popup_box_2);
			show2.setBackgroundResource(R.drawable.selected_radio_btn);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.show1: {
				show1.setBackgroundResource(R.drawable.selected_radio_btn);
				show2.setBackgroundResource(R.drawable.popup_box_2);
				selectedPage = 0;
				break;
			}
			case R.id.show2: {
				show1.setBackgroundResource(R.drawable.popup_box_2);
				show2.setBackgroundResource(R.drawable.selected_radio_btn);
				selectedPage = 1;
				break;
			}
			case R.id.btnXOk: {
				saveAndStart();
				break;
			}

		}
	}

	private void saveAndStart() {
		// Preview mode is reset to 0 either way; compatibility mode is turned on only when
		// RecordingUtils reports the device as unsupported.
		if(RecordingUtils.isSupported(getContext())){
			AppSettings.setPreviewMode(getContext(), 0);
			AppSettings.setCompatibilityMode(getContext(), false);
		} else {
			AppSettings.setPreviewMode(getContext(), 0);
			AppSettings.setCompatibilityMode(getContext(), true);
		}
		AppSettings.setScreenMode(getContext(), selectedPage);
		PreferenceStore.saveBoolean(getContext(), "PREF_IS_SHOW_NEW_FEATURE2", true);
		// Reuses the intent Main passed in, so extras such as forceStartRecording reach Recorder;
		// this screen then finishes so back navigation skips it.
		Intent intent = getIntent();
		intent.setClass(this, Recorder.class);
		startActivity(intent);
		this.finish();
	}


}
