/*
 * Opens the same video list, then calls AppUtils.startMainActivity; when that returns true,
 * finishAffinity closes this activity and those below it sharing its affinity.
 */
package com.zalravo.blackbox.history;

import android.os.Bundle;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

public class VideoListProActivity extends VideoListActivity {

    private Logger log = new Logger(VideoListProActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.startMainActivity(getContext(), false)) {
            finishAffinity();
        }
    }
}
