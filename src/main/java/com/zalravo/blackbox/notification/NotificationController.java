/*
 * Builds the app's ongoing recording notifications from custom RemoteViews layouts, and shows a
 * reusable toast that reports a saved recording. getCustomNotification2 fills a control-panel
 * layout whose video, photo and stop buttons fire intents aimed either at RecorderService, through
 * StandOutWindow helpers, or at the Recorder activity, through action strings;
 * getHomeButtonClickIntent wraps all of these. getCustomNotification fills a simpler status layout
 * that has a force-stop button. The constructor inflates the toast view once and caches a text
 * color read from the platform's default notification layout, which getCustomNotification then
 * applies. Both builders finish by assigning the caller's mode to the notification's flags.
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

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.service.RecorderService;
import com.zalravo.blackbox.util.DateUtil;

import wei.mark.standout.StandOutWindow;

public class NotificationController {

    /**
     * Context used for resources, inflation and every PendingIntent; it is held for the
     * controller's whole lifetime.
     */
    private Context mContext;
    private YWMLog logger = new YWMLog(NotificationController.class);

    /**
     * Single Toast and its inflated view, built once by makeNotificationToast and reused by each
     * showCustomToast call; the six TextViews below are looked up inside that view.
     */
    private Toast toast;
    private View toast_save_info;
    private TextView start_time;
    private TextView end_time;
    private TextView address;
    private TextView record_kind;
    private TextView file_path;
    private TextView file_size;

    public NotificationController(Context context) {
        mContext = context;
        // Both setup steps run once here. showCustomToast relies on the toast fields set by the
        // first step, and getCustomNotification uses the color cached by the second, or black if
        // that lookup failed.
        makeNotificationToast();

        setNotificationThemeDefaultColor();
    }

    public Notification getCustomNotification2(Intent homeIntent, boolean isServiceIntent, boolean isRecording, boolean isPhoto, int layoutResId,
                                               int drawerId, String contentTitle, String tickerText, String tickerTime, int mode) {
        RemoteViews customNoti = new RemoteViews(mContext.getPackageName(), layoutResId);

        customNoti.setImageViewResource(R.id.noti_icon, drawerId);

        // The progress bars act as on/off indicators with a max of 100: filled to 100 when the
        // mode is active and 0 otherwise, never indeterminate.
        if (isRecording)
            customNoti.setProgressBar(R.id.btn_start_recording_progress, 100, 100,
                    false);
        else
            customNoti.setProgressBar(R.id.btn_start_recording_progress, 100, 0,
                    false);

        if (isPhoto)
            customNoti.setProgressBar(R.id.btn_start_photo_progress, 100, 100,
                    false);
        else
            customNoti.setProgressBar(R.id.btn_start_photo_progress, 100, 0,
                    false);

        // A non-null tickerTime switches the layout to its recording state: the time text and
        // wrapper_btn_stop are shown. Otherwise the default time string is shown with
        // wrapper_btn_stop2. Exactly one of the two stop wrappers is visible, and both carry the
        // same stop intent.
        if (tickerTime != null) {
            customNoti.setTextViewText(R.id.recording_time, tickerTime);
            customNoti.setViewVisibility(R.id.wrapper_btn_stop, View.VISIBLE);
            customNoti.setViewVisibility(R.id.wrapper_btn_stop2, View.GONE);
        } else {
            customNoti.setTextViewText(R.id.recording_time, AndroidUtil.getString(mContext, R.string.default_time));
            customNoti.setViewVisibility(R.id.wrapper_btn_stop, View.GONE);
            customNoti.setViewVisibility(R.id.wrapper_btn_stop2, View.VISIBLE);
        }

        customNoti.setTextViewText(R.id.btn_start_recording, AndroidUtil.getString(mContext, R.string.text_video));
        customNoti.setTextViewText(R.id.btn_start_photo, AndroidUtil.getString(mContext, R.string.text_photo));
        customNoti.setTextViewText(R.id.btn_exit, AndroidUtil.getString(mContext, R.string.text_exit));
        customNoti.setTextViewText(R.id.btn_exit2, AndroidUtil.getString(mContext, R.string.text_exit));

        // Tapping the panel body wraps the caller's homeIntent with the same service/activity
        // choice as the buttons, so homeIntent must target a component of that kind.
        customNoti.setOnClickPendingIntent(R.id.notifyLinearLayout01,
                getHomeButtonClickIntent(homeIntent, isServiceIntent));

        customNoti.setOnClickPendingIntent(R.id.wrapper_btn_start_recording,
                getRecordingButtonClickIntent(isServiceIntent));

        customNoti.setOnClickPendingIntent(R.id.wrapper_btn_start_photo,
                getPhotoButtonClickIntent(isServiceIntent));

        customNoti.setOnClickPendingIntent(R.id.wrapper_btn_stop,
                getStopButtonClickIntent(isServiceIntent));

        customNoti.setOnClickPendingIntent(R.id.wrapper_btn_stop2,
                getStopButtonClickIntent(isServiceIntent));

        // Both builders and the color probe pass this same channel id to the helper.
        Notification.Builder notiBuild = AndroidUtil.getNotificationBuilder(
                mContext, "AUTOBOY_RECORDING_NOTIFICATIONS");

        notiBuild.setSmallIcon(R.drawable.logo_38);
        notiBuild.setTicker(tickerText);
        notiBuild.setWhen(System.currentTimeMillis());
        notiBuild.setOngoing(true);
        notiBuild.setAutoCancel(true);

        notiBuild.setOnlyAlertOnce(true);
        notiBuild.setPriority(Notification.PRIORITY_MAX);

        // From API 24 (N) the custom view is set through setCustomContentView together with
        // MediaStyle; older versions use setContent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notiBuild.setCustomContentView(customNoti);
            notiBuild.setStyle(new Notification.MediaStyle());
        } else {
            notiBuild.setContent(customNoti);
        }

        Notification notification = notiBuild.build();
        // This assignment replaces every flag the builder derived, including those from setOngoing
        // and setAutoCancel, so mode alone decides them. For example, passing
        // Notification.FLAG_ONGOING_EVENT yields an ongoing notification that does not
        // auto-cancel.
        notification.flags = mode;
        return notification;
    }

    /**
     * The service branch asks StandOutWindow for a toggle-recording intent for window id 0. The
     * activity branch sends ACTION_TOGGLE_RECORDING to Recorder in a new task.
     */
    private PendingIntent getRecordingButtonClickIntent(boolean isServiceIntent) {
        Intent notiIntent;
        if (isServiceIntent) {
            notiIntent = StandOutWindow.getToggleRecordingIntent(mContext, RecorderService.class, 0);
        } else {
            notiIntent = new Intent(mContext, Recorder.class);
            notiIntent.setAction("ACTION_TOGGLE_RECORDING");
            notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return getHomeButtonClickIntent(notiIntent, isServiceIntent);
    }

    /**
     * Same shape as the recording intent, but with the photo toggle helper or the
     * ACTION_TOGGLE_PHOTO action.
     */
    private PendingIntent getPhotoButtonClickIntent(boolean isServiceIntent) {
        Intent notiIntent;
        if (isServiceIntent) {
            notiIntent = StandOutWindow.getTogglePhotoIntent(mContext, RecorderService.class, 0);
        } else {
            notiIntent = new Intent(mContext, Recorder.class);
            notiIntent.setAction("ACTION_TOGGLE_PHOTO");
            notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return getHomeButtonClickIntent(notiIntent, isServiceIntent);
    }

    /**
     * The service branch uses StandOutWindow's kill intent, which takes no window id. The activity
     * branch sends ACTION_RECORDER_STOP_DESTORY to Recorder in a new task.
     */
    private PendingIntent getStopButtonClickIntent(boolean isServiceIntent) {
        Intent notiIntent;
        if (isServiceIntent) {
            notiIntent = StandOutWindow.getKillAutoboyIntent(mContext, RecorderService.class);
        } else {
            notiIntent = new Intent(mContext, Recorder.class);
            notiIntent.setAction("ACTION_RECORDER_STOP_DESTORY");
            notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return getHomeButtonClickIntent(notiIntent, isServiceIntent);
    }

    /**
     * Wraps the given intent in a PendingIntent, targeting a service when
     * isServiceIntent is set and an activity otherwise.
     */
    public PendingIntent getHomeButtonClickIntent(Intent intent, boolean isServiceIntent) {
        // Every pending intent here uses request code 0, so they are told apart only by their
        // Intent's action, component and data. The activity variant uses FLAG_UPDATE_CURRENT, so
        // an existing matching PendingIntent takes on the new intent's extras.
        if (isServiceIntent)
            return PendingIntent.getService(mContext, 0, intent, 0);
        else
            return PendingIntent.getActivity(mContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the simpler status notification. title and tickerText fill the two text views,
     * contentIntent handles taps on the body, and the stop_notify button is shown only while
     * tickerTime is non-null.
     */
    public Notification getCustomNotification(PendingIntent contentIntent, int layoutResId,
                                              int drawerId, String title, String tickerText, String tickerTime, int mode) {
        RemoteViews customNoti = new RemoteViews(mContext.getPackageName(), layoutResId);

        customNoti.setTextViewText(R.id.noti_name, title);
        customNoti.setTextViewText(R.id.noti_message, tickerText);

        if (tickerTime != null) {
            customNoti.setTextViewText(R.id.recording_time, tickerTime);
            customNoti.setViewVisibility(R.id.recording_time, View.VISIBLE);
            customNoti.setViewVisibility(R.id.stop_notify, View.VISIBLE);
        } else {
            // Without a tickerTime, the current clock time is shown in HH:mm form, for example
            // 14:05. If the formatter returns null, the time view is hidden.
            String timeString = DateUtil.mills2StrDate(System.currentTimeMillis(), "HH:mm");
            if (timeString != null) {
                customNoti.setTextViewText(R.id.recording_time, timeString);
                customNoti.setViewVisibility(R.id.recording_time, View.VISIBLE);
            } else {
                customNoti.setViewVisibility(R.id.recording_time, View.GONE);
            }
            customNoti.setViewVisibility(R.id.stop_notify, View.GONE);
        }

        customNoti.setImageViewResource(R.id.noti_icon, drawerId);

        // Uses the theme color probed at construction so the text matches the system notification
        // style; black is the fallback when the probe found none.
        if (notification_text_color_id != null) {
            customNoti.setTextColor(R.id.noti_name, notification_text_color_id);
            customNoti.setTextColor(R.id.noti_message, notification_text_color_id);
            customNoti.setTextColor(R.id.recording_time, notification_text_color_id);
        } else {
            customNoti.setTextColor(R.id.noti_name, Color.BLACK);
            customNoti.setTextColor(R.id.noti_message, Color.BLACK);
            customNoti.setTextColor(R.id.recording_time, Color.BLACK);
        }

        // The stop button always targets the Recorder activity with ACTION_RECORD_FORCE_STOP,
        // however contentIntent was built.
        Intent stopIntent = new Intent(mContext, Recorder.class);
        stopIntent.setAction("ACTION_RECORD_FORCE_STOP");
        stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent stopPIntent = PendingIntent.getActivity(mContext, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        customNoti.setOnClickPendingIntent(R.id.stop_notify, stopPIntent);


        Notification.Builder notiBuild = AndroidUtil.getNotificationBuilder(mContext, "AUTOBOY_RECORDING_NOTIFICATIONS");

        notiBuild.setSmallIcon(R.drawable.logo_38);

        notiBuild.setTicker(tickerText);
        notiBuild.setWhen(System.currentTimeMillis());
        notiBuild.setOngoing(true);
        // Unlike getCustomNotification2, auto-cancel is off here, though the later flags
        // assignment overrides both settings with mode.
        notiBuild.setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notiBuild.setCustomContentView(customNoti);
        } else {
            notiBuild.setContent(customNoti);
        }
        notiBuild.setContentIntent(contentIntent);

        Notification notification = notiBuild.build();
        notification.flags = mode;
        return notification;
    }

    /**
     * Cached default text color (an ARGB int) of the system notification title. It is null until
     * the probe succeeds, and once set it is never probed again.
     */
    private Integer notification_text_color_id = null;

    // Reads the title text color of the system's default notification layout.
    private void setNotificationThemeDefaultColor() {
        // Skips the probe once a color is cached.
        if (notification_text_color_id != null) return;
        try {
            Intent intent = new Intent();
            // An empty intent is enough, because this notification is built only to obtain the
            // platform's default content layout and is never posted.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                    0, intent, 0);

            Notification.Builder notiBuild = AndroidUtil.getNotificationBuilder(mContext, "AUTOBOY_RECORDING_NOTIFICATIONS");
            notiBuild.setContentIntent(pendingIntent);
            Notification notification2 = notiBuild.build();

            // A null content view leaves the color null, so callers fall back to black.
            RemoteViews views = AndroidUtil.getContentView(mContext, notification2);
            if (views == null) {
                return;
            }

            int layoutId = views.getLayoutId();
            // Inflating the layout id in this app's context resolves the theme's text colors for
            // android.R.id.title.
            ViewGroup localView = (ViewGroup) LayoutInflater.from(mContext)
                    .inflate(layoutId, null, false);

            TextView title = (TextView) localView
                    .findViewById(android.R.id.title);

            if (title != null) {

                ColorStateList list = title.getTextColors();

                if (list != null) {
                    // getDefaultColor returns the color for the view's default state and ignores
                    // pressed or disabled variants.
                    notification_text_color_id = list.getDefaultColor();
                }
            }
        } catch (Exception ex) {
            // Any failure during building, inflation, casting or lookup is only logged, and the
            // color stays null.
            logger.w(ex.getMessage() + "..");
        }
    }



    /**
     * Inflates toast_save_info without a parent and keeps references to its six TextViews, so
     * showCustomToast only swaps text. The toast is pinned to the top of the screen, 150 px down.
     */
    private void makeNotificationToast() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toast_save_info = inflater.inflate(R.layout.toast_save_info, null, false);

        toast = new Toast(mContext);
        toast.setView(toast_save_info);

        start_time = (TextView) toast_save_info.findViewById(R.id.start_time);
        end_time = (TextView) toast_save_info.findViewById(R.id.end_time);
        address = (TextView) toast_save_info.findViewById(R.id.address);
        record_kind = (TextView) toast_save_info.findViewById(R.id.record_kind);
        file_path = (TextView) toast_save_info.findViewById(R.id.file_path);
        file_size = (TextView) toast_save_info.findViewById(R.id.file_size);

        toast.setGravity(Gravity.TOP, 0, 150);
    }

    /**
     * Fills the shared toast view with the six strings and shows it for the given duration, one of
     * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public void showCustomToast(String start_time_, String end_time_, String address_, String record_kind_, String file_path_, String file_size_, int duration) {

        try {
            // If the previous toast is still on screen, it is cancelled and the calling thread
            // sleeps 100 ms before reuse, so this call blocks its caller.
            if (toast.getView().isShown()) {
                toast.cancel();
                Thread.sleep(100);
            }

            // Each view gets its matching argument; a null string is passed straight to setText.
            if(start_time != null) start_time.setText(start_time_);
            else {
                start_time.setVisibility(View.INVISIBLE);
                start_time.setHeight(0);
            }

            if(end_time != null) end_time.setText(end_time_);
            else {
                end_time.setVisibility(View.INVISIBLE);
                end_time.setHeight(0);
            }

            if(address != null) address.setText(address_);
            else {
                address.setVisibility(View.INVISIBLE);
                address.setHeight(0);
            }

            if(record_kind != null) record_kind.setText(record_kind_);
            else {
                record_kind.setVisibility(View.INVISIBLE);
                record_kind.setHeight(0);
            }

            if(file_path != null) file_path.setText(file_path_);
            else {
                file_path.setVisibility(View.INVISIBLE);
                file_path.setHeight(0);
            }

            if(file_size != null) file_size.setText(file_size_);
            else {
                file_size.setVisibility(View.INVISIBLE);
                file_size.setHeight(0);
            }

            toast.setDuration(duration);
            toast.show();

        } catch (InterruptedException e) {
            // If the sleep is interrupted, the trace is printed and the method returns without
            // showing the toast.
            e.printStackTrace();
            return;
        }
    }


}
