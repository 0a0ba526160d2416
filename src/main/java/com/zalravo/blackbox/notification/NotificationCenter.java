/*
 * Builds and posts the app's notifications: one-off alerts that open Recorder, a persistent
 * recording notification that is rebuilt or updated in place, a big-picture notification, and on
 * API 26 the channels they are posted to. The recording notification lives in customNotification.
 * Later calls edit its RemoteViews and compare against the intent, recording and photo flags kept
 * from the previous call. When a Service is attached with setService, that notification is shown
 * through startForeground and removed with stopForeground; otherwise it goes through the lazily
 * fetched NotificationManager. Each kind uses a fixed notification id, so a new post replaces the
 * last one of that kind.
 */
package com.zalravo.blackbox.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.common.ApiHelper;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.util.DateUtil;

public class NotificationCenter {
    /**
     * Channel ids passed to AndroidUtil.getNotificationBuilder; a renamed id makes createChannels
     * register a fresh channel and leaves the old one registered.
     */
    public static final String RECORDING_CHANNEL_ID = "AUTOBOY_RECORDING_NOTIFICATIONS";
    public static final String GENERAL_CHANNEL_ID = "AUTOBOY_GENERAL_NOTIFICATIONS";
    public static final String JOB_SCHEDULER_CHANNEL_ID = "AUTOBOY_JOB_SCHEDULER_NOTIFICATIONS";
    public static final String ALERT_CHANNEL_ID = "AUTOBOY_ALERT_NOTIFICATIONS";
    public static final String UPLOAD_CHANNEL_ID = "AUTOBOY_UPLOAD_NOTIFICATIONS";

    /**
     * Pattern handed to DateUtil for the clock shown in the pre-API-14 notification, hours and
     * minutes such as 14:05.
     */
    public static final String notificationDateType = "HH:mm";

    private final YWMLog logger = new YWMLog(NotificationCenter.class);

    /**
     * Cached recording notification; null until the first showRecordingNotification call builds
     * it, after which updates edit its contentView.
     */
    private Notification customNotification = null;
    private Context mContext;
    /**
     * Intent, recording and photo flags from the last API 14+ call, used so that only the parts of
     * the view that changed are touched.
     */
    private Intent oldIntent;
    private boolean oldRecording;
    private boolean oldCapturePhoto;
    private NotificationController notificationController;
    private NotificationManager notificationManager;
    /**
     * When set, the recording notification is run as this service's foreground notification.
     */
    private Service mService;

    private Handler mCleanLedHandler = new Handler();

    public NotificationCenter(Context context) {
        this.mContext = context;
        this.notificationController = new NotificationController(context);
    }

    /**
     * Resolves both string resources through AndroidUtil, then posts the same alert as the String
     * overload.
     */
    public void showErrorNotification(int title, int message, boolean isError) {
        showErrorNotification(AndroidUtil.getString(mContext, title),
                AndroidUtil.getString(mContext, message), isError);
    }

    public void showErrorNotification(String title, String message, boolean isError) {

        // Cancelling the fixed id first and posting under it again keeps at most one error alert
        // visible.
        getNotificationManager().cancel(100015);

        Intent intent = new Intent(mContext, Recorder.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT updates the same PendingIntent for every alert
        // rather than creating new ones.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder nb = AndroidUtil.getNotificationBuilder(mContext, ALERT_CHANNEL_ID);
        // Tapping opens Recorder and, through setAutoCancel, dismisses the alert; the message
        // doubles as ticker text.
        nb.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.logo_38)
                .setContentTitle(title)
                .setContentText(message).setAutoCancel(true)
                .setTicker(message);

        Notification notification = nb.build();
        getNotificationManager().notify(100015, notification);
    }

    /**
     * Behaves like the three-argument String overload, posting on the alert channel under the same
     * id.
     */
    public void showErrorNotification(String title, String message) {
        getNotificationManager().cancel(100015);

        Intent intent = new Intent(mContext, Recorder.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder nb = AndroidUtil.getNotificationBuilder(mContext, ALERT_CHANNEL_ID);
        nb.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.logo_38)
                .setContentTitle(title)
                .setContentText(message).setAutoCancel(true)
                .setTicker(message);

        Notification notification = nb.build();
        getNotificationManager().notify(100015, notification);
    }

    public void showErrorNotification(String title, String message, String action) {
        getNotificationManager().cancel(100015);

        Intent intent = new Intent(mContext, Recorder.class);
        // The action lets Recorder tell which alert opened it; intents that differ in action also
        // count as different PendingIntents.
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder nb = AndroidUtil.getNotificationBuilder(mContext, ALERT_CHANNEL_ID);
        nb.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.logo_38)
                .setContentTitle(title)
                .setContentText(message).setAutoCancel(true)
                .setTicker(message);

        Notification notification = nb.build();
        getNotificationManager().notify(100015, notification);
    }


    /**
     * Shows or refreshes the recording notification; statusMessage is a string resource id, and a
     * null recordingText switches the view to its idle state.
     */
    public void showRecordingNotification(Intent monitorIntent,
                                          boolean active, boolean recording, boolean capturePhoto,
                                          int statusMessage, String recordingText,
                                          int cameraId) {
        // notification flags: foreground service when attached to a service, otherwise ongoing and no-clear
        int flags;
        // A non-null service also decides, at the end of this method, whether the result is posted
        // with startForeground or notify.
        if (mService != null) {
            flags = 64;
        } else {
            flags = 34;
        }

        // API 14 and newer use custom_notification2 with button click intents from the controller;
        // older versions fall back to one content PendingIntent on custom_notification.
        if(Build.VERSION.SDK_INT >= 14) {

            // A fresh notification is built the first time, and whenever the front camera is used
            // while not recording; every other call edits the cached RemoteViews instead.
            if ((customNotification == null || (cameraId == CameraInfo.CAMERA_FACING_FRONT && recordingText == null))) {
                String appName = AndroidUtil.getString(mContext, R.string.app_name);
                // The status text and app name are resolved here only when rebuilding; the edit
                // path below sets just the ticker from the status.
                String notiMsg = AndroidUtil.getString(mContext, statusMessage);
                customNotification = notificationController.getCustomNotification2(monitorIntent,
                        active, recording, capturePhoto, R.layout.custom_notification2, R.drawable.logo, appName,
                        notiMsg, recordingText, flags);
            } else {
                // The status message is the ticker text of this layout.
                customNotification.tickerText = AndroidUtil.getString(mContext, statusMessage);

                // reset intent
                if (oldIntent == null || !monitorIntent.getAction().equals(oldIntent.getAction()))
                    customNotification.contentView.setOnClickPendingIntent(R.id.notifyLinearLayout01, notificationController.getHomeButtonClickIntent(monitorIntent, active));

                // Progress bars act as on/off indicators: recording going from false to true fills
                // the bar to 100 of 100, and back to false empties it to 0; unchanged flags leave
                // the view alone.
                if (oldRecording != recording) {
                    if (recording) customNotification.contentView.setProgressBar(R.id.btn_start_recording_progress, 100, 100, false);
                    else customNotification.contentView.setProgressBar(R.id.btn_start_recording_progress, 100, 0, false);
                }

                // The photo bar follows the same rule using the capture flag.
                if (oldCapturePhoto != capturePhoto) {
                    if (capturePhoto) customNotification.contentView.setProgressBar(R.id.btn_start_photo_progress, 100, 100, false);
                    else customNotification.contentView.setProgressBar(R.id.btn_start_photo_progress, 100, 0, false);
                }

                // reset recording time
                if (recordingText != null) {
                    // While recording, the elapsed text is shown with wrapper_btn_stop; otherwise
                    // wrapper_btn_stop2 takes its place.
                    customNotification.contentView.setTextViewText(R.id.recording_time, recordingText);
                    customNotification.contentView.setViewVisibility(R.id.wrapper_btn_stop, View.VISIBLE);
                    customNotification.contentView.setViewVisibility(R.id.wrapper_btn_stop2, View.GONE);
                } else {
                    customNotification.contentView.setViewVisibility(R.id.wrapper_btn_stop, View.GONE);
                    customNotification.contentView.setViewVisibility(R.id.wrapper_btn_stop2, View.VISIBLE);
                }
            }
            // Saved after either branch so the next call compares against this state; the legacy
            // path below never updates them.
            oldIntent = monitorIntent;
            oldRecording = recording;
            oldCapturePhoto = capturePhoto;
        }else {

            PendingIntent pendingIntent;
            // VISIBLE, HIDE and KILL_AUTOBOY are delivered to a service, so they get a service
            // PendingIntent; any other action opens an activity.
            if("VISIBLE".equals(monitorIntent.getAction()) || "HIDE".equals(monitorIntent.getAction()) ||
                    "KILL_AUTOBOY".equals(monitorIntent.getAction())) {
                pendingIntent = PendingIntent.getService(mContext, 0, monitorIntent, 0);
            } else {
                pendingIntent = PendingIntent.getActivity(mContext, 0, monitorIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String notiMsg = AndroidUtil.getString(mContext, statusMessage);
            // Same rebuild rule as above; otherwise the legacy view is edited in place.
            if (customNotification == null || (cameraId == CameraInfo.CAMERA_FACING_FRONT && recordingText == null)) {
                String appName = AndroidUtil.getString(mContext, R.string.app_name);
                customNotification = notificationController.getCustomNotification(pendingIntent,
                        R.layout.custom_notification, R.drawable.logo_38, appName,
                        notiMsg, recordingText, flags);
            } else {
                if (recordingText != null) {
                    customNotification.contentView.setTextViewText(R.id.recording_time, recordingText);
                    customNotification.contentView.setViewVisibility(R.id.recording_time, View.VISIBLE);
                    customNotification.contentView.setViewVisibility(R.id.stop_notify, View.VISIBLE);
                } else {
                    // When not recording, the slot shows the current clock time, for example
                    // 14:05, or is hidden if formatting returns null.
                    String timeString = DateUtil.mills2StrDate(System.currentTimeMillis(), notificationDateType);
                    if (timeString != null) {
                        customNotification.contentView.setTextViewText(R.id.recording_time, timeString);
                        customNotification.contentView.setViewVisibility(R.id.recording_time, View.VISIBLE);
                    } else {
                        customNotification.contentView.setViewVisibility(R.id.recording_time, View.GONE);
                    }

                    customNotification.contentView.setViewVisibility(R.id.stop_notify, View.GONE);
                }
                customNotification.contentView.setTextViewText(R.id.noti_message, notiMsg);
            }

            // The content intent is reassigned on every legacy call, so a changed action takes
            // effect even without a rebuild.
            customNotification.contentIntent = pendingIntent;
        }

        // Both paths use id 100011, which removeAll stops or cancels.
        if(mService != null)
            mService.startForeground(100011, customNotification);
        else
            getNotificationManager().notify(100011, customNotification);

    }

    /**
     * stopForeground(true) also removes the notification, matching the cancel used when no service
     * is attached.
     */
    public void removeAll() {
        if(mService != null)
            mService.stopForeground(true);
        else getNotificationManager().cancel(100011);
    }

    /**
     * Must be called before showRecordingNotification for the foreground path to be used; the
     * flags chosen there also depend on it.
     */
    public void setService(Service service) {
        mService = service;
    }

    public Service getService() {
        return mService;
    }

    /**
     * Posts a maximum-priority, auto-cancelling notification on the general channel; the expanded
     * big-picture style is added only when bigPicture is non-null, and largeIcon only when
     * non-null.
     */
    public void showBitPictureStyle(Context context, String title, String message, String bigContentTitle,
                                    String summaryText, Bitmap largeIcon, Bitmap bigPicture,
                                    Intent intent) {
        // This PendingIntent uses the context argument while the builder uses mContext.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder nb = AndroidUtil.getNotificationBuilder(mContext, GENERAL_CHANNEL_ID);
        if(ApiHelper.NOTI_BIG_STYLE) nb.setSmallIcon(R.drawable.autoboy_logo_noti);
        else nb.setSmallIcon(R.drawable.logo_38);
        if(largeIcon != null) nb.setLargeIcon(largeIcon);
        nb.setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true);

        if(bigPicture != null) {
            Notification.BigPictureStyle bigPicStyle = new Notification.BigPictureStyle();
            bigPicStyle.setBigContentTitle(bigContentTitle);
            bigPicStyle.setSummaryText(summaryText);
            bigPicStyle.bigPicture(bigPicture);
            nb.setStyle(bigPicStyle);
        }

        // A fixed id means each call replaces the previous big-picture notification.
        getNotificationManager().notify(100010, nb.build());
    }

    /**
     * Registers the five channels only if AndroidUtil.isEnableBackgroundService() returns false;
     * otherwise nothing is created.
     */
    @TargetApi(26)
    public static void createChannels(Context context) {
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(!AndroidUtil.isEnableBackgroundService()) {
            // general channel
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(GENERAL_CHANNEL_ID);
            // Each channel is created only when absent, so repeated calls keep any settings the
            // user has changed.
            if (notificationChannel == null) {
                String name = AndroidUtil.getString(context, R.string.general_channel_name);
                // General uses default importance; the alert channel below is high, and the
                // recording, job scheduler and upload channels are low.
                notificationChannel = new NotificationChannel(GENERAL_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                String description = AndroidUtil.getString(context, R.string.general_channel_description);
                notificationChannel.setDescription(description);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(true);
                // Only the general and alert channels request Do Not Disturb bypass and show a
                // badge.
                notificationChannel.setBypassDnd(true);
                notifManager.createNotificationChannel(notificationChannel);
            }

            // alert channel
            notificationChannel = notifManager.getNotificationChannel(ALERT_CHANNEL_ID);
            if (notificationChannel == null) {
                String name = AndroidUtil.getString(context, R.string.alert_channel_name);
                notificationChannel = new NotificationChannel(ALERT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                String description = AndroidUtil.getString(context, R.string.alert_channel_description);
                notificationChannel.setDescription(description);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(true);
                notificationChannel.setBypassDnd(true);
                notifManager.createNotificationChannel(notificationChannel);
            }

            // recording channel
            notificationChannel = notifManager.getNotificationChannel(RECORDING_CHANNEL_ID);
            if (notificationChannel == null) {
                String name = AndroidUtil.getString(context, R.string.recording_channel_name);
                // Low importance keeps the ongoing recording notification from making sound.
                notificationChannel = new NotificationChannel(RECORDING_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                String description = AndroidUtil.getString(context, R.string.recording_channel_description);
                notificationChannel.setDescription(description);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                notificationChannel.setShowBadge(false);
                notifManager.createNotificationChannel(notificationChannel);
            }

            // job scheduler channel
            notificationChannel = notifManager.getNotificationChannel(JOB_SCHEDULER_CHANNEL_ID);
            if (notificationChannel == null) {
                String name = AndroidUtil.getString(context, R.string.background_channel_name);
                notificationChannel = new NotificationChannel(JOB_SCHEDULER_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                String description = AndroidUtil.getString(context, R.string.background_channel_description);
                notificationChannel.setDescription(description);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(false);
                notifManager.createNotificationChannel(notificationChannel);
            }

            // youtube upload channel
            notificationChannel = notifManager.getNotificationChannel(UPLOAD_CHANNEL_ID);
            if (notificationChannel == null) {
                String name = AndroidUtil.getString(context, R.string.youtube_channel_name);
                notificationChannel = new NotificationChannel(UPLOAD_CHANNEL_ID,
                        name, NotificationManager.IMPORTANCE_LOW);
                String description = AndroidUtil.getString(context, R.string.youtube_channel_description);
                notificationChannel.setDescription(description);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.YELLOW);
                notificationChannel.enableVibration(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(false);
                notifManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Fetched once from mContext and cached for every later call.
     */
    private NotificationManager getNotificationManager() {
        if(notificationManager == null)
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        return notificationManager;
    }
}
