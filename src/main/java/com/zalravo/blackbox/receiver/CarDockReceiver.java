package com.zalravo.blackbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.service.RecorderService;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;

/**
 * Registered by CarDockEventDetectService for dock and power broadcasts. The car-dock setting
 * (AppSettings.getRotationIndex: 0 off, 1 car dock, 2 power connected) picks the event that starts
 * recording. A power disconnect asks a running recorder for its power-disconnect stop, and a
 * reconnect cancels that stop.
 */
public class CarDockReceiver extends BroadcastReceiver {

    private final Logger logger = new Logger(CarDockReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        int startEvent = AppSettings.getRotationIndex(context);
        logger.debug("CarDockReceiver action:" + action + " startEvent:" + startEvent);

        if (Intent.ACTION_DOCK_EVENT.equals(action)) {
            int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
            if (dockState == Intent.EXTRA_DOCK_STATE_CAR && startEvent == 1) {
                startRecording(context);
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            IntentHelper.cancelRecorderOnPowerDisconnect(context);
            if (startEvent == 2) {
                startRecording(context);
            }
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            stopOnPowerDisconnect(context);
        }
    }

    /**
     * Same choice as RecordingUtils.startRecordingIfReady: the background start when that setting
     * is on or the Recorder task exists, otherwise the auto-start dialog while no activity is
     * shown.
     */
    private void startRecording(Context context) {
        if (AppSettings.isStartInBackground(context)
                || IntentHelper.isFlagEnabled(context, Recorder.class.getCanonicalName())) {
            IntentHelper.startAutoStartDialogInBackground(context);
        } else if (!RecordingUtils.isAppAlive(context)) {
            IntentHelper.startAutoStartDialog(context);
        }
    }

    /**
     * Only a recorder that is already running gets the stop request; RecorderService applies its
     * own power-disconnect option to it.
     */
    private void stopOnPowerDisconnect(Context context) {
        if (IntentHelper.isServiceRunning(context, RecorderService.class.getCanonicalName(), false)) {
            Intent it = new Intent(context, RecorderService.class);
            it.setAction("RECORDER_KILL_FROM_DISCONNECT_POWER");
            AppUtils.startServiceCompat(context, it);
        }
    }
}
