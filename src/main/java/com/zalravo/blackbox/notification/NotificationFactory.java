/*
 * Builds the custom-layout status notifications for recording: a basic form with a clock or
 * force-stop slot, and a richer form with two on/off progress bars plus recording, photo and stop
 * buttons. Each button is wired to a PendingIntent that either starts the Recorder activity with
 * an action string or, in transparent mode, reaches RecorderService through StandOutWindow
 * intents. The constructor inflates a custom toast and then probes the platform notification
 * layout for its title color, which buildNotification applies to its texts. The caller's flags are
 * assigned to each finished notification wholesale.
 */
package com.zalravo.blackbox.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util2.DateFormats;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.service.RecorderService;

public class NotificationFactory {

    private Logger log = new Logger(NotificationFactory.class);

    private Context context;

    private Toast toast;
    private View toastView;
    private TextView titleView;
    private TextView valueView;
    private TextView statusView;
    private TextView hintView;
    private TextView infoView;
    private TextView detailView;

    /**
     * Title text color read from the platform's default notification layout; it stays null if
     * probing fails, and black is used instead.
     */
    private Integer defaultTextColor = null;

    /**
     * Both init steps read the context field, so it is assigned first.
     */
    public NotificationFactory(Context context) {
        this.context = context;
        initToast();
        initDefaultTextColor();
    }

    /**
     * Builds the basic status notification. The intent parameter becomes the content click, while
     * the force-stop button launches Recorder with its own action.
     */
    public Notification buildNotification(
            PendingIntent intent, int layoutResId, int iconResId, String titleText, String statusText, String forceStopText, int flags) {

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutResId);

        views.setTextViewText(R.id.notification_title, titleText);
        views.setTextViewText(R.id.notification_hidden, statusText);

        // Non-null forceStopText takes the time slot and reveals the force-stop button. Otherwise
        // the slot shows the current HH:mm (for example 14:05), or is hidden if formatting returns
        // null, and the button is hidden.
        if (forceStopText != null) {
            views.setTextViewText(R.id.notification_time, forceStopText);
            views.setViewVisibility(R.id.notification_time, View.VISIBLE);
            views.setViewVisibility(R.id.notification_force_stop, View.VISIBLE);
        } else {
            String formatedTime = DateFormats.formatMillis(System.currentTimeMillis(), "HH:mm");
            if (formatedTime != null) {
                views.setTextViewText(R.id.notification_time, formatedTime);
                views.setViewVisibility(R.id.notification_time, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.notification_time, View.GONE);
            }

            views.setViewVisibility(R.id.notification_force_stop, View.GONE);
        }

        views.setImageViewResource(R.id.notification_ic_launcher, iconResId);

        // The probed color makes the text match the system notification theme; black is the
        // fallback when the probe found nothing.
        if (defaultTextColor != null) {
            views.setTextColor(R.id.notification_title, defaultTextColor);
            views.setTextColor(R.id.notification_hidden, defaultTextColor);
            views.setTextColor(R.id.notification_time, defaultTextColor);
        } else {
            views.setTextColor(R.id.notification_title, Color.BLACK);
            views.setTextColor(R.id.notification_hidden, Color.BLACK);
            views.setTextColor(R.id.notification_time, Color.BLACK);
        }

        Intent i = new Intent(context, Recorder.class);
        i.setAction("ACTION_RECORD_FORCE_STOP");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT. The force-stop action keeps this PendingIntent
        // separate from Recorder intents with other actions, and a repeat call refreshes the
        // existing one.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.notification_force_stop, pIntent);

        Notification.Builder builder = AppUtils.createNotificationBuilder(context, "AUTOBOY_RECORDING_NOTIFICATIONS");
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setTicker(statusText);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        // setCustomContentView exists from API 24; older versions take the RemoteViews through
        // setContent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(views);
        } else {
            builder.setContent(views);
        }

        builder.setContentIntent(intent);

        Notification notification = builder.build();

        // The assignment replaces every flag the builder set, including the ongoing flag, so the
        // caller's value is the complete set.
        notification.flags = flags;

        return notification;
    }

    /**
     * bigText and notification drive two progress bars used as on/off indicators: true fills a bar
     * to 100 of 100, and false leaves it at 0. timerText, when given, replaces the localized
     * recording label in the time slot.
     */
    public Notification buildRecordingNotification(
            Intent intent, boolean transparent, boolean bigText, boolean notification, int layoutResId, int iconResId, String titleText, String statusText, String timerText, int flags) {

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutResId);

        views.setImageViewResource(R.id.notification_ic_launcher, iconResId);

        if (bigText) {
            views.setProgressBar(R.id.progressbar_first, 100, 100, false);
        } else {
            views.setProgressBar(R.id.progressbar_first, 100, 0, false);
        }
        if (notification) {
            views.setProgressBar(R.id.progressbar_second, 100, 100, false);
        } else {
            views.setProgressBar(R.id.progressbar_second, 100, 0, false);
        }

        // Only one of notification_time_infi and notification_stoptime is visible at a time. Both
        // get the same stop intent below, so whichever one shows will stop recording.
        if (timerText != null) {
            views.setTextViewText(R.id.notification_time, timerText);
            views.setViewVisibility(R.id.notification_time_infi, View.VISIBLE);
            views.setViewVisibility(R.id.notification_stoptime, View.GONE);
        } else {
            views.setTextViewText(R.id.notification_time, AppUtils.getLocalizedString(context, R.string.alert_recording));
            views.setViewVisibility(R.id.notification_time_infi, View.GONE);
            views.setViewVisibility(R.id.notification_stoptime, View.VISIBLE);
        }

        views.setTextViewText(R.id.step_qhd_txt, AppUtils.getLocalizedString(context, R.string.setting_video_quality_qhd));
        views.setTextViewText(R.id.step_hd_txt, AppUtils.getLocalizedString(context, R.string.setting_video_quality_hd));
        views.setTextViewText(R.id.step_vga_sd_txt, AppUtils.getLocalizedString(context, R.string.setting_video_quality_vga));
        views.setTextViewText(R.id.step_qvga_sd_txt, AppUtils.getLocalizedString(context, R.string.setting_video_quality_vga));

        // Events for every UI element.
        views.setOnClickPendingIntent(R.id.notification_root, getPendingIntent(intent, transparent));
        // Each button's PendingIntent is routed by transparent. Their actions differ, so request
        // code 0 does not make them share one PendingIntent.
        views.setOnClickPendingIntent(R.id.btn_recording, getRecordingPendingIntent(transparent));
        views.setOnClickPendingIntent(R.id.btn_photo, getPhotoPendingIntent(transparent));
        views.setOnClickPendingIntent(R.id.notification_time_infi, getStopPendingIntent(transparent));
        views.setOnClickPendingIntent(R.id.notification_stoptime, getStopPendingIntent(transparent));

        NotificationCompat.Builder builder = AppUtils.createCompatNotificationBuilder(context, "AUTOBOY_RECORDING_NOTIFICATIONS");
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setTicker(statusText);
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        // Keeps each repost of the same notification from alerting again while it is being
        // updated.
        builder.setOnlyAlertOnce(true);
        // 2 is the compat PRIORITY_MAX value, which governs ranking on versions without channel
        // importance.
        builder.setPriority(2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(views);
            // On API 24 and later, the decorated style wraps the custom view in the system header.
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        } else {
            builder.setContent(views);
        }


        Notification builtNotification = builder.build();

        // As in buildNotification, the caller's flags overwrite the builder's, so the auto-cancel
        // and ongoing settings survive only if the value includes them.
        builtNotification.flags = flags;

        return builtNotification;
    }

    /**
     * A transparent click goes to a service without FLAG_UPDATE_CURRENT, so a matching PendingIntent that already
     * exists keeps its old extras. Any other click goes to an activity, and its extras are
     * refreshed. Request code 0 means intents that differ only in extras share one PendingIntent.
     */
    public PendingIntent getPendingIntent(Intent intent, boolean transparent) {
        if (transparent) {
            return PendingIntent.getService(context, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE);

        } else {
            return PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * Transparent mode toggles recording in RecorderService window 0; otherwise Recorder is
     * launched with a toggle action. NEW_TASK is set because the launch comes from outside an
     * activity.
     */
    private PendingIntent getRecordingPendingIntent(boolean transparent) {

        Intent intent;

        if (transparent) {
            intent = wei.mark.standout.StandOutWindow.getToggleRecordingIntent(context, RecorderService.class, 0);
        } else {
            intent = new Intent(context, Recorder.class);
            intent.setAction("ACTION_TOGGLE_RECORDING");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return getPendingIntent(intent, transparent);
    }

    /**
     * Uses the same routing as the recording button, with the photo toggle intent or action.
     */
    private PendingIntent getPhotoPendingIntent(boolean transparent) {

        Intent intent;

        if (transparent) {
            intent = wei.mark.standout.StandOutWindow.getTogglePhotoIntent(context, RecorderService.class, 0);
        } else {
            intent = new Intent(context, Recorder.class);
            intent.setAction("ACTION_TOGGLE_PHOTO");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return getPendingIntent(intent, transparent);
    }

    /**
     * Transparent mode asks RecorderService to close all its windows; otherwise Recorder is
     * launched with the stop action.
     */
    private PendingIntent getStopPendingIntent(boolean transparent) {

        Intent intent;

        if (transparent) {
            intent = wei.mark.standout.StandOutWindow.getCloseAllIntent(context, RecorderService.class);
        } else {
            intent = new Intent(context, Recorder.class);
            intent.setAction("ACTION_RECORDER_STOP_DESTORY");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return getPendingIntent(intent, transparent);
    }

    /**
     * Inflates the popup layout once, attaches it to a Toast placed at the top with a 150-pixel
     * vertical offset, and keeps references to its six text views.
     */
    private void initToast() {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.toastView = layoutInflater.inflate(R.layout.view_popup_content, null, false);
        this.toast = new Toast(context);
        this.toast.setView(toastView);

        titleView = (TextView) toastView.findViewById(R.id.preview_title);
        valueView = (TextView) toastView.findViewById(R.id.preview_value);
        statusView = (TextView) toastView.findViewById(R.id.preview_status);
        hintView = (TextView) toastView.findViewById(R.id.preview_hint);
        infoView = (TextView) toastView.findViewById(R.id.preview_info);
        detailView = (TextView) toastView.findViewById(R.id.preview_detail);

        toast.setGravity(Gravity.TOP, 0, 150);
    }

    /**
     * Builds a throwaway notification, inflates the layout the platform gives it, and reads the
     * default color of its android.R.id.title view. Any failure is only logged, which leaves the
     * color null.
     */
    private void initDefaultTextColor() {

        // Once a color has been found, repeat calls do nothing.
        if (defaultTextColor != null) {

            return;
        }

        try {
            // The empty Intent gives the throwaway notification a content intent; this
            // notification is never posted.
            Intent nullIntent = new Intent();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    nullIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = AppUtils.createNotificationBuilder(context, "AUTOBOY_RECORDING_NOTIFICATIONS");
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();

            final int INT = android.R.id.title;
            RemoteViews views = AppUtils.getNotificationContentView(context, notification);
            // A null content view or a missing title view leaves the color unset, without error.
            if (views != null) {
                ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(views.getLayoutId(),
                        null, false);
                TextView title = (TextView) view.findViewById(INT);
                if (title != null) {
                    ColorStateList state = title.getTextColors();
                    if (state != null) {
                        defaultTextColor = state.getDefaultColor();
                    }
                }
            }
        } catch (Exception e) {
            log.warn(e.getMessage() + "..");
        }
    }
}
