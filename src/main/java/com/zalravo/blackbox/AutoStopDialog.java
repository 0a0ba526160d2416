package com.zalravo.blackbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.zalravo.blackbox.recode.service.RecorderService;
import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;

/**
 * Shown over the recorder before an automatic stop: counts down and then sends
 * ACTION_STOP_RECORDING to RecorderService, unless the user cancels first, which also cancels a
 * pending power-disconnect stop.
 */
public class AutoStopDialog extends BaseActivity {

	private static final int COUNTDOWN_SECONDS = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AlertDialog dialog;
	private int secondsLeft;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			secondsLeft--;
			if (secondsLeft <= 0) {
				stopRecording();
			} else {
				dialog.setMessage(getMessage());
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		secondsLeft = COUNTDOWN_SECONDS;
		dialog = new AlertDialog.Builder(this)
				.setTitle(AppUtils.getLocalizedString(this, R.string.auto_stop_title))
				.setMessage(getMessage())
				.setNegativeButton(AppUtils.getLocalizedString(this, R.string.common_cancel_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						cancelStop();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						cancelStop();
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		handler.postDelayed(tick, 1000);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(tick);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private String getMessage() {
		return String.format(AppUtils.getLocalizedString(this, R.string.auto_stop_message), secondsLeft);
	}

	private void cancelStop() {
		handler.removeCallbacks(tick);
		IntentHelper.cancelRecorderOnPowerDisconnect(this);
		finish();
	}

	private void stopRecording() {
		Intent intent = new Intent(this, RecorderService.class);
		intent.setAction("ACTION_STOP_RECORDING");
		AppUtils.startServiceCompat(getApplicationContext(), intent);
		finish();
	}
}
