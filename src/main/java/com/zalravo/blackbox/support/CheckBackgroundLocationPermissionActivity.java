/*
 * Screen that asks for background location access before going on to Main. The settings button
 * runs a TedPermission request with a rationale. On grant it re-checks through RecordingUtils and
 * opens Main; on denial, or when the close button is pressed, it just finishes.
 */
package com.zalravo.blackbox.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.zalravo.blackbox.Main;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.RecordingUtils;

import java.util.List;

public class CheckBackgroundLocationPermissionActivity extends BaseActivity implements View.OnClickListener {

	public static final String[] PERMISSIONS ={
			"android.permission.ACCESS_BACKGROUND_LOCATION"
	};

	private TedPermission.Builder permissionBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dlg_permission_background_location);
		Button btnSetting = (Button) findViewById(R.id.btn_setting);
		Button btnBack = (Button) findViewById(R.id.btn_permission_close);
		btnSetting.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	private void goSetting() {

		PermissionListener permissionListener = new PermissionListener() {
			@Override public void onPermissionGranted() {
				// If the request reports a grant but the re-check fails, nothing happens and this
				// screen stays open.
				if(RecordingUtils.hasBackgroundLocationPermission(getContext())) {
					startMainActivity();
				}
			}

			@Override public void onPermissionDenied(List<String> deniedPermissions) {
				finish();
			}
		};

		// A new builder is created on each tap, so each tap starts a fresh request.
		permissionBuilder = TedPermission.create();
		permissionBuilder.setPermissionListener(permissionListener);
		permissionBuilder.setRationaleTitle(AppUtils.getLocalizedString(this, R.string.permission_background_location_title));
		permissionBuilder.setRationaleMessage(AppUtils.getLocalizedString(this, R.string.permission_dlg_text_message));
		permissionBuilder.setPermissions(PERMISSIONS);
		permissionBuilder.check();
	}

	private void startMainActivity() {
		// Reuses the launching intent so its action and extras reach Main. CLEAR_TOP with
		// SINGLE_TOP brings an existing Main instance forward instead of stacking a new one.
		Intent intent = getIntent();
		intent.setClass(this, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		// Finishing removes this screen, so going back does not return to it.
		finish();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_setting:
			goSetting();
			break;
		case R.id.btn_permission_close:
			finish();
			break;
		}

	}
}
