/*
 * Base activity that finishes itself when the app broadcasts "ACTION_KILL_PROCESS" and records
 * whether it is stopped. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.zalravo.blackbox.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Set false by onResume and true by onStop, so after a stop it still reads true between
	 * onStart and onResume. Subclasses can also set it directly.
	 */
	private boolean isActivityStop;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("ACTION_KILL_PROCESS".equals(action)) {
				BaseActivity.this.finish();
			}
		}
	};

	private void regReceiver() {
		IntentFilter filter = new IntentFilter("ACTION_KILL_PROCESS");
		// From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	public Context getContext() {
		return this;
	}
	
	public boolean isActivityStop() {
		return isActivityStop;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loads AsyncTask early; a missing class is ignored
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
		}
		super.onCreate(savedInstanceState);
		regReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityStop = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isActivityStop = true;
	}
	public void setActivityStop(boolean isActivityStop) {
		this.isActivityStop = isActivityStop;
	}

}
