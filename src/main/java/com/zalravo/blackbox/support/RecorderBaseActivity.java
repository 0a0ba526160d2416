/*
 * Base for the recorder screen on a plain Activity, with the same lifecycle handling as
 * MapBaseActivity. It plays transitions on open and close, finishes on an ACTION_KILL_PROCESS
 * broadcast registered in onCreate and removed in onDestroy, and keeps isActivityStop and
 * isProcessDied flags. It can also start the recorder service through IntentHandler, passing its
 * class name in the extras.
 */
package com.zalravo.blackbox.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.IntentHandler;
import com.zalravo.blackbox.common.YWMLog;

public class RecorderBaseActivity extends Activity {

    private final YWMLog logger = new YWMLog(RecorderBaseActivity.class);

    private boolean isActivityStop;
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
            // Loads AsyncTask by name before super.onCreate; the reference is discarded and the
            // exception swallowed.
            Class<?> asyncTask = Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        regReceiver();
    }

    @Override
    public void finish() {
        super.finish();
        // The flag is set after super.finish returns, and the close animation is applied
        // afterwards.
        setProcessDied(true);

        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with regReceiver in onCreate, so each instance unregisters exactly what it
        // registered.
        unregisterReceiver(receiver);
    }

    private void regReceiver() {

        IntentFilter filter = new IntentFilter("ACTION_KILL_PROCESS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isActivityStop is true from onStop until the next onResume.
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

    public boolean isProcessDied() {
        return isProcessDied;
    }

    public void setProcessDied(boolean isProcessDied) {
        this.isProcessDied = isProcessDied;
    }

    private void startRecorderService(Bundle bundle) {

    }

    /**
     * Puts ACTIVITY_NAME into the bundle as RecorderBaseActivity, which is the literal class's
     * simple name even when a subclass calls this. It then hands the action and bundle to
     * IntentHandler.
     */
    private void startRecorderService(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("ACTIVITY_NAME", RecorderBaseActivity.class.getSimpleName());
        IntentHandler.startRecorderService(getContext(), action, bundle);
    }

    public Context getContext() {
        return this;
    }
}
