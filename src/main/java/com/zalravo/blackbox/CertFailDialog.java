package com.zalravo.blackbox;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.zalravo.blackbox.support.BaseActivity;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;

/**
 * Shown over the recorder when the pro licence could not be confirmed. It only informs: the user
 * may open the pro app's store page or close it; nothing here changes the licence state.
 */
public class CertFailDialog extends BaseActivity {

	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new AlertDialog.Builder(this)
				.setTitle(AppUtils.getLocalizedString(this, R.string.unable_to_start))
				.setMessage(AppUtils.getLocalizedString(this, R.string.use_recording_requires_pro_version))
				.setPositiveButton(AppUtils.getLocalizedString(this, R.string.get_pro_version), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						IntentHelper.rateAutoBoy(CertFailDialog.this);
						finish();
					}
				})
				.setNegativeButton(AppUtils.getLocalizedString(this, R.string.common_close_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						finish();
					}
				})
				.create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
