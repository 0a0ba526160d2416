/*
 * Builds an ongoing upload progress notification from values set through its setters, serving as
 * UploadNotifier's progress sink. A real progress bar appears only when both a positive total and
 * a progress value are known; otherwise the bar is indeterminate.
 */
package com.zalravo.blackbox.video.youtube.upload;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.zalravo.blackbox.video.youtube.notification.Helpers;

public class DownloadNotificationSink implements UploadNotifier.ProgressNotificationSink {

    CharSequence title;

    /**
     * -1 marks an unknown value, for both progress and total.
     */
    long progress = -1L;

    long total = -1L;

    CharSequence text;

    int icon;

    PendingIntent contentIntent;

    long timeRemaining;

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public NotificationCompat.Builder buildNotification(Context context, String channelId) {

        NotificationCompat.Builder
                builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(this.title);
        if(this.total > 0L) {
            if(-1L != this.progress) {
                // Both values are shifted right by 8, dividing them by 256 so large byte counts
                // fit in an int. A total of 1,000,000 and progress of 500,000 become 3906 and
                // 1953, so the bar still shows half full.
                builder.setProgress((int)(this.total >> 8),
                        (int)(this.progress >> 8), false);
            } else {
                builder.setProgress(0, 0, true);
            }
        } else {
            builder.setProgress(0, 0, true);
        }

        builder.setContentText(Helpers.getDownloadProgressString(this.progress, this.total));

        // The content info is a string resource formatted with the remaining time.
        builder.setContentInfo(context.getString(2131755571, new Object[]{Helpers.getTimeRemaining(this.timeRemaining)}));
        // An icon of 0, the default when none was set, falls back to the system download icon.
        builder.setSmallIcon(this.icon == 0?android.R.drawable.stat_sys_download:this.icon);
        builder.setOngoing(true);
        builder.setTicker(this.text);



        builder.setContentIntent(this.contentIntent);


        // Repeated progress updates to the same notification then do not sound or vibrate again.
        builder.setOnlyAlertOnce(true);
        return builder;
    }

    public void setTimeRemaining(long timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setContentText(CharSequence contentText) {
        this.text = contentText;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
