/*
 * Shows one upload notification and updates it from status and progress callbacks. Every post uses
 * the same notification id, so each update replaces the last. Status changes set the text, icon
 * and dismissibility on whichever builder is current. Progress updates choose that builder: the
 * plain one when the total is unknown, or a fresh one from the progress sink that draws a bar. The
 * completed status replaces all of this with a separate dismissible notification, and each
 * callback is passed on to the listener field when it is set.
 */
package com.zalravo.blackbox.video.youtube.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.video.youtube.notification.Helpers;

public class UploadNotifier implements UploadListener {

    private static final String NOTIFICATION_CHANNEL_UPLOAD_ID = "AUTOBOY_UPLOAD_NOTIFICATIONS";

    private static final int NOTIFICATION_UPLOAD_ID = 100013;

    private final Logger LOG = new Logger(UploadNotifier.class);

    /**
     * -1 until the first status arrives, so any first status is handled.
     */
    private int status = -1;

    private final Context context;

    /**
     * This and statusText are null until the first non-completed status is shown; progress updates
     * reuse both for their text.
     */
    private String text;

    private String statusText;

    private CharSequence title;

    private NotificationCompat.Builder builder;

    /**
     * Builder that the next status change edits; each progress update may replace it.
     */
    private NotificationCompat.Builder currentBuilder;

    private NotificationManager notificationManager;

    private PendingIntent contentIntent;

    private UploadListener listener;

    private UploadProgressInfo progressInfo;

    final ProgressNotificationSink progressSink;

    public UploadNotifier(final Context context, final CharSequence title) {
        this.context = context;
        this.title = title;

        final String ns = Context.NOTIFICATION_SERVICE;

        notificationManager = (NotificationManager) context.getSystemService(ns);

        progressSink = new DownloadNotificationSink();

        // The plain builder starts as the current one, so a status change before any progress
        // update edits it.
        builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_UPLOAD_ID);

        currentBuilder = builder;

    }

    @Override
    public void onStatusChanged(int status) {
        if (this.listener != null) {
            this.listener.onStatusChanged(status);
        }

        // A repeat of the current status is dropped after being forwarded to the listener.
        if (status == this.status) {
            return;
        }

        this.status = status;
        // The status is recorded before this check, so without a content intent nothing is shown,
        // and the same status sent again later is still skipped.
        if (this.contentIntent == null) {
            return;
        }

        int icon = android.R.drawable.stat_sys_warning;
        int textId;
        boolean ongoing = true; // when false user can swipe notifications away
        boolean isCompleted = false;

        // Status 5 finishes the upload and replaces the progress notification.
        switch (status) {
            // Statuses 1 and 99 give a dismissible notification with the warning icon; 2, 3, 4 and
            // unlisted codes stay ongoing, with the done icon for 3, the upload icon for 2 and 4,
            // and the warning icon otherwise.
            case 1:
                textId = Helpers.getDownloaderStringResourceIDFromState(status);
                ongoing = false;
                break;
            case 5:
                textId = Helpers.getDownloaderStringResourceIDFromState(status);
                ongoing = false;
                icon = android.R.drawable.stat_sys_upload_done;
                isCompleted = true;
                break;
            case 2:
                textId = Helpers.getDownloaderStringResourceIDFromState(status);
                ongoing = true;
                icon = android.R.drawable.stat_sys_upload;
                break;
            case 3:
                textId = Helpers.getDownloaderStringResourceIDFromState(status);
                ongoing = true;
                icon = android.R.drawable.stat_sys_upload_done;
                break;
            case 4:
                textId = Helpers.getDownloaderStringResourceIDFromState(status);
                ongoing = true;
                icon = android.R.drawable.stat_sys_upload;
                break;
            case 99:
                textId = Helpers.getDownloaderStringResourceIDFromState(status);
                ongoing = false;
                break;
            default:
                textId = Helpers.getDownloaderStringResourceIDFromState(status);
                ongoing = true;
                break;
        }


        if (isCompleted) {
            // The progress notification is removed before the completed one is posted under the
            // same id.
            notificationManager.cancel(NOTIFICATION_UPLOAD_ID);
            showCompletedNotification();
        } else {
            statusText = AppUtils.getLocalizedString(this.context, textId);
            text = title.toString();

            currentBuilder.setTicker(this.title + ": " + statusText);
            currentBuilder.setSmallIcon(icon);
            currentBuilder.setContentTitle(text);
            currentBuilder.setContentText(statusText);
            currentBuilder.setContentIntent(contentIntent);
            currentBuilder.setOngoing(ongoing);
            // Only non-ongoing notifications close when tapped.
            currentBuilder.setAutoCancel(!ongoing);


            final Notification n = currentBuilder.build();
            notificationManager.notify(NOTIFICATION_UPLOAD_ID, n);
        }
    }


    @Override
    public void onProgressUpdated(UploadProgressInfo progressInfo) {
        // progressInfo must not be null, because its fields are read without a check.
        LOG.error(progressInfo.toString());
        this.progressInfo = progressInfo;

        if (this.listener != null) {
            this.listener.onProgressUpdated(progressInfo);
        }

        // A total of zero or less means no bar can be drawn, so the plain builder shows the last
        // status text instead.
        if (progressInfo.overallTotal <= 0L) {
            builder.setTicker(text);
            builder.setSmallIcon(android.R.drawable.stat_sys_upload);
            builder.setContentTitle(text);
            builder.setContentText(statusText);
            builder.setContentIntent(contentIntent);
            currentBuilder = builder;
        } else {


            progressSink.setProgress(progressInfo.overallProgress);
            progressSink.setTotal(progressInfo.overallTotal);
            progressSink.setIcon(android.R.drawable.stat_sys_upload);
            progressSink.setContentIntent(contentIntent);
            progressSink.setContentText(title + ": " + statusText);
            progressSink.setTitle(title);
            progressSink.setTimeRemaining(progressInfo.timeRemaining);
            // A new builder is made on every update, and status changes that follow edit this
            // progress notification.
            currentBuilder = progressSink.buildNotification(this.context, NOTIFICATION_CHANNEL_UPLOAD_ID);
        }

        final Notification n = currentBuilder.build();
        notificationManager.notify(NOTIFICATION_UPLOAD_ID, n);
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }


    /**
     * Posts a dismissible completion notification under the upload id, built fresh so that no
     * progress bar or ongoing flag carries over.
     */
    public void showCompletedNotification() {
        NotificationCompat.Builder completedBuilder = new NotificationCompat.Builder(this.context, NOTIFICATION_CHANNEL_UPLOAD_ID);
        // Priority 1 is the value of NotificationCompat.PRIORITY_HIGH.
        completedBuilder.setPriority(1);
        completedBuilder.setContentTitle(title);
        completedBuilder.setContentText(AppUtils.getLocalizedString(this.context, 2131755587));
        completedBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
        completedBuilder.setAutoCancel(true);
        completedBuilder.setOngoing(false);
        completedBuilder.setContentIntent(contentIntent);

        final Notification n = completedBuilder.build();
        notificationManager.notify(NOTIFICATION_UPLOAD_ID, n);
    }


    /**
     * Supplies the notification for progress updates: UploadNotifier sets every value first, then
     * calls buildNotification.
     */
    public interface ProgressNotificationSink {
        void setProgress(long progress);

        NotificationCompat.Builder buildNotification(Context context, String channelId);

        void setTimeRemaining(long timeRemaining);

        void setTotal(long total);

        void setContentIntent(PendingIntent contentIntent);

        void setContentText(CharSequence contentText);

        void setIcon(int icon);

        void setTitle(CharSequence title);
    }
}
