/*
 * Static helpers shared by the app's activities and services: locale switching and localized
 * strings, foreground-service notifications, starting and stopping services across API levels,
 * permission and battery-optimization checks that decide whether Main must be launched, and
 * display, window and lifecycle queries. The locale helpers all read the language index from
 * AppSettings through getAppLocale, so applyLocale, getLocalizedString and getLocalizedStringArray
 * agree on one language. startMainActivity and needsPermissionRequest test the same three
 * conditions. The notification path gets its builder from createNotificationBuilder and its texts
 * from getLocalizedString.
 */
package com.zalravo.blackbox.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.zalravo.blackbox.Main;
import com.zalravo.blackbox.R;
import com.zalravo.blackbox.preference.SettingActivity;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.widget.AutoboyWidgetProvider;
import com.zalravo.blackbox.support.CheckPermissionActivity;
import com.zalravo.blackbox.util2.PermissionUtils;
import com.zalravo.blackbox.vo.Size;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class AppUtils {
  private static Logger log = new Logger(AppUtils.class);

  /**
   * Changes both the JVM default locale and this context's resources, so later Locale-sensitive
   * formatting also follows the app language and not only resource lookups.
   */
  public static void applyLocale(Context context) {
    Locale appLocale = getAppLocale(context);
    if (appLocale != null) {
      Locale.setDefault(appLocale);
      Configuration appConfig = new Configuration();
      appConfig.locale = appLocale;
      context.getResources().updateConfiguration(appConfig, context.getResources().getDisplayMetrics());
    }
  }

  /**
   * Clearing every system UI flag undoes hideSystemUi and brings the status and navigation bars
   * back.
   */
  public static void showSystemUi(Activity activity) {
      activity.getWindow().getDecorView().setSystemUiVisibility(0);
  }

  public static void startForegroundNotification(Service service, String channelId, int eventType) {
    showForegroundNotification(service, channelId, eventType, Main.class, 0);
  }

  public static void startForegroundNotificationWithType(Service service, String channelId, int eventType, int foregroundServiceType) {
    showForegroundNotification(service, channelId, eventType, Main.class, foregroundServiceType);
  }

  /**
   * Builds the ongoing notification and promotes the service to the foreground, using eventType
   * both to pick the text and as the notification id given to startForeground. Below API 26 it
   * returns at once, so no foreground start happens there. Event 100014 opens SettingActivity on
   * tab 2 with the GPS message, 100011 and 100013 keep notificationClass with their own texts, and
   * any other value shows the recording text.
   */
  public static void showForegroundNotification(Service service, String channelId, int eventType, Class<?> notificationClass, int foregroundServiceType) {
    if (service == null || isPreOreo()) {
      return;
    }

    Intent notificationIntent = new Intent(service.getApplicationContext(), notificationClass);
    int titleId = R.string.main_record_on;
    if (eventType == 100014) {
      notificationIntent = new Intent(service.getApplicationContext(), SettingActivity.class);
      notificationIntent.putExtra("tab_no", 2);
      titleId = R.string.msg_onoff_gps;
    } else if (eventType == 100011) {
      titleId = R.string.msg_audio_recorder_service_running;
    } else if (eventType == 100013) {
      titleId = R.string.msg_convert_to_mkv_running;
    }
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Request code 0 with FLAG_UPDATE_CURRENT means a later call for the same target updates the
    // extras of the existing PendingIntent instead of creating a second one.
    PendingIntent pendingIntent = PendingIntent.getActivity(
      service.getApplicationContext(),
      0, notificationIntent,
      IntentHelper.immutable(PendingIntent.FLAG_UPDATE_CURRENT));
    Notification.Builder builder = createNotificationBuilder(
      service.getApplicationContext(), channelId);
    builder.setContentIntent(pendingIntent);
    builder.setSmallIcon(R.drawable.ic_launcher);
    builder.setContentTitle(AppUtils.getLocalizedString(service.getApplicationContext(), R.string.app_name));
    builder.setTicker(AppUtils.getLocalizedString(service.getApplicationContext(), titleId));
    builder.setContentText(AppUtils.getLocalizedString(service.getApplicationContext(), titleId));
    builder.setWhen(System.currentTimeMillis());
    builder.setOngoing(true);
    builder.setAutoCancel(true);
    builder.setOnlyAlertOnce(true);
    builder.setPriority(Notification.PRIORITY_MAX);
    int sdkVersion = Build.VERSION.SDK_INT;
    Notification notification = null;
    notification = builder.build();
    // The three-argument startForeground with a service type exists only from API 29, so older
    // devices use the two-argument form and ignore foregroundServiceType.
    if (sdkVersion >= 29) {
      service.startForeground(eventType, notification, foregroundServiceType);
    } else {
      service.startForeground(eventType, notification);
    }
  }

  /**
   * From API 26 the start is posted to the main looper and uses startForegroundService, which
   * obliges the started service to call startForeground soon after; older versions start the
   * service directly.
   */
  public static void startServiceCompat(final Context context, final Intent intent) {
    if (Build.VERSION.SDK_INT >= 26) {
      new Handler(Looper.getMainLooper())
        .post(new Runnable() {
          @Override
          public void run() {
            context.startForegroundService(intent);
          }
        });
    } else {
      context.startService(intent);
    }
  }


  public static void stopServiceSafely(Service service) {
    if (service == null) {
      return;
    }
    service.stopSelf();
  }

  /**
   * Builds a BCP 47 language tag by hand from a Locale's language, country and variant. The legacy
   * Nynorsk locale no_NO_NY becomes nn-NO, old codes iw, in and ji become he, id and yi, and a
   * language that is empty or not 2 to 8 letters becomes und. Regions other than two letters or
   * three digits and variants failing the length rules are dropped, so language iw with region IL
   * gives he-IL.
   */
  public static String toBcp47Tag(Locale locale) {
    String language = locale.getLanguage();
    String region = locale.getCountry();
    String variant = locale.getVariant();
    if (language.equals("no") && region.equals("NO") && variant.equals("NY")) {
      language = "nn";
      region = "NO";
      variant = "";
    }
    if (language.isEmpty() || !language.matches("\\p{Alpha}{2,8}")) {
      language = "und";
    } else if (language.equals("iw")) {
      language = "he";
    } else if (language.equals("in")) {
      language = "id";
    } else if (language.equals("ji")) {
      language = "yi";
    }
    if (!region.matches("\\p{Alpha}{2}|\\p{Digit}{3}")) {
      region = "";
    }
    if (!variant.matches("\\p{Alnum}{5,8}|\\p{Digit}\\p{Alnum}{3}")) {
      variant = "";
    }
    StringBuilder bcp47Tag = new StringBuilder(language);
    if (!region.isEmpty()) {
      bcp47Tag.append('-').append(region);
    }
    if (!variant.isEmpty()) {
      bcp47Tag.append('-').append(variant);
    }
    return bcp47Tag.toString();
  }

  /**
   * Probes the microphone by creating an AudioRecord with 16-bit PCM at the smallest buffer the
   * platform reports for these settings. An error from getMinBufferSize, an
   * IllegalArgumentException from the constructor or a record that is not STATE_INITIALIZED all
   * mean unavailable, and the finally block releases any record that was created so the probe
   * keeps no audio resource.
   */
  public static boolean isMicrophoneAvailable(int audioSource, int channelConfig, int sampleRate) {
    AudioRecord audioRecord = null;
    boolean microphoneAvailable = false;                                 // Result of the test
    try {                                                                // Initialize the AudioRecord
      int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
      if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
        return false;
      }
      audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
      int recordingState = audioRecord.getState();                 // The microphone availability is verified from the state of the AudioRecord
      microphoneAvailable = recordingState == AudioRecord.STATE_INITIALIZED;
    } catch (IllegalArgumentException e) {
      microphoneAvailable = false;
    } finally {
      if (audioRecord != null) {
        audioRecord.release();
      }                                                     // The AudioRecord is no more needed: release it
    }
    return microphoneAvailable;
  }

  /**
   * Launches Main only on API 23 and later and only when something is still missing: a permission
   * from CheckPermissionActivity.permissions, the battery-optimization exemption, or all-files
   * access. It returns true when Main was launched and false when nothing was done;
   * isAllFilesAccessGranted returns true unconditionally, so only the first two conditions can
   * trigger the launch.
   */
  public static boolean startMainActivity(Context context, boolean usePendingIntent) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
        !(PermissionUtils.lacksAnyPermission(context, CheckPermissionActivity.permissions)
          || !isBatteryOptimizationIgnored(context)
          || !isAllFilesAccessGranted())) {
      return false;
    }
    Intent intent = new Intent(context, Main.class);
    // With usePendingIntent the launch goes through IntentHelper's PendingIntent send, otherwise
    // through startActivity on the given context.
    if (usePendingIntent) {
      PendingIntent pendingIntent = IntentHelper.getPendingIntent(context, intent, false);
      IntentHelper.sendPendingIntent(pendingIntent);
    } else {
      context.startActivity(intent);
    }
    return true;
  }

  /**
   * The recorder's name for startMainActivity: true when Main was started to ask for what is
   * missing.
   */
  public static boolean requestMissingPermissions(Activity activity, boolean usePendingIntent) {
    return startMainActivity(activity, usePendingIntent);
  }

  /**
   * A service cannot run while startMainActivity finds something missing; Main is started to ask
   * for it, and true tells the service to finish.
   */
  public static boolean isServiceBlocked(Context context, boolean usePendingIntent) {
    return startMainActivity(context, usePendingIntent);
  }

  /**
   * While the keyguard is on, the recorder shows over the lock screen, as Main does.
   */
  public static boolean isShowOnLockScreenEnabled(Context context) {
    return isDeviceLocked(context);
  }

  /**
   * From API 29 StorageLocator lists only the DCIM and Movies folders, without the custom path
   * entry.
   */
  public static boolean isCustomPathDisabled() {
    return Build.VERSION.SDK_INT >= 29;
  }

  /**
   * Returns true without acting when access is granted; otherwise opens the per-package settings
   * screen, falls back to the general all-files screen when nothing resolves the first, and
   * returns false so the caller waits for the result under requestCode.
   */
  public static boolean requestAllFilesAccess(Activity activity, int requestCode) {
    if (!isAllFilesAccessGranted()) {
      Uri uri = Uri.parse("package:com.zalravo.blackbox");
      Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);

      if (intent.resolveActivity(activity.getPackageManager()) != null) {
        activity.startActivityForResult(intent, requestCode);
      } else {
        Intent fallbackIntent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);

        if (fallbackIntent.resolveActivity(activity.getPackageManager()) != null) {
          activity.startActivityForResult(fallbackIntent, requestCode);
        }
      }

      return false;
    }
    return true;
  }

  @SuppressWarnings("deprecation")
  public static Point getRealScreenSize(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point rst = new Point();
    // Below API 13 width and height are read directly and swapped when width is smaller, so width
    // is never below height there, e.g. 480x800 becomes 800x480; newer versions take getSize as
    // is.
    if (Build.VERSION.SDK_INT < 13) {
      int width = display.getWidth();
      int height = display.getHeight();
      if (width < height) {
        log.info("Display reports portrait orientation; assuming this is incorrect");
        int tmp = width;
        width = height;
        height = tmp;
      }
      rst.set(width, height);
    } else {
      display.getSize(rst);
    }
    return rst;
  }

  /**
   * Returns the notification's own contentView when set; from API 24 that field may be empty, so
   * the builder is recovered to create the standard content view, and older versions without one
   * give null.
   */
  public static RemoteViews getNotificationContentView(Context context, Notification notification) {
    if (notification.contentView != null) {
      return notification.contentView;
    }
    if (Build.VERSION.SDK_INT >= 24) {
      return Notification.Builder.recoverBuilder(context, notification)
        .createContentView();
    }
    return null;
  }

  /**
   * Maps the language index stored in AppSettings to an entry of the languages string array and
   * builds a Locale from it; a null context falls back to the device default. An index outside the
   * array raises ArrayIndexOutOfBoundsException.
   */
  public static Locale getAppLocale(Context context) {
    if (context == null) return Locale.getDefault();
    String[] languages = context.getResources().getStringArray(R.array.languages);
    int language = AppSettings.getLanguageIndex(context);
    Locale appLocale = new Locale(languages[language]);
    return appLocale;
  }

  /**
   * Notification channels exist only from API 26, so channelId is used only there.
   */
  public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
    Notification.Builder builder = null;
    if (!isPreOreo()) {
      builder = new Notification.Builder(context, channelId);
    }else{
      builder = new Notification.Builder(context);
    }
    return builder;
  }

  public static NotificationCompat.Builder createCompatNotificationBuilder(Context context, String channelId) {
    NotificationCompat.Builder builder = null;
    if (!isPreOreo()) {
      builder = new NotificationCompat.Builder(context, channelId);
    }else{
      builder = new NotificationCompat.Builder(context);
    }
    return builder;
  }

  /**
   * Finds this process's name by matching its pid in the running-process list, and gives null when
   * no entry matches.
   */
  public static String getCurrentProcessName(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
    for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
      if (processInfo.pid == Process.myPid()) {
        return processInfo.processName;
      }
    }
    return null;
  }

  public static Size getDisplaySize(Context context) {
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
      .getDefaultDisplay().getMetrics(metrics);
    Size size = new Size(metrics.widthPixels, metrics.heightPixels);
    return size;
  }

  /**
   * Loads a string in the app language rather than the device language by building a separate
   * Resources from the same assets with the app locale set on the configuration. A null context
   * gives an empty string, and each call creates a new Resources.
   */
  public static String getLocalizedString(Context context, int stringId) {
    if (context == null) {
      return "";
    }

    Locale currentLocale = AppUtils.getAppLocale(context);

    Configuration currentConfig = context.getResources().getConfiguration();
    currentConfig.locale = currentLocale;

    Resources localizedResources = new Resources(
      context.getAssets(),
      context.getResources().getDisplayMetrics(),
      currentConfig
    );

    String text = localizedResources.getString(stringId);

    return text;
  }

  /**
   * Same lookup as getLocalizedString, for string arrays.
   */
  public static String[] getLocalizedStringArray(Context context, int stringArrayId) {
    Locale currentLocale = AppUtils.getAppLocale(context);

    Configuration currentConfig = context.getResources().getConfiguration();
    currentConfig.locale = currentLocale;

    Resources localizedResources = new Resources(
      context.getAssets(),
      context.getResources().getDisplayMetrics(),
      currentConfig
    );

    String[] stringArray = localizedResources.getStringArray(stringArrayId);

    return stringArray;
  }

  public static Uri getFileUri(Context context, File file) {
    Uri uri = FileProvider.getUriForFile(
      context,
      "com.zalravo.blackbox.provider_paths",
      file);
    return uri;
  }

  public static boolean isPreOreo() {
    return Build.VERSION.SDK_INT < 26;
  }

  public static void closeSystemDialogs(Context context) {
    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
  }

  /**
   * Sticky immersive mode hides the navigation bar; a swipe shows it briefly and it hides again
   * without the app clearing any flag.
   */
  public static void hideSystemUi(Activity activity) {
      activity.getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }

  /**
   * A null activity, or one that is finishing, destroyed or being recreated for a configuration
   * change, gives false.
   */
  public static boolean isActivityAlive(Activity activity) {
    if (activity == null) {
      return false;
    }
      return activity.isFinishing() == false && activity.isDestroyed() == false && activity.isChangingConfigurations() == false;
  }

  /**
   * True when at least one AutoboyWidgetProvider widget is placed; any exception from the widget
   * manager is read as no widget.
   */
  public static boolean hasWidgetInstalled(Context context) {
    try {
      AppWidgetManager manager = AppWidgetManager.getInstance(context);
      ComponentName name = new ComponentName(context, AutoboyWidgetProvider.class);
      if (manager.getAppWidgetIds(name).length > 0) {
        return true;
      }
      return false;
    } catch (Exception e) {
      return false;
    }
  }

  public static boolean isAndroidQOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }

  public static boolean isAllFilesAccessGranted() {
    return true;
  }

  /**
   * A fragment counts as alive only when its host activity passes isActivityAlive and the fragment
   * is neither being removed nor detached; a fragment without an activity fails through the null
   * check in isActivityAlive.
   */
  public static boolean isFragmentAlive(Fragment fragment) {
    if (fragment == null) {
      return false;
    }

    Activity activity = fragment.getActivity();
    return isActivityAlive(activity)
      && !fragment.isRemoving()
      && !fragment.isDetached();
  }

  /**
   * Tests the FLAG_FULLSCREEN bit in the window's current layout attributes.
   */
  public static boolean isFullscreenWindow(Window window) {
    WindowManager.LayoutParams attrs = window.getAttributes();
    return (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
  }

  /**
   * The battery-optimization exemption exists only from API 23, so earlier versions count as
   * exempt.
   */
  public static boolean isBatteryOptimizationIgnored(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      return pm.isIgnoringBatteryOptimizations(context.getPackageName());
    } else {
      return true;
    }
  }

  public static boolean isDeviceLocked(Context context) {
      KeyguardManager keyguardMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
      return keyguardMgr.inKeyguardRestrictedInputMode();
  }

  /**
   * Same three conditions as startMainActivity, but with no API-level check and no launch.
   */
  public static boolean needsPermissionRequest(Context context) {
    boolean needsPermissionRequest = AppUtils.isBatteryOptimizationIgnored(context) == false ||
      PermissionUtils.lacksAnyPermission(context, CheckPermissionActivity.permissions) ||
      AppUtils.isAllFilesAccessGranted() == false;

    return needsPermissionRequest;
  }

  public static boolean isScreenOn2(Context context) {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    return powerManager.isScreenOn();
  }

  /**
   * removeGlobalOnLayoutListener was renamed removeOnGlobalLayoutListener in API 16, so the old
   * name is used only below it.
   */
  @SuppressWarnings("deprecation")
  public static void removeGlobalLayoutListener(
          View view,
          ViewTreeObserver.OnGlobalLayoutListener listener) {
    int sdkInt = Build.VERSION.SDK_INT;
    ViewTreeObserver observer = view.getViewTreeObserver();

    if (sdkInt < Build.VERSION_CODES.JELLY_BEAN) {
      observer.removeGlobalOnLayoutListener(listener);
    } else {
      observer.removeOnGlobalLayoutListener(listener);
    }
  }
}
