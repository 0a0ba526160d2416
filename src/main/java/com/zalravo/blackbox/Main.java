/*
 * Startup screen that walks the launch through a set order of checks before handing off to the
 * recording screen. onCreate sends the user to CheckPermissionActivity if permissions,
 * battery-optimization exemption or all-files access are missing; otherwise startSetup checks
 * storage, seeds one-time preferences, and runs the pro-version check and then verifyLicense.
 * verifyLicense either binds the remote license service, whose callback decides, or goes straight
 * to startWidgetAndNotify. startWidgetAndNotify posts handler message 1, the single entry into the
 * launch path. That path either calls launchNextScreen at once or first runs UpdateCheckTask,
 * which may show an update dialog whose buttons finish or continue.
 */
package com.zalravo.blackbox;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalravo.blackbox.camera.CameraHelper;
import com.zalravo.blackbox.preference.PreferenceStore;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.receiver.job.JobSchedulerHelper;
import com.zalravo.blackbox.recode.widget.AutoboyWidgetService;
import com.zalravo.blackbox.support.CheckPermissionActivity;
import com.zalravo.blackbox.support.ReceiverActivity;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.util.AdUtils;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.AppVersionInfo;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.MessageDialogBuilder;
import com.zalravo.blackbox.util.MovieFileCleaner;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.util2.PermissionUtils;
import com.zalravo.blackbox.vo.AutoboyAuthVo;
import com.zalravo.blackbox.vo.ResultVo;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import license.service.aidl.LicenseInterface;

import java.util.Date;

// Loading Screen
public class Main extends ReceiverActivity {
	private final Logger logger = new Logger(Main.class);

	private LicenseInterface licenseService;
	/**
	 * Loaded from the global application in message 1 and replaced by the update task; onResume
	 * only relaunches when this is non-null.
	 */
	private AutoboyAuthVo authInfo;
	/**
	 * Guards message 1 so the launch path runs once even if startWidgetAndNotify is reached twice,
	 * for example from both a dialog button and a service callback.
	 */
	private boolean initStarted = false;
	/**
	 * Mirrors the last bindService result and is cleared on unbind or disconnect; launchNextScreen
	 * and message 2 use it to delay finish() until the binding is gone.
	 */
	private boolean serviceBound;
	/**
	 * Set when the optional-update button opens the store, so that onResume continues the launch
	 * when the user comes back.
	 */
	private boolean updateRequested;
	private int bindRetryCount = 0;
	/**
	 * True only once onCreate has taken the setup path instead of redirecting to the permission
	 * screen, so onResume never launches from a redirected instance.
	 */
	private boolean ready = false;

	/**
	 * Runs on the main looper so the launch logic and finish() always execute on the UI thread,
	 * whichever callback posts the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					if (initStarted == true) {
						return;
					}
					initStarted = true;
					// A caller may force recording. In that case, or when auth info is already
					// cached, the update task is skipped and the next screen opens directly.
					boolean forceStartRecording = getIntent().getBooleanExtra("forceStartRecording", false);
					// check last login version
					authInfo = RecordingUtils.getGlobalApplication(Main.this).getAuthInfo();
					if (forceStartRecording == true || !(authInfo == null)) {
						launchNextScreen();
					} else {
						new UpdateCheckTask(getContext()).startTask();
					}
					break;
				}
				// Polls while the license service is still bound. The first poll comes 200 ms
				// after launchNextScreen, then every 500 ms while bindRetryCount is below 10, so
				// finish() happens by about 200 + 10×500 = 5200 ms even if the binding never
				// drops.
				case 2: {
					if (!serviceBound) {
						finish();
					} else {
						if (bindRetryCount < 10) {
							handler.sendEmptyMessageDelayed(2, 500);
						} else {
							finish();
						}
						bindRetryCount++;
					}
					break;
				}
			}

		}
	};
	private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}

	};
	/**
	 * Opens the store but does not finish; onResume picks up updateRequested and continues the
	 * launch when the user returns.
	 */
	private DialogInterface.OnClickListener updateLaterListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			IntentHelper.rateApp(Main.this);
			updateRequested = true;
		}

	};
	/**
	 * Used by the forced-update dialog: opens the store and closes the app instead of continuing.
	 */
	private DialogInterface.OnClickListener updateNowListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			IntentHelper.rateApp(Main.this);
			finish();
		}

	};
	private DialogInterface.OnCancelListener updateCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			launchNextScreen();
		}

	};
	private DialogInterface.OnCancelListener finishCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}

	};

	/**
	 * Callback for the bindService call in bindLicenseService; the license answer arrives here
	 * asynchronously after verifyLicense has already returned.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			licenseService = LicenseInterface.Stub.asInterface(binder);
			try {
				// Clears the request flag before asking, so verifyLicense will not bind again on a
				// later launch unless the flag is set again.
				PreferenceStore.saveBoolean(Main.this, "PREF_REQUEST_PRO_USER", false);
				boolean isProUser = licenseService.checkLicense("YOUR_LICENSE_PUBLIC_KEY");
				logger.error("onServiceConnected--->" + isProUser);
				setProUser(isProUser);
				if (isProUser == true) {
					startWidgetAndNotify();
				} else {
					showProRequiredDialog();
				}
				// Unbinds right after the single check because the connection is not needed
				// afterwards; this also clears serviceBound, which lets message 2 finish.
				unbindLicenseService();
			} catch (RemoteException e) {
				logger.error("error->" + e.getMessage());
				// A failed remote call does not store a license result; startup continues to the
				// widget and launch path.
				startWidgetAndNotify();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			licenseService = null;
			if (serviceBound == true) {
				serviceBound = false;
			}
		}
	};


	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window flags are added before super.onCreate so that, on a locked device, the screen
		// turns on and the activity shows over the keyguard.
		if (AppUtils.isDeviceLocked(getContext())) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (AppSettings.isFullScreen(getContext())) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		// Reuses the incoming intent so its extras reach CheckPermissionActivity. This instance
		// finishes, and ready stays false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (PermissionUtils.lacksAnyPermission(getContext(), CheckPermissionActivity.permissions) || !AppUtils.isBatteryOptimizationIgnored(getContext()) || !AppUtils.isAllFilesAccessGranted())) {
			Intent intent = getIntent();
			intent.setClass(getContext(), CheckPermissionActivity.class);
			startActivity(intent);
			finish();
		} else {
			ready = true;
			startSetup();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases any binding still held if the activity is destroyed before the license callback
		// arrives.
		unbindLicenseService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Continues the launch only for a set-up instance that opened the store from the
		// optional-update dialog and still has auth info.
		if (ready && updateRequested) {
			if (authInfo != null) {
				launchNextScreen();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void startSetup() {
		if (isNetworkAvailable()) {
			// Callers that pass isPaidBackgroundRecording get no loading layout; the preference
			// and license steps still run.
			if (!getIntent().getBooleanExtra("isPaidBackgroundRecording", false)) {
				setContentView(R.layout.activity_main);
			}
			initPreferences();
			// A true result means the pro-update dialog is on screen, and its buttons decide how
			// to continue, so license verification is skipped.
			if (!checkProVersion()) {
				verifyLicense();
			}
		} else {
			finish();
		}
	}

	private boolean isNetworkAvailable() {
		// Despite the method name, only external storage is checked: with no mounted storage the
		// user gets a toast and startSetup finishes the activity.
		if (!RecordingUtils.isExternalStorageMounted()) {
			RecordingUtils.getGlobalApplication(this).showToast(AppUtils.getLocalizedString(getBaseContext(), R.string.msg_no_availabe_storage), Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	/**
	 * Each block is guarded by its own PreferenceStore flag so it runs once per install, except
	 * the permission-driven resets and AdUtils.setProVersion, which run on every launch.
	 */
	private void initPreferences() {
		// 초기 설정 여부
		if (!PreferenceStore.isInitialSetupDone(this)) {
			PreferenceStore.setInitialSetupDone(this, true);
			PreferenceStore.setAlwaysAllowed(this, RecordingUtils.alwaysAllowed());
		}
		// Clear Accounts
		if (PermissionUtils.lacksPermission(this, Manifest.permission.GET_ACCOUNTS)) {
				PreferenceStore.setAccountName(this, null);
		}
		if (PermissionUtils.lacksPermission(this, Manifest.permission.READ_PHONE_STATE)) {
				AppSettings.setPhoneStateEnabled(this, false);
		}
		// 첫 실행
		if (!PreferenceStore.isFirstRunDone(this)) {
			// 현재 계정 상태 초기화.
			PreferenceStore.setAccountName(this, null);
			PreferenceStore.setFirstRunDone(this, true);
		}
		AdUtils.setProVersion(this, false);

		// 카메라타입 설정
		CameraHelper.initCameraType(this);

		// 캠코더 포지션 설정
		if (!PreferenceStore.isCameraPositionSet(this)) {
			// Default camera position, overridden when CameraHelper asks for its custom position;
			// written only until the position flag is set.
			int cameraPosition = 6;
			if (CameraHelper.useCustomCameraPosition()) {
				cameraPosition = 1000;
			}
			 AppSettings.setCameraPosition(this, cameraPosition);

			PreferenceStore.setCameraPositionSet(this, true);
		}

		// 카메라 선택정보 초기화
		if (PreferenceStore.isCameraSelectionResetRequired(this)) {
			AppSettings.setDefaultCameraSelected(this, true);
			PreferenceStore.setCameraSelectionResetRequired(this, false);
		}

		// 자동녹화 기본값 설정
		if (!PreferenceStore.isAutoRecordDefaultSet(this)) {
			if (AppSettings.isAutoRecordEnabled(this)) {
				AppSettings.setAutoRecordStartTime(this, 0);
			}
			PreferenceStore.setAutoRecordDefaultSet(this, true);
		}

		// 첫 실행일 설정
		if (PreferenceStore.getFirstRunDate(this) == 0) {
			Date currentDate = new Date();
			PreferenceStore.setFirstRunDate(this, currentDate.getTime());
		}
	}

	/**
	 * Returns true only when a dialog is shown, so the caller must not also launch. It returns
	 * false when finishing, when the server version equals the one the user declined, or when it
	 * is not newer than the installed build. Example: installed 40, server 42, declined 41 →
	 * dialog.
	 */
	private boolean showUpdateDialog(AutoboyAuthVo authInfo) {
		if (isFinishing()) {
			return false;
		}
		int canceledVersionCode = PreferenceStore.getInt2(this,
				"PREF_CANCELD_VERSION_CODE", 0);
		if (authInfo.getVersionVo().getAppVersionCode() == canceledVersionCode) {
			return false;
		}
		AppVersionInfo appVersionInfo = new AppVersionInfo(this);
		if (authInfo.getVersionVo().getAppVersionCode() <= appVersionInfo.getVersionCode()) {
			return false;
		}

		boolean isForceUpdate = ValueUtils.parseBoolean(authInfo.getVersionVo().getForceYn(), false);
		int targetVersionCode = authInfo.getVersionVo().getTargetVersion();

		// The blocking dialog is used only when forceYn parses true and the installed code is at
		// least getTargetVersion; its cancel and negative actions both finish().
		if (isForceUpdate && appVersionInfo.getVersionCode() >= targetVersionCode) {

			String message = String.format(
					AppUtils.getLocalizedString(getBaseContext(), (R.string.app_main_update_message)),
					authInfo.getVersionVo().getAppVersionName());

			MessageDialogBuilder alert = new MessageDialogBuilder(this, AppUtils.getLocalizedString(getBaseContext(), R.string.sb_action_update), message,
					AppUtils.getLocalizedString(getBaseContext(), R.string.sb_action_update_now),
					AppUtils.getLocalizedString(getBaseContext(), R.string.common_cancel_text));
			alert.setCancelable(true);
			alert.setPositiveListener(updateNowListener);
			alert.setNegativeListener(finishListener);
			alert.setOnCancelListener(finishCancelListener);
			alert.buildDialog();
			alert.show();

			return true;
		} else {

			String message = String.format(
					AppUtils.getLocalizedString(getBaseContext(), (R.string.app_main_update_message_optional)),
					authInfo.getVersionVo().getAppVersionName());

			MessageDialogBuilder alert = new MessageDialogBuilder(this, AppUtils.getLocalizedString(getBaseContext(), R.string.sb_action_update), message,
					AppUtils.getLocalizedString(getBaseContext(), R.string.sb_action_update_now),
					AppUtils.getLocalizedString(getBaseContext(), R.string.next_time));
			alert.setCancelable(true);
			alert.setPositiveListener(updateLaterListener);
			// Remembers the declined server version code, so that exact version is never offered
			// again by the equality check above, then continues the launch.
			alert.setNegativeListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					int currentVersionCode = authInfo.getVersionVo()
							.getAppVersionCode();
					PreferenceStore.saveInt(Main.this,
							"PREF_CANCELD_VERSION_CODE", currentVersionCode);
					launchNextScreen();
				}

			});
			alert.setOnCancelListener(updateCancelListener);
			alert.buildDialog();
			alert.show();

			return true;
		}
	}

	private class UpdateCheckTask extends BaseAsyncTask {
		Context context;

		public UpdateCheckTask(Context context) {
			this.context = context;
		}

		/**
		 * The background step only removes invalid movie files; on success the value is null, and
		 * on failure the exception is wrapped so onPostExecute still runs.
		 */
		@Override
		protected Result<Object> doInBackground(Object... params) {
			try {
				new MovieFileCleaner(context).removeInvalidMovies();
				return new Result<Object>(null);
			} catch (Exception e) {
				e.printStackTrace();
				return new Result<Object>(e);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Result<Object> result) {
			super.onPostExecute(result);
			// The update branch needs a ResultVo value holding JSON for AutoboyAuthVo. Anything
			// else, including an error, falls through to launchNextScreen.
			if (result != null && !result.hasError() && result.getValue() != null) {
				ResultVo resultVo = (ResultVo) result.getValue();
				if (resultVo != null) {
					String data = resultVo.getJson();
					Gson g = new Gson();
					authInfo = g.fromJson(data, AutoboyAuthVo.class);

					if (authInfo != null && authInfo.getVersionVo() != null) {

						// Caches the parsed info globally so the next message 1 takes the direct
						// launch branch.
						RecordingUtils.getGlobalApplication(Main.this).setAuthInfo(authInfo);

						if (showUpdateDialog(authInfo) == true) {
							return;
						}
					}
				}
			}
			launchNextScreen();
		}


	}

	private void openAutoboyApp() {
		try {
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.zalravo.autoboy");
			startActivity(intent);
		} catch (Exception e) {
			startWidgetAndNotify();
			// If launching the pro app throws, startup continues as a non-pro user and a long
			// toast is posted.
			RecordingUtils.postToast(Main.this, AppUtils.getLocalizedString(Main.this, R.string.main_alert_loginalarm_1), Toast.LENGTH_LONG);
		}
	}

	private void showProRequiredDialog() {
		RecordingUtils.showDialogWithTwoButtons(Main.this, AppUtils.getLocalizedString(Main.this, R.string.unable_to_start), AppUtils.getLocalizedString(Main.this, R.string.use_recording_requires_pro_version),
				AppUtils.getLocalizedString(Main.this, R.string.get_pro_version), AppUtils.getLocalizedString(Main.this, R.string.common_close_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openAutoboyApp();
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startWidgetAndNotify();
					}
				});
	}

	private void startWidgetAndNotify() {
		Context context = getApplicationContext();
		AppUtils.startServiceCompat(context, new Intent(Main.this, AutoboyWidgetService.class));
		// The upload and installed-app jobs use setRequiresBatteryNotLow, which exists from API 26.
		if (!AppUtils.isPreOreo()) {
			JobSchedulerHelper.scheduleNetworkJob(context);
			JobSchedulerHelper.scheduleApplicationInfoJob(context);
		}

		// Hands control to message 1; every path that continues startup ends here.
		handler.sendEmptyMessage(1);
	}

	/**
	 * The incoming intent is retargeted rather than replaced, so its extras carry through. The
	 * new-feature screen is shown until PREF_IS_SHOW_NEW_FEATURE2 is saved; after that the
	 * recorder opens directly.
	 */
	private void launchNextScreen() {
		IntentHelper.startCarDockService(this);
		Intent intent = getIntent();
		if (PreferenceStore.getFirstStartTime(this) == 0) {
			PreferenceStore.setFirstStartTime(this, System.currentTimeMillis());
		}
		boolean isNewFeatureShowed = PreferenceStore.getBoolean2(getContext(), "PREF_IS_SHOW_NEW_FEATURE2", false);
		if (intent == null) {
			if (!isNewFeatureShowed) {
				intent = new Intent(Main.this, NewFeature.class);
			} else {
				intent = new Intent(Main.this, Recorder.class);
			}
		} else {
			if (!isNewFeatureShowed) {
				intent = intent.setClass(Main.this, NewFeature.class);
			} else {
				intent = intent.setClass(Main.this, Recorder.class);
			}
		}
		boolean isAutoStartRecord = AppSettings.isAutoStartRecording(this);
		if (isAutoStartRecord) {
			intent.putExtra("forceStartRecording", isAutoStartRecord);
		}
		startActivity(intent);
		// Finishing while still bound would leave the connection open, so finish() is deferred to
		// the message-2 polling in that case.
		if (serviceBound) {
			handler.sendEmptyMessageDelayed(2, 200);
		} else {
			finish();
		}
	}

	/**
	 * pro version check
	 */
	public boolean checkProVersion() {
		boolean isInstalled = AdUtils.hasProAccess(this);
		logger.error("Pro isInstalled-->" + isInstalled);
		if (isInstalled) {
			int proAppVersionCode = AdUtils.getAutoboyVersionCode(this);
			logger.error("proAppVersionCode-->" + proAppVersionCode);
			// Shows the update dialog and returns true to stop startSetup; otherwise returns false
			// and verifyLicense runs.
			if (proAppVersionCode > 0 && proAppVersionCode < -1) { // when pro version is too low
				RecordingUtils
						.showDialogWithTwoButtons(
								Main.this,
								AppUtils.getLocalizedString(Main.this, R.string.sb_action_update),
								AppUtils.getLocalizedString(Main.this, R.string.main_alert_promustupdate),
								AppUtils.getLocalizedString(Main.this, R.string.sb_action_update_now),
								AppUtils.getLocalizedString(Main.this, R.string.common_cancel_text),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {

										IntentHelper.rateAutoBoy(Main.this);
										finish();
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startWidgetAndNotify();
									}
								});

				return true;
			}
		}
		return false;
	}

	public void setProUser(boolean proUser) {
		PreferenceStore.saveBoolean(this, "PREF_IS_PRO_USER", proUser);
	}

	/**
	 * Decision table: if a pro request is pending, bind, or show the pro dialog when binding fails
	 * and the pro app is installed. With no pro app, store non-pro. With the pro app but a non-pro
	 * application state, bind, or show the dialog. All other cases continue to
	 * startWidgetAndNotify.
	 */
	public void verifyLicense() {
		boolean isProVersionInstalled = AdUtils.hasProAccess(this);
		boolean isProUser = PreferenceStore.getBoolean2(this, "PREF_REQUEST_PRO_USER", false);
		if (isProUser) {
			if (bindLicenseService() == true) {
				return;
			} else {
				if (isProVersionInstalled) {
					showProRequiredDialog();
					return;
				}
			}
		} else {
			if (!isProVersionInstalled) {
				setProUser(false);
			} else {
				isProUser = RecordingUtils.getGlobalApplication(this).isProUser();
				if (!isProUser) {
					if (bindLicenseService() == true) {
						return;
					}
					showProRequiredDialog();
					return;
				}
			}
		}
		startWidgetAndNotify();
	}


	private void unbindLicenseService() {
		// Unbinds only when both a service proxy exists and the bound flag is set, and clears the
		// flag first so a repeat call does nothing.
		if (licenseService != null) {
			try {
				if (serviceBound == true) {
					serviceBound = false;
					unbindService(serviceConnection);

				}
			} catch (Exception e) {
				if (e.getMessage() != null) {
					logger.debug(e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns false without binding when already bound. The explicit package is set because the
	 * service is addressed by action in another app, and serviceBound follows the bindService
	 * result.
	 */
	private boolean bindLicenseService() {
		boolean result = false;
		try {
			if (serviceBound == false) {
				logger.error("bindService...");
				Intent intent = new Intent("com.zalravo.autoboy.LicenseService");
				intent.setPackage("com.zalravo.autoboy");
				result = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				serviceBound = result;
			}
		} catch (Exception e) {
			logger.error("Authentication error : " + e.getMessage());
			result = false;
		}
		return result;
	}

}
