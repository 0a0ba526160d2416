/*
 * Common base for app activities that applies the stored locale, plays the app's enter and exit
 * transitions, sets a title from a resource when one was given, and tracks whether the activity is
 * stopped. A receiver is registered in onCreate and unregistered in onDestroy, so an
 * ACTION_KILL_PROCESS broadcast finishes each subclass instance that is between those two calls.
 */
package com.zalravo.blackbox.support;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;

public class BaseFragmentActivity extends AppCompatActivity {

    private boolean isActivityStop;

    private int mTitleRes;

    public BaseFragmentActivity() {
    }

    /**
     * A nonzero titleRes is applied as the title in onCreate; zero leaves the title untouched.
     */
    public BaseFragmentActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    /**
     * Finishes this activity on ACTION_KILL_PROCESS, the only action its filter admits.
     */
    private WakefulBroadcastReceiver receiver = new WakefulBroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("ACTION_KILL_PROCESS".equals(action)) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Loads the AsyncTask class by name before super.onCreate; the reference is discarded
            // and a ClassNotFoundException is swallowed.
            @SuppressWarnings("unused")
            Class asyncTask = Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        super.onCreate(savedInstanceState);
        // Also re-applied in onNewIntent, so an activity reused through a new intent picks up the
        // stored locale too.
        AppUtils.applyLocale(getBaseContext());
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        if (mTitleRes != 0) {
            setTitle(mTitleRes);
        }

        regReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppUtils.applyLocale(getBaseContext());
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the app's exit animation replaces the default close
        // transition.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the single registration in onCreate; unregisterReceiver throws if the receiver
        // is not registered.
        unregisterReceiver(receiver);
    }

    private void regReceiver() {

        IntentFilter filter = new IntentFilter("ACTION_KILL_PROCESS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the receiver is registered as not exported, so it accepts only
            // broadcasts from within the app.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isActivityStop stays true from onStop until the next onResume; callers can also set it
        // directly.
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

    public Context getContext() {

        return this;
    }

}
