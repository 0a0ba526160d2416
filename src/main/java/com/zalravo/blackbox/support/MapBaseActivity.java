/*
 * Base for map screens built on FragmentActivity. It plays the app's transitions, finishes itself
 * on an ACTION_KILL_PROCESS broadcast, and offers a masked progress indicator once initialize has
 * attached one to a rootPanel. Two flags are tracked: isActivityStop follows onStop and onResume,
 * and isProcessDied becomes true when finish is called. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zalravo.blackbox.support;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.core.ProgressIndicator;

public class MapBaseActivity extends FragmentActivity {

    private ProgressIndicator progressIndicator;
    private boolean isActivityStop;

    /**
     * Set in finish before the superclass runs, so code checking it afterwards sees the activity
     * as ending even before onDestroy.
     */
    private boolean isProcessDied = false;

    private WakefulBroadcastReceiver receiver = new WakefulBroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("ACTION_KILL_PROCESS".equals(action)) {
                finish();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Loads AsyncTask by name ahead of super.onCreate; the result is unused and a missing
            // class is ignored.
            Class<?> asyncTask = Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        regReceiver();
    }

    /**
     * Without a rootPanel view no indicator is created, and the show and dismiss methods below do
     * nothing.
     */
    public void initialize(View viewRoot) {
        if (viewRoot.findViewById(R.id.rootPanel) != null) {
            ViewGroup rootPanel = (ViewGroup) viewRoot.findViewById(R.id.rootPanel);
            progressIndicator = new ProgressIndicator(this);
            progressIndicator.setEnableMask(true);
            rootPanel.addView(progressIndicator);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // would throw.
        unregisterReceiver(receiver);
    }

    private void regReceiver() {

        IntentFilter filter = new IntentFilter("ACTION_KILL_PROCESS");
        // On Android 13 and later the receiver is registered as not exported, which limits it to
        // broadcasts from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Does nothing until initialize has found a rootPanel.
     */
    public void showProgressIndicator(String message) {
        if (progressIndicator != null) {
            progressIndicator.show(message);
        }
    }

    public void dismissProgressIndicator() {
        if (progressIndicator != null) {
            progressIndicator.dismiss();
        }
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

    public boolean isActivityStop() {
        return isActivityStop;
    }

    public void setActivityStop(boolean isActivityStop) {
        this.isActivityStop = isActivityStop;
    }

    @Override
    public void finish() {

        // Marked before super.finish and the exit animation, including when the kill broadcast
        // triggers finish.
        setProcessDied(true);
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    public boolean isProcessDied() {
        return isProcessDied;
    }

    public void setProcessDied(boolean isProcessDied) {
        this.isProcessDied = isProcessDied;
    }

    public Context getContext() {

        return this;
    }
}
