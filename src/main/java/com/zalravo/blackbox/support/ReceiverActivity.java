/*
 * Activity that finishes itself when the app broadcasts "ACTION_KILL_PROCESS", with no extra state
 * or hooks. The receiver is registered in onCreate, after super.onCreate, and removed in
 * onDestroy, so it listens for the activity's whole created lifetime.
 */
package com.zalravo.blackbox.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ReceiverActivity extends AppCompatActivity {

    /**
     * Other actions are ignored; only the exact kill action finishes this activity.
     */
    private BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("ACTION_KILL_PROCESS".equals(action)) {
                ReceiverActivity.this.finish();
            }
        }
    };

    private void regReceiver() {
        IntentFilter filter = new IntentFilter("ACTION_KILL_PROCESS");
        // API 33 and later require an export flag for runtime receivers; RECEIVER_NOT_EXPORTED
        // keeps other apps from sending the kill action.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(killReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(killReceiver, filter);
        }
    }

    @Override
    public void finish() {
        super.finish();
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
