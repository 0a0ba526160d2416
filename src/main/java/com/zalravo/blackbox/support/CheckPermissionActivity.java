package com.zalravo.blackbox.support;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.zalravo.blackbox.Main;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util2.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for what Main's start gate checks: the runtime permissions in {@link #permissions}, the
 * overlay permission of the floating recorder window and the battery-optimization exemption. The
 * setting button asks for the next missing item; once nothing is missing the intent goes back to
 * Main. A denied runtime permission closes this screen.
 */
public class CheckPermissionActivity extends BaseActivity implements View.OnClickListener {
	private final Logger logger = new Logger(CheckPermissionActivity.class);

	public static String[] permissions = buildPermissions();

	private static String[] buildPermissions() {
		List<String> list = new ArrayList<>();
		list.add(Manifest.permission.CAMERA);
		list.add(Manifest.permission.RECORD_AUDIO);
		list.add(Manifest.permission.ACCESS_FINE_LOCATION);
		list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		list.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
		// Scoped storage from Q on: the recordings go through MediaStore and the storage tree grant.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		// The recording notification needs it from Android 13 on.
		if (Build.VERSION.SDK_INT >= 33) {
			list.add(Manifest.permission.POST_NOTIFICATIONS);
		}
		return list.toArray(new String[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_permission);
		Button btnSetting = (Button) findViewById(R.id.btn_setting);
		Button btnBack = (Button) findViewById(R.id.btn_permission_close);
		btnSetting.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Also runs on the way back from the system settings screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!isFinishing() && !isAnythingMissing()) {
			startMainActivity();
		}
	}

	private boolean isAnythingMissing() {
		return PermissionUtils.lacksAnyPermission(this, permissions) || !AppUtils.isBatteryOptimizationIgnored(this);
	}

	/**
	 * The runtime permissions still missing, without the overlay permission, which is granted in
	 * the system settings.
	 */
	private String[] getMissingRuntimePermissions() {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions) {
			if (!Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission) && PermissionUtils.lacksPermission(this, permission)) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[0]);
	}

	/**
	 * Asks for the next missing item, in order: runtime permissions, overlay, battery exemption.
	 */
	private void requestNext() {
		String[] missing = getMissingRuntimePermissions();
		if (missing.length > 0) {
			PermissionListener permissionListener = new PermissionListener() {
				@Override public void onPermissionGranted() {
					requestNext();
				}

				@Override public void onPermissionDenied(List<String> deniedPermissions) {
					logger.debug("denied : %s", deniedPermissions);
					finish();
				}
			};

			TedPermission.create()
					.setPermissionListener(permissionListener)
					.setRationaleTitle(AppUtils.getLocalizedString(this, R.string.permission_title))
					.setRationaleMessage(AppUtils.getLocalizedString(this, R.string.permission_message))
					.setPermissions(missing)
					.check();
			return;
		}

		if (!PermissionUtils.canDrawOverlays(this)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			startActivity(intent);
			return;
		}

		if (!AppUtils.isBatteryOptimizationIgnored(this)) {
			Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName()));
			startActivity(intent);
			return;
		}

		startMainActivity();
	}

	/**
	 * The incoming intent is reused, so its extras reach Main. CLEAR_TOP with SINGLE_TOP hands the
	 * intent to an existing Main instance rather than stacking a new one.
	 */
	private void startMainActivity() {
		Intent intent = getIntent();
		intent.setClass(this, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_setting:
			requestNext();
			break;
		case R.id.btn_permission_close:
			finish();
			break;
		}
	}
}
