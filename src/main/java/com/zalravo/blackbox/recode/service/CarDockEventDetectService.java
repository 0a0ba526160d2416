/*
 * Foreground service that listens for dock and power connect or disconnect broadcasts through
 * CarDockReceiver. While AppSettings.isWideAngleEnabled is true, it also runs a SpeechController
 * whose callbacks send save-restart, stop-recording and RecorderService stop intents. onCreate
 * stops the service at once when the advanced features are off. Otherwise it cancels any pending
 * wake-up alarm and syncs the monitor with the setting. Each onStartCommand registers the
 * receivers and returns START_STICKY. onDestroy releases the monitor, arms a 30-second alarm that
 * CarDockAlarmReceiver turns back into a service start, and unregisters the receivers.
 */
package com.zalravo.blackbox.recode.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.IntentHelper;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.receiver.CarDockReceiver;
import com.zalravo.blackbox.recode.service.speech.SpeechController;

import wei.mark.standout.StandOutWindow;

public class CarDockEventDetectService extends Service {
    private static final String ACTION_SERVICE_WAKEUP = "com.zalravo.blackbox.recode.service.alarm";

    private final Logger logger = new Logger(CarDockEventDetectService.class);
    private CarDockReceiver carDockReceiver;
    /**
     * Set only when onCreate stops the service before setup; onDestroy reads it so that a service
     * stopped this way arms no restart alarm.
     */
    private boolean stoppedAtCreate;

    /**
     * Builds the same explicit intent each time (same component, action and request code 0), so
     * the PendingIntent that cancelWakeup passes to AlarmManager.cancel matches the one
     * scheduleWakeup armed.
     */
    private PendingIntent createAlarmIntent() {
        Intent intent = new Intent(getApplicationContext(), CarDockAlarmReceiver.class);
        intent.setAction(ACTION_SERVICE_WAKEUP);
        return PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
    }

    /**
     * Started by the restart alarm; static and public so the system can create it from the
     * manifest.
     */
    public static class CarDockAlarmReceiver extends WakefulBroadcastReceiver {

        private final Logger logger = new Logger(CarDockAlarmReceiver.class);

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("CarDockAlarmReceiver onReceive");
            // The intent keeps ACTION_SERVICE_WAKEUP as its action, which is how onStartCommand
            // recognises a restart caused by the alarm.
            intent.setClass(context, CarDockEventDetectService.class);
            AppUtils.startServiceCompat(context, intent);
        }
    }

    /**
     * The voice recognizer setting changed: the voice monitor follows it.
     */
    private class VoiceRecognizerReceiver extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDockMonitor();
        }
    }

    /**
     * Null until the first registration; registerSettingReceivers checks it so the receiver is
     * registered at most once.
     */
    private VoiceRecognizerReceiver voiceRecognizerReceiver;

    private void registerDockReceiver() {
        // onStartCommand runs on every start, and this check keeps a second CarDockReceiver from
        // being registered.
        if (carDockReceiver != null) return;
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOCK_EVENT");
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        carDockReceiver = new CarDockReceiver();
        registerReceiver(carDockReceiver, intentFilter);
        logger.debug("CarDockEventDetectService regCarDockReceiver");
    }

    private void registerSettingReceivers() {
        if (voiceRecognizerReceiver != null) return;
        voiceRecognizerReceiver = new VoiceRecognizerReceiver();
        registerReceiver(voiceRecognizerReceiver, new IntentFilter("ACTION_VOICE_RECOGNIZER_CHANGED"));
    }

    private void startDockDetection() {
        registerDockReceiver();
        registerSettingReceivers();
    }

    private void scheduleWakeup() {
        // Any earlier alarm is cleared first, so the 30-second countdown always starts from this
        // call.
        cancelWakeup();

        int sec = 30;
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; for example, an
        // elapsedRealtime of 100000 ms gives 100000 + 1000 × 30 = 130000 ms.
        long startTimeMillis = SystemClock.elapsedRealtime() + 1000L * sec;
        PendingIntent pendingIntent = createAlarmIntent();
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTimeMillis, pendingIntent);
    }

    private void startDockMonitor() {
        // A running monitor is kept, so repeated setting broadcasts never start a second
        // SpeechController.
        if (dockStateMonitor != null) return;
        dockStateMonitor = new SpeechController(getApplicationContext(), dockStateListener);
        dockStateMonitor.start();
    }

    private void stopDockMonitor() {
        if (dockStateMonitor != null) {
            dockStateMonitor.destroy();
            dockStateMonitor = null;
        }
    }

    /**
     * Reads the setting on every call; onCreate and VoiceRecognizerReceiver both use this to start
     * or stop the monitor so it matches the current value.
     */
    private void updateDockMonitor() {
        boolean enabled = AppSettings.isWideAngleEnabled(getApplicationContext());
        if (enabled) {
            startDockMonitor();
        } else {
            stopDockMonitor();
        }
    }

    private SpeechController dockStateMonitor;
    private SpeechController.Callback dockStateListener = new SpeechController.Callback() {
        @Override
        public void onPlay() {
            // Sends the save-restart intent built by IntentHelper with its flag set to false.
            PendingIntent restartIntent = IntentHelper.createSaveRestartIntent(CarDockEventDetectService.this.getApplicationContext(), false);
            IntentHelper.sendPendingIntent(restartIntent);
        }

        @Override
        public void onFinish() {
            PendingIntent recordingStopIntent = IntentHelper.createStopRecordingIntent(CarDockEventDetectService.this.getApplicationContext());
            IntentHelper.sendPendingIntent(recordingStopIntent);
        }

        @Override
        public void onStop() {
            // Builds a StandOutWindow stop-recording intent for RecorderService with window id 0
            // and sends it as a PendingIntent.
            Intent recordingStartIntent = StandOutWindow.getStopRecordingIntent(CarDockEventDetectService.this.getApplicationContext(), RecorderService.class, 0);
            PendingIntent pendingIntent = IntentHelper.getPendingIntent(CarDockEventDetectService.this.getApplicationContext(), recordingStartIntent, true);
            IntentHelper.sendPendingIntent(pendingIntent);
        }
    };

    private void unregisterReceivers() {
        if (carDockReceiver != null) {
            unregisterReceiver(carDockReceiver);
            logger.debug("CarDockEventDetectService unRegReceiver carDockReceiver");
        }

        if (voiceRecognizerReceiver != null) {
            unregisterReceiver(voiceRecognizerReceiver);
            logger.debug("CarDockEventDetectService unRegReceiver voiceRecognizerReceiver");
        }
    }

    private void cancelWakeup() {
        PendingIntent intent = createAlarmIntent();
        if (intent == null) return;
        final AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final int foregroundNotificationId = 100014;
        AppUtils.startForegroundNotification(this, "AUTOBOY_JOB_SCHEDULER_NOTIFICATIONS", foregroundNotificationId);

        Context context = getApplicationContext();

        int rotationIndex = AppSettings.getRotationIndex(context);
        boolean useWideAngle = AppSettings.isWideAngleEnabled(context);
        // For example, on Oreo or later a rotation index of 0 with wide angle off stops the
        // service, and rotation index 1 keeps it even with wide angle off; any pre-Oreo device
        // stops it.
        boolean notUseAdvancedFeatures = AppUtils.isPreOreo() || (rotationIndex == 0 && !useWideAngle);
        if (notUseAdvancedFeatures) {
            stoppedAtCreate = true;
            AppUtils.stopServiceSafely(this);
            return;
        }

        // A start by any path clears a pending restart alarm, so the alarm cannot fire while the
        // service is already running.
        cancelWakeup();
        logger.debug("CarDockEventDetectService onCreate");
        updateDockMonitor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopDockMonitor();
        // Unless onCreate stopped at once, arms the restart alarm, so CarDockAlarmReceiver starts
        // this service again about 30 seconds after it is destroyed.
        if (!stoppedAtCreate) {
            scheduleWakeup();
        }
        unregisterReceivers();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a system restart. The receivers are registered as on any
        // other start.
        if (intent == null) {
            startDockDetection();
            return START_STICKY;
        }

        String action = intent.getAction();
        // The wake-up action is only logged; detection starts the same way as for any other
        // intent.
        if (ACTION_SERVICE_WAKEUP.equals(action)) {
            logger.debug("CarDockEventDetectService ACTION_SERVICE_WAKEUP");
        }

        startDockDetection();
        return START_STICKY;
    }
}
