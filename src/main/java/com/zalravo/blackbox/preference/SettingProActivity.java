/*
 * Runs SettingActivity's setup, then, when AppUtils.startMainActivity returns true, closes this
 * activity and the activities below it in the task that share its affinity, using finishAffinity.
 */
package com.zalravo.blackbox.preference;

import android.os.Bundle;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

public class SettingProActivity extends SettingActivity {

    private final Logger logger = new Logger(SettingProActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.startMainActivity(getContext(), false)) {
            finishAffinity();
        }
    }

}
