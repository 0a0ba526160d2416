/*
 * Registers the app's notification channels and posts its notifications: one status notification
 * kept in memory under ID 100011, plus one-shot picture, alert and permission notifications under
 * their own IDs. updateForegroundNotification either asks NotificationFactory for a fresh status
 * notification or patches the cached one's RemoteViews in place. It remembers the last intent and
 * progress states to decide what changed. When a Service has been set through setService, the
 * status notification is posted with startForeground and removed with stopForeground; otherwise it
 * goes through the NotificationManager. setService must therefore come before updates for the
 * foreground flag to apply.
 */
package com.zalravo.blackbox.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.config.CameraConfig;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util2.DateFormats;
import com.zalravo.blackbox.recode.Recorder;

public class NotificationHelper {

    /**
     * Null until setService is called; when present, it selects the foreground path for posting,
     * flags and cancelling.
     */
    private Service service;
    private Context context;
    private NotificationFactory factory;
    private Logger log = new Logger(NotificationHelper.class);
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cached status notification; it is null until the first update, and that null forces a full
     * build.
     */
    private Notification notification;
    /**
     * Intent from the previous update, compared by action to decide whether the root click must be
     * re-wired.
     */
    private Intent intent;

    /**
     * Last bigText and notification values, kept so the progress bars are touched only when a
     * value flips.
     */
    private boolean lastProgressFirst;
    private boolean lastProgressSecond;

    /**
     * The factory is created here, and its constructor inflates its toast and probes the
     * notification text color right away.
     */
    public NotificationHelper(Context context) {
        this.context = context;

        factory = new NotificationFactory(context);
    }

    /**
     * Creates each channel only when no channel with that ID exists, so running it again leaves
     * existing channels as they are. Importance is high for alerts and permission requests,
     * default for general notices, and low for recording, background tasks, uploads and screen
     * recording.
     */
    public static void createChannels(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (AppUtils.isPreOreo()) {
            // If earlier version channel ID is not used
            return;
        }

        NotificationChannel androidChannel;

        if (notificationManager.getNotificationChannel("AUTOBOY_GENERAL_NOTIFICATIONS") == null) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String channelName = AppUtils.getLocalizedString(context, R.string.notification_channel_general_name);
            androidChannel = new NotificationChannel("AUTOBOY_GENERAL_NOTIFICATIONS", channelName, NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            androidChannel.setDescription(AppUtils.getLocalizedString(context, R.string.notification_channel_general_description));

            androidChannel.enableLights(true);
            androidChannel.setLightColor(Color.YELLOW);
            androidChannel.enableVibration(false);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            androidChannel.setShowBadge(true);
            // Bypassing Do Not Disturb and showing badges are set only on the general, alert and
            // permission channels.
            androidChannel.setBypassDnd(true);

            notificationManager.createNotificationChannel(androidChannel);
        }

        if (notificationManager.getNotificationChannel("AUTOBOY_ALERT_NOTIFICATIONS") == null) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String channelName = AppUtils.getLocalizedString(context, R.string.autoboy_alert_channel_name);
            androidChannel = new NotificationChannel("AUTOBOY_ALERT_NOTIFICATIONS", channelName, NotificationManager.IMPORTANCE_HIGH);

            // Configure the notification channel.
            androidChannel.setDescription(AppUtils.getLocalizedString(context, R.string.autoboy_alert_channel_description));

            androidChannel.enableLights(true);
            androidChannel.setLightColor(Color.YELLOW);
            androidChannel.enableVibration(false);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            androidChannel.setShowBadge(true);
            androidChannel.setBypassDnd(true);

            notificationManager.createNotificationChannel(androidChannel);
        }

        if (notificationManager.getNotificationChannel("AUTOBOY_RECORDING_NOTIFICATIONS") == null) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String channelName = AppUtils.getLocalizedString(context, R.string.notification_channel_recording_name);
            androidChannel = new NotificationChannel("AUTOBOY_RECORDING_NOTIFICATIONS", channelName, NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            androidChannel.setDescription(AppUtils.getLocalizedString(context, R.string.notification_channel_recording_description));

            androidChannel.enableLights(true);
            androidChannel.setLightColor(Color.YELLOW);
            androidChannel.enableVibration(false);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // No badge for the low-importance recording channel, which carries the ongoing status
            // notification built by NotificationFactory.
            androidChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(androidChannel);
        }

        if (notificationManager.getNotificationChannel("AUTOBOY_JOB_SCHEDULER_NOTIFICATIONS") == null) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String channelName = AppUtils.getLocalizedString(context, R.string.autoboy_back_task_channel_name);
            androidChannel = new NotificationChannel("AUTOBOY_JOB_SCHEDULER_NOTIFICATIONS", channelName, NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            androidChannel.setDescription(AppUtils.getLocalizedString(context, R.string.autoboy_back_task_channel_description));

            androidChannel.enableLights(true);
            androidChannel.setLightColor(Color.YELLOW);
            androidChannel.enableVibration(false);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            androidChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(androidChannel);
        }

        if (notificationManager.getNotificationChannel("AUTOBOY_UPLOAD_NOTIFICATIONS") == null) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String channelName = AppUtils.getLocalizedString(context, R.string.autoboy_upload_channel_name);
            androidChannel = new NotificationChannel("AUTOBOY_UPLOAD_NOTIFICATIONS", channelName, NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            androidChannel.setDescription(AppUtils.getLocalizedString(context, R.string.autoboy_upload_channel_description));

            androidChannel.enableLights(true);
            androidChannel.setLightColor(Color.YELLOW);
            androidChannel.enableVibration(false);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            androidChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(androidChannel);
        }

        if (notificationManager.getNotificationChannel("SCREEN_RECORDING_CHANNEL_ID") == null) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String channelName = AppUtils.getLocalizedString(context, R.string.screen_recorder_channel_name);
            androidChannel = new NotificationChannel("SCREEN_RECORDING_CHANNEL_ID", channelName, NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel.
            androidChannel.setDescription(AppUtils.getLocalizedString(context, R.string.screen_recorder_channel_description));

            androidChannel.enableLights(true);
            androidChannel.setLightColor(Color.YELLOW);
            androidChannel.enableVibration(false);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            androidChannel.setShowBadge(false);

            notificationManager.createNotificationChannel(androidChannel);
        }


        if (notificationManager.getNotificationChannel("AUTOBOY_PERMISSION_CHANNEL_ID") == null) {
            String channelName = AppUtils.getLocalizedString(context, R.string.notification_channel_permission_name);
            androidChannel = new NotificationChannel("AUTOBOY_PERMISSION_CHANNEL_ID", channelName, NotificationManager.IMPORTANCE_HIGH);

            androidChannel.setDescription(AppUtils.getLocalizedString(context, R.string.notification_channel_permission_description));

            androidChannel.enableLights(true);
            androidChannel.setLightColor(Color.YELLOW);
            androidChannel.enableVibration(false);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            androidChannel.setShowBadge(true);
            androidChannel.setBypassDnd(true);

            notificationManager.createNotificationChannel(androidChannel);
        }
    }

    private NotificationManager notificationManager;
    /**
     * Fetched on first use and cached in the field.
     */
    private NotificationManager getNotificationManager() {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    public Service getService() {
        return service;
    }

    /**
     * With a service, stopForeground(true) removes the foreground status notification; without
     * one, ID 100011 is cancelled directly. The permission notification 100017 is cancelled in
     * both cases.
     */
    public void cancelNotifications() {

        if (service != null) {
            service.stopForeground(true);
        } else {
            getNotificationManager().cancel(100011);
        }

        getNotificationManager().cancel(100017);
    }


    public void setService(Service service) {
        this.service = service;
    }

    /**
     * Posts under ID 100010, so a new picture notification replaces the previous one. The large
     * icon and the big-picture style are added only when their bitmaps are non-null; otherwise it
     * is a plain title-and-text notification.
     */
    public void showPictureNotification(Context context, String contentTitle, String contentText, String title, String titleExpanded, Bitmap notificationIcon, Bitmap photo, Intent intent) {
        // FLAG_UPDATE_CURRENT lets a later call with a matching intent replace the extras of the
        // existing PendingIntent.
        PendingIntent piNot = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder notificationBuilder = AppUtils.createNotificationBuilder(this.context, "AUTOBOY_GENERAL_NOTIFICATIONS");
        // CameraConfig.useAlternateIcon picks between the two small icons.
        notificationBuilder.setSmallIcon(CameraConfig.useAlternateIcon ? R.drawable.notification_option : R.drawable.notification_icon);

        if (notificationIcon != null)
            notificationBuilder.setLargeIcon(notificationIcon);

        notificationBuilder.setTicker(contentTitle);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setContentIntent(piNot);

        // PRIORITY_MAX ranks the notification on versions before channels; on newer versions the
        // general channel's importance governs instead.
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);

        notificationBuilder.setAutoCancel(true);

        if (photo != null) {
            Notification.BigPictureStyle notiStyle = new Notification.BigPictureStyle();
            notiStyle.setBigContentTitle(title);
            notiStyle.setSummaryText(titleExpanded);
            notiStyle.bigPicture(photo);
            notificationBuilder.setStyle(notiStyle);
        }

        getNotificationManager().notify(100010, notificationBuilder.build());
    }

    /**
     * Cancels the current alert first, so the new one is posted fresh under ID 100015 rather than
     * updating the old one in place. A tap opens Recorder with no action.
     */
    public void showAlert(String title, String content) {

        getNotificationManager().cancel(100015);

        Intent intent = new Intent(context, Recorder.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Actions take part in PendingIntent matching, so with request code 0 this action-less
        // intent and the action-bearing ones from showAlertWithAction still map to different
        // PendingIntents.
        PendingIntent listenIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = AppUtils.createNotificationBuilder(context, "AUTOBOY_ALERT_NOTIFICATIONS");
        builder.setContentIntent(listenIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setTicker(content);

        Notification alertNotification = builder.build();
        getNotificationManager().notify(100015, alertNotification);
    }

    /**
     * Works like showAlert, but the tap starts Recorder with the given action.
     */
    public void showAlertWithAction(String title, String content, String action) {

        getNotificationManager().cancel(100015);

        Intent intent = new Intent(context, Recorder.class);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent listenIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = AppUtils.createNotificationBuilder(context, "AUTOBOY_ALERT_NOTIFICATIONS");
        builder.setContentIntent(listenIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setTicker(content);

        Notification alertNotification = builder.build();
        getNotificationManager().notify(100015, alertNotification);
    }

    /**
     * The permission code travels as the path extra. With FLAG_UPDATE_CURRENT, the latest call's
     * code replaces any earlier one held by a matching PendingIntent. cancelNotifications removes
     * this notification in both of its branches.
     */
    public void showPermissionNotification(String title, String description, String summary, String action, String permissionCode) {

        getNotificationManager().cancel(100017);

        Intent intent = new Intent(context, Recorder.class);
        intent.setAction(action);
        intent.putExtra("path", permissionCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent listenIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = AppUtils.createNotificationBuilder(context, "AUTOBOY_PERMISSION_CHANNEL_ID");
        builder.setContentIntent(listenIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setTicker(description);

        // The big-picture style is used without a picture, only for its expanded title and summary
        // text.
        Notification.BigPictureStyle notiStyle = new Notification.BigPictureStyle();
        notiStyle.setBigContentTitle(title);
        notiStyle.setSummaryText(summary);
        builder.setStyle(notiStyle);

        Notification permissionNotification = builder.build();
        getNotificationManager().notify(100017, permissionNotification);
    }

    /**
     * Posts or refreshes the status notification. status is a string resource ID for the status
     * text, forceStop is optional text for the time slot, and runCode 1 forces a rebuild. Example
     * on API 14 and later: the first call builds everything; a second call with the same action,
     * where bigText changes from false to true, only fills progressbar_first to 100 and reposts.
     */
    public void updateForegroundNotification(Intent intent, boolean transparent, boolean bigText, boolean notification, int status, String forceStop, int runCode) {

        // Notification flags: foreground service when attached to a service, otherwise ongoing and not clearable
        int flags;
        if (service != null) {
            flags = Notification.FLAG_FOREGROUND_SERVICE;
        } else {
            flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }

        // API 14 and later use the button layout from buildRecordingNotification; older versions
        // use the base layout from buildNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // A full rebuild happens on the first call, whenever forceStop text is given, and
            // whenever runCode is 1. In every other case the cached RemoteViews is patched in place.
            if (this.notification == null
                    || forceStop != null
                    || runCode == 1) {

                String title = AppUtils.getLocalizedString(context, R.string.app_service_name);
                String content = AppUtils.getLocalizedString(context, status);

                this.notification = factory.buildRecordingNotification(intent, transparent, bigText, notification, R.layout.status_notification_recording_button, R.drawable.notification_icon_recording, title, content, forceStop, flags);

            } else {

                // If not, we only need to update the icon and the actions, and not the rest.
                if (this.intent == null
                        || intent.getAction().equals(this.intent.getAction()) == false) {

                    PendingIntent pi = factory.getPendingIntent(intent, transparent);
                    // Patching changes the RemoteViews held by the cached notification, which is
                    // then reposted whole below.
                    RemoteViews views1 = this.notification.contentView;
                    views1.setOnClickPendingIntent(R.id.notification_root, pi);
                }

                // Compared against the previous call's values rather than the views, so the first
                // patch after a rebuild sees the states stored at the end of that rebuild call.
                if (lastProgressFirst != bigText) {
                    if (bigText) {
                        this.notification.contentView.setProgressBar(R.id.progressbar_first, 100, 100, false);
                    } else {
                        this.notification.contentView.setProgressBar(R.id.progressbar_first, 100, 0, false);
                    }
                }

                if (lastProgressSecond != notification) {
                    if (notification) {
                        this.notification.contentView.setProgressBar(R.id.progressbar_second, 100, 100, false);
                    } else {
                        this.notification.contentView.setProgressBar(R.id.progressbar_second, 100, 0, false);
                    }
                }

                // The visibility pair mirrors buildRecordingNotification: timer text shows
                // notification_time_infi, and no timer shows notification_stoptime.
                if (forceStop != null) {
                    this.notification.contentView.setTextViewText(R.id.notification_time, forceStop);
                    this.notification.contentView.setViewVisibility(R.id.notification_time_infi, View.VISIBLE);
                    this.notification.contentView.setViewVisibility(R.id.notification_stoptime, View.GONE);
                } else {
                    this.notification.contentView.setViewVisibility(R.id.notification_stoptime, View.VISIBLE);
                    this.notification.contentView.setViewVisibility(R.id.notification_time_infi, View.GONE);
                }

            }
            // Stored on both the rebuild and the patch path, so the next call compares against
            // this one.
            this.intent = intent;
            lastProgressFirst = bigText;
            lastProgressSecond = notification;
        } else {
            PendingIntent pi = null;
            // These three actions are sent to a service and every other action to an activity.
            // Without FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists is returned as it is,
            // with its original extras.
            if ("VISIBLE".equals(intent.getAction())
                    || "HIDE".equals(intent.getAction())
                    || "KILL_AUTOBOY".equals(intent.getAction())) {
                pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }


            // On this path, the status text is resolved on every call because the patch branch
            // below rewrites it, unlike the API 14+ patch branch.
            String content = AppUtils.getLocalizedString(context, status);

            // Here forceStop text does not force a rebuild. runCode 1 rebuilds only when no
            // forceStop text is given; otherwise forceStop is patched into the existing views.
            if (this.notification == null
                    || (runCode == 1 && forceStop == null)) {
                String contentTitle = AppUtils.getLocalizedString(context, R.string.app_service_name);
                this.notification = factory.buildNotification(pi, R.layout.status_notification_base, R.drawable.notification_icon, contentTitle, content, forceStop, flags);
            } else {
                // If not, we only need to update the icon and the actions, and not the rest.

                if (forceStop != null) {
                    this.notification.contentView.setTextViewText(R.id.notification_time, forceStop);
                    this.notification.contentView.setViewVisibility(R.id.notification_time, View.VISIBLE);
                    this.notification.contentView.setViewVisibility(R.id.notification_force_stop, View.VISIBLE);
                } else {
                    // Same clock fallback as buildNotification: the current HH:mm, or the time
                    // slot hidden when formatting returns null.
                    String formatedTime = DateFormats.formatMillis(System.currentTimeMillis(), "HH:mm");

                    if (formatedTime != null) {
                        this.notification.contentView.setTextViewText(R.id.notification_time, formatedTime);
                        this.notification.contentView.setViewVisibility(R.id.notification_time, View.VISIBLE);
                    } else {
                        this.notification.contentView.setViewVisibility(R.id.notification_time, View.GONE);
                    }

                    this.notification.contentView.setViewVisibility(R.id.notification_force_stop, View.GONE);
                }

                this.notification.contentView.setTextViewText(R.id.notification_hidden, content);

            }
            // On this path, the click target is replaced on every call, whether the notification
            // was rebuilt or patched.
            this.notification.contentIntent = pi;
        }

        // Calling startForeground again with the same ID updates the one foreground notification
        // instead of adding another.
        if (service != null) {
            service.startForeground(100011,
                    this.notification);
        } else {
            getNotificationManager().notify(100011, this.notification);
        }
    }

}
