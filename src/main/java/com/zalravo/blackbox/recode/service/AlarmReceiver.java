/*
 * Forwards a received broadcast to RecorderService only when AppUtils.isScreenOn2 reports the
 * screen off; with the screen on the broadcast is dropped.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    public AlarmReceiver() {
        new Logger(AlarmReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean screenOn = AppUtils.isScreenOn2(context);
        if(!screenOn) {
            // The received intent is retargeted rather than copied, so its action and extras reach
            // RecorderService unchanged.
            intent.setClass(context, RecorderService.class);
            AppUtils.startServiceCompat(context, intent);
        }
    }
}
