/*
 * Activity that finishes itself on the app's "ACTION_KILL_PROCESS" broadcast and gives subclasses
 * a hook that runs after every finish() call. The receiver lives from onCreate to onDestroy.
 */
package com.zalravo.blackbox.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalravo.blackbox.util.Logger;

public class KillSwitchActivity extends AppCompatActivity {

	private Logger logger = new Logger(KillSwitchActivity.class);
	
	private BroadcastReceiver killReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("ACTION_KILL_PROCESS".equals(action)) {
				KillSwitchActivity.this.finish();
			}
		}
	};
	
	private void regReceiver() {
		IntentFilter filter = new IntentFilter("ACTION_KILL_PROCESS");
		// On API 33 and later the receiver is registered as not exported, so other apps cannot
		// trigger it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(killReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(killReceiver, filter);
		}
	}
	
	/**
	 * Empty by default. finish() always passes true, whether the app calls it directly or the kill
	 * broadcast does.
	 */
	public void onFinishing(boolean force) {}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish(), so the activity is already marked as finishing when the hook
		// runs.
		onFinishing(true);
	}

	public Context getContext() {
		return this;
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
		unregisterReceiver(killReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
