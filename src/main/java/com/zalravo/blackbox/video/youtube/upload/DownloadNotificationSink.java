package com.zalravo.blackbox.video.youtube.upload;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.j;

/**
 * Builds a new progress notification from the last values set.
 */
public class DownloadNotificationSink implements UploadNotifier.ProgressNotificationSink {

    CharSequence title;

    /**
     * -1 marks a value not set yet.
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

    public j.e_2 buildNotification(Context context, String channelId) {

        j.e_2
                builder = new j.e_2(context, channelId);
        builder.s(this.title);
        // Both values are shifted right by 8 (divided by 256) before the cast to int, which keeps
        // their ratio. Example: total 1,000,000 becomes 3906 and progress 500,000 becomes 1953,
        // about half. This fits in an int while total is below 2^39. If total is unknown or
        // progress is still -1, (0, 0, true) is passed instead.
        if(this.total > 0L) {
            if(-1L != this.progress) {
                builder.E((int)(this.total >> 8),
                        (int)(this.progress >> 8), false);
            } else {
                builder.E(0, 0, true);
            }
        } else {
            builder.E(0, 0, true);
        }

        builder.r(UploadFormatUtils.formatProgress(this.progress, this.total));

        builder.p(context.getString(2131755571, new Object[]{UploadFormatUtils.formatTimeRemaining(this.timeRemaining)}));
        // An icon of 0 means none was set.
        builder.G(this.icon == 0?android.R.drawable.stat_sys_download:this.icon);
        builder.B(true);
        builder.J(this.text);



        builder.q(this.contentIntent);


        builder.C(true);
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
