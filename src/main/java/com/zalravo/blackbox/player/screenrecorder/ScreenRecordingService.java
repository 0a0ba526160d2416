package com.zalravo.blackbox.player.screenrecorder;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;

/**
 * Keeps the app in the foreground while the player records the screen. From Android 10 a media
 * projection may only run while such a service is in the foreground; ScreenRecordActivity starts
 * it before asking for the capture and stops it when recording ends.
 */
public class ScreenRecordingService extends Service {

    private final Logger log = new Logger(ScreenRecordingService.class);

    private static final int NOTIFICATION_ID = 100016;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int serviceType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION : 0;
        AppUtils.startForegroundNotificationWithType(this, "SCREEN_RECORDING_CHANNEL_ID", NOTIFICATION_ID, serviceType);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        log.debug("screen recording service stopped");
        stopForeground(true);
        super.onDestroy();
    }
}
