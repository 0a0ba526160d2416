package com.zalravo.blackbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

/**
 * Shown by IntentHelper when recording is started automatically (GPS, car dock, power): counts
 * down and then opens Main with the intent's extras (forceStartRecording, or
 * isPaidBackgroundRecording for a background start), unless the user cancels first. The
 * FINISH_AUTO_START_DIALOG action closes it without starting.
 */
public class AutoStartDialog extends BaseActivity {
	private final Logger logger = new Logger(AutoStartDialog.class);

	private static final int COUNTDOWN_SECONDS = 5;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AlertDialog dialog;
	private int secondsLeft;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			secondsLeft--;
			if (secondsLeft <= 0) {
				startRecording();
			} else {
				updateMessage();
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishRequest(getIntent())) {
			finish();
			return;
		}
		showCountdown();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (isFinishRequest(intent)) {
			cancelCountdown();
			finish();
			return;
		}
		setIntent(intent);
		showCountdown();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(tick);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private boolean isFinishRequest(Intent intent) {
		return intent != null && "FINISH_AUTO_START_DIALOG".equals(intent.getAction());
	}

	private void showCountdown() {
		handler.removeCallbacks(tick);
		secondsLeft = COUNTDOWN_SECONDS;
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this)
					.setTitle(AppUtils.getLocalizedString(this, R.string.auto_start_title))
					.setMessage(getMessage())
					.setNegativeButton(AppUtils.getLocalizedString(this, R.string.common_cancel_text), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							cancelCountdown();
							finish();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							cancelCountdown();
							finish();
						}
					})
					.create();
			dialog.setCanceledOnTouchOutside(false);
		} else {
			updateMessage();
		}
		dialog.show();
		handler.postDelayed(tick, 1000);
	}

	private String getMessage() {
		return String.format(AppUtils.getLocalizedString(this, R.string.auto_start_message), secondsLeft);
	}

	private void updateMessage() {
		if (dialog != null) {
			dialog.setMessage(getMessage());
		}
	}

	private void cancelCountdown() {
		handler.removeCallbacks(tick);
		logger.debug("auto start cancelled");
	}

	/**
	 * Main carries the extras on to the recorder, as it does for its own launch.
	 */
	private void startRecording() {
		Intent intent = new Intent(getIntent());
		intent.setClass(this, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
