/*
 * Builds and fires the intents the recorder app needs: viewers for a media Uri, PendingIntents
 * that drive RecorderService or open app screens, Play store pages, the home screen and the
 * AutoStartDialog. Every PendingIntent created here passes its flags through immutable, and most
 * use request code 0, so they are told apart only by intent content such as action and component.
 * Several entry points first check state kept in GlobalApplication (named activities, activities
 * still in a task, whether recording is alive) or ActivityManager's running-service list, and skip
 * the launch when the check fails.
 */
package com.zalravo.blackbox.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.zalravo.blackbox.AutoStartDialog;
import com.zalravo.blackbox.GlobalApplication;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.Recorder;
import com.zalravo.blackbox.recode.service.CarDockEventDetectService;
import com.zalravo.blackbox.recode.service.RecorderService;
import com.zalravo.blackbox.util2.GooglePlayHelper;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class IntentHelper {
    private static final Logger logger = new Logger(IntentHelper.class);

    static {
        new SimpleDateFormat("yyyyMMdd");
        new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        Pattern.compile("[a-zA-Z0-9@.!#$%&'*+\\-/=?^_`{|}~]+");
        Pattern.compile("geo:([\\-0-9.]+),([\\-0-9.]+)(?:,([\\-0-9.]+))?(?:\\?(.*))?", 2);
        Pattern.compile("[a-zA-Z0-9]{2,}:");
        Pattern.compile("([a-zA-Z0-9\\-]+\\.)+[a-zA-Z0-9\\-]{2,}(:\\d{1,5})?(/|\\?|$)");
    }

    public IntentHelper() {
    }

    /**
     * Sends the camera REVIEW action through an activity PendingIntent. If that PendingIntent was
     * canceled or no activity takes the action, it falls back to a plain VIEW through
     * openInViewer. Any other failure returns false without trying the fallback.
     */
    public static boolean openInCameraReview(Context context, Uri uri) {
        try {
            PendingIntent.getActivity(context, 0, new Intent("com.android.camera.action.REVIEW", uri), immutable(134217728)).send();
            return true;
        } catch (PendingIntent.CanceledException e) {
            return openInViewer(context, uri);
        } catch (ActivityNotFoundException e) {
            return openInViewer(context, uri);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same path as the REVIEW attempt above but with the generic VIEW action; any exception gives
     * false.
     */
    public static boolean openInViewer(Context context, Uri uri) {
        try {
            PendingIntent.getActivity(context, 0, new Intent("android.intent.action.VIEW", uri), immutable(134217728)).send();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Passes false for checkIsForeground, so a background-only instance also counts as running.
     * When no instance runs, nothing is sent, so this cancel request never starts the service
     * itself.
     */
    public static void cancelRecorderOnPowerDisconnect(Context context) {
        if (isServiceRunning(context, RecorderService.class.getCanonicalName(), false)) {
            Intent it = new Intent(context, RecorderService.class);
            it.setAction("RECORDER_CANCEL_FROM_DISCONNECT_POWER");
            AppUtils.startServiceCompat(context, it);
        }

    }

    /**
     * Its action keeps it apart from the other RecorderService PendingIntents, so sharing request
     * code 0 through getPendingIntent does not merge them.
     */
    public static PendingIntent createStopRecordingIntent(Context context) {
        Intent stopIntent = new Intent(context, RecorderService.class).setAction("ACTION_STOP_RECORDING");
        return getPendingIntent(context, stopIntent, true);
    }

    public static Intent createPackageIntent(Context context) {
        return GooglePlayHelper.createMarketIntent(context, context.getPackageName(), true);
    }

    /**
     * Request code 0 means calls with the same target and action share one PendingIntent. Activity
     * ones pass FLAG_UPDATE_CURRENT (134217728) so the newest extras replace older ones. Service
     * ones pass no other flag than FLAG_IMMUTABLE, which both get.
     */
    public static PendingIntent getPendingIntent(Context context, Intent intent, boolean startService) {
        return startService?PendingIntent.getService(context, 0, intent, immutable(0)):PendingIntent.getActivity(context, 0, intent, immutable(134217728));
    }

    /**
     * Adds FLAG_IMMUTABLE (API 23 and later), which targetSdk 31 and later require of every
     * PendingIntent.
     */
    static int immutable(int flags) {
        return Build.VERSION.SDK_INT >= 23 ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    public static Intent createAutoBoyIntent(Context context) {
        return GooglePlayHelper.createMarketIntent(context, "com.zalravo.autoboy", true);
    }

    /**
     * Implicit action intents: the video list and settings PendingIntents share request code 0 but
     * differ in action, and FLAG_UPDATE_CURRENT lets a later call refresh extras such as tab_no.
     */
    public static PendingIntent createVideoListIntent(Context context) {
        Intent videoListIntent = new Intent("com.zalravo.blackbox.history.VideoListActivity");
        videoListIntent.setFlags(268435456);
        return getPendingIntent(context, videoListIntent, false);
    }

    public static PendingIntent createSettingsIntent(Context context) {
        Intent settingsIntent = new Intent("com.zalravo.blackbox.preference.SettingActivity");
        settingsIntent.setFlags(268435456);
        settingsIntent.putExtra("tab_no", 1);
        return getPendingIntent(context, settingsIntent, false);
    }

    public static PendingIntent createSaveRestartIntent(Context context, boolean saveRecording) {
        // Both variants always carry isPaidBackgroundRecording and isRestart as true; only
        // isSaveRecording differs. The flags lack FLAG_UPDATE_CURRENT, so an existing
        // PendingIntent keeps its first extras, which within one request code are always the same
        // here.
        Intent saveRestartIntent = new Intent(context, RecorderService.class);
        saveRestartIntent.setAction("ACTION_SAVE_RESTART_RECORDING");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSaveRecording", saveRecording);
        bundle.putBoolean("isPaidBackgroundRecording", true);
        bundle.putBoolean("isRestart", true);
        saveRestartIntent.putExtras(bundle);
        // Each variant has its own request code, so neither is handed out with the other's extras.
        return PendingIntent.getService(context, saveRecording ? 1 : 0, saveRestartIntent, immutable(0));
    }

    public static void rateApp(Activity activity) {
        GooglePlayHelper.openMarketPage(activity, activity.getPackageName());
    }

    public static void rateAutoBoy(Context context) {
        GooglePlayHelper.openMarketPage(context, "com.zalravo.autoboy");
    }

    /**
     * True while GlobalApplication names the activity, or while updateActivityState last found it
     * in one of the app's tasks. Without a GlobalApplication the answer is false.
     */
    public static boolean isFlagEnabled(Context context, String activityClassName) {
        GlobalApplication globalApp = RecordingUtils.getGlobalApplication(context);
        return globalApp != null?globalApp.isActivityNamed(activityClassName) || globalApp.isActivityInTask(activityClassName):false;
    }

    /**
     * Records whether a task of this app still holds the activity (as its base or top), which
     * isFlagEnabled reads once no activity is in front. The recorder service calls this whenever
     * an activity stops.
     */
    public static void updateActivityState(Context context, String activityClassName) {
        GlobalApplication globalApp = RecordingUtils.getGlobalApplication(context);
        if(globalApp == null) {
            return;
        }
        boolean inTask = false;
        ActivityManager manager = (ActivityManager)context.getSystemService("activity");
        // Stops at the first task whose base or top class matches; with no tasks at all the stored
        // flag becomes false.
        for(ActivityManager.AppTask task : manager.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            // RecentTaskInfo.baseActivity and topActivity are readable from API 23; earlier
            // releases fall back to the base intent's component and skip the top check.
            ComponentName base = Build.VERSION.SDK_INT >= 23 ? info.baseActivity : info.baseIntent.getComponent();
            ComponentName top = Build.VERSION.SDK_INT >= 23 ? info.topActivity : null;
            if((base != null && activityClassName.equals(base.getClassName())) || (top != null && activityClassName.equals(top.getClassName()))) {
                inTask = true;
                break;
            }
        }
        globalApp.setActivityInTask(activityClassName, inTask);
    }

    /**
     * Narrower than isFlagEnabled: only the named-activity flag counts, not task membership.
     */
    public static boolean isFlagSet(Context context, String activityClassName) {
        GlobalApplication globalApp = RecordingUtils.getGlobalApplication(context);
        return globalApp != null?globalApp.isActivityNamed(activityClassName):false;
    }

    /**
     * Matches on ComponentName's class name, which is the binary name, so a canonical name passed
     * by callers matches only for top-level classes. From Android 8.0, getRunningServices lists
     * only the caller's own services.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName, boolean checkIsForeground) {
        ActivityManager manager = (ActivityManager)context.getSystemService("activity");
        // Integer.MAX_VALUE asks for the whole list without a cap.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(2147483647);
        if(services != null) {
            Iterator<ActivityManager.RunningServiceInfo> iterator = services.iterator();

            while(iterator.hasNext()) {
                ActivityManager.RunningServiceInfo service = iterator.next();
                if(service.service != null && service.service.getClassName() != null && serviceClassName.equals(service.service.getClassName())) {
                    logger.debug(String.format("%s running ... isForeground--> %b", new Object[]{serviceClassName, Boolean.valueOf(service.foreground)}));
                    // The first match decides: with checkIsForeground the result is its foreground
                    // flag, otherwise any running instance gives true. A null list or no match
                    // falls through to false.
                    return checkIsForeground?service.foreground:true;
                }
            }
        }

        return false;
    }

    /**
     * On Android 8.0 and later only a foreground instance counts as running. When one is found,
     * the StandOutWindow close-all intent for RecorderService is sent through startServiceCompat.
     */
    public static void restartRecorderIfRunning(Context context) {
        boolean isPreOreo = AppUtils.isPreOreo();
        if(isServiceRunning(context, RecorderService.class.getCanonicalName(), !isPreOreo)) {
            Intent recorderIntent = wei.mark.standout.StandOutWindow.getCloseAllIntent(context, RecorderService.class);
            AppUtils.startServiceCompat(context, recorderIntent);
        }

    }

    /**
     * Null intents are ignored. When no activity handles the intent, the fixed message goes to
     * RecordingUtils.showToast instead of an exception.
     */
    public static void startActivitySafely(Context context, Intent retIntent) {
        if(retIntent != null) {
            retIntent.addFlags(524288);

            try {
                context.startActivity(retIntent);
            } catch (ActivityNotFoundException e) {
                RecordingUtils.showToast(context, String.valueOf("The device is not able to execute this function."));
            }

        }
    }

    /**
     * Wraps a plain-text SEND in a chooser titled with title. The chooser is started without
     * catching ActivityNotFoundException, unlike startActivitySafely.
     */
    public static void shareText(final Context context, String text, String title) {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.putExtra("android.intent.extra.TEXT", text);
        sendIntent.putExtra("compose_mode", true);
        sendIntent.setType("text/plain");
        sendIntent.setFlags(268435456);
        Intent chooserIntent = Intent.createChooser(sendIntent, title);
        chooserIntent.addFlags(268435456);
        context.startActivity(chooserIntent);
    }

    /**
     * Tries the vnd.youtube scheme, with the id also in the VIDEO_ID extra. If no activity handles
     * it, a two-button dialog is shown; the one listener passed opens the YouTube app's Play
     * listing through openUrl, and the other button gets null.
     */
    public static void openYoutubeVideo(final Context context, String videoId) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube:" + videoId));
        intent.putExtra("VIDEO_ID", videoId);
        intent.addFlags(524288);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            RecordingUtils.showDialogWithTwoButtons(context, AppUtils.getLocalizedString(context, 2131755051), AppUtils.getLocalizedString(context, 2131755222), AppUtils.getLocalizedString(context, 2131755175), AppUtils.getLocalizedString(context, 2131755064), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    IntentHelper.openUrl(context, "http://market.android.com/details?id=com.google.android.youtube");
                }
            }, null);
        }

    }

    /**
     * Goes through startActivitySafely, so a URL that no activity handles gives a toast instead of
     * an exception.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        startActivitySafely(context, intent);
    }

    /**
     * A canceled PendingIntent is only logged; the caller gets no signal.
     */
    public static void sendPendingIntent(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            logger.debug("ErrorMsg : " + e.getMessage());
        }

    }

    /**
     * The home screen: leaving for it puts a running recorder into its minimal window (power
     * saving mode).
     */
    public static Intent createPowerSavingIntent(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(268435456);
        return intent;
    }

    /**
     * Returns false and passes the message to showToast when no home activity exists.
     */
    public static boolean goToHome(Context context) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(268435456);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            RecordingUtils.showToast(context, String.valueOf("The device is not able to execute this function."));
            return false;
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is absent or has no launcher entry,
     * and that returns false. A failed launch is logged and also returns false.
     */
    public static boolean launchApplication(Context context, String packageName) {
        try {
            PackageManager manager = context.getPackageManager();
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if(intent != null) {
                intent.setFlags(268435456);
                context.startActivity(intent);
                return true;
            }

            return false;
        } catch (ActivityNotFoundException e) {
            logger.error("startApplication-->" + e.getMessage());
            return false;
        }
    }

    /**
     * Opens AutoStartDialog with forceStartRecording only when neither AutoStartDialog nor
     * Recorder is flagged, storage is mounted and no recording is alive. With storage unmounted it
     * sets GlobalApplication's pending storage check flag instead and opens nothing.
     */
    public static void startAutoStartDialog(Context context) {
        if(!isFlagSet(context, AutoStartDialog.class.getCanonicalName())) {
            if(!isFlagSet(context, Recorder.class.getCanonicalName())) {
                GlobalApplication globalApp = RecordingUtils.getGlobalApplication(context);
                if(!RecordingUtils.isExternalStorageMounted()) {
                    if(globalApp != null) {
                        globalApp.setPendingStorageCheck(true);
                    }

                } else {
                    boolean isRecording = globalApp != null?globalApp.isRecordingAlive():false;
                    if(!isRecording) {
                        try {
                            Intent intent = new Intent(context, AutoStartDialog.class);
                            intent.addFlags(67108864);
                            intent.addFlags(268435456);
                            intent.putExtra("forceStartRecording", true);
                            // FLAG_UPDATE_CURRENT makes this call's extras replace those of an
                            // earlier PendingIntent built from an equal intent.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, immutable(134217728));

                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                logger.debug("ErrorMsg : " + e.getMessage());
                            }
                        } catch (Exception e) {
                            // The outer catch covers failures while building the intent or
                            // PendingIntent; both catches only log.
                            logger.debug("ErrorMsg : " + e.getMessage());
                        }

                    }
                }
            }
        }
    }

    /**
     * Same gating as startAutoStartDialog, but the intent carries
     * StorageConfig.recorderServiceAction and the isPaidBackgroundRecording extra instead of
     * forceStartRecording.
     */
    public static void startAutoStartDialogInBackground(Context context) {
        if(!isFlagSet(context, AutoStartDialog.class.getCanonicalName())) {
            if(!isFlagSet(context, Recorder.class.getCanonicalName())) {
                GlobalApplication globalApp = RecordingUtils.getGlobalApplication(context);
                if(!RecordingUtils.isExternalStorageMounted()) {
                    if(globalApp != null) {
                        globalApp.setPendingStorageCheck(true);
                    }

                } else {
                    boolean isRecording = globalApp != null?globalApp.isRecordingAlive():false;
                    if(!isRecording) {
                        try {
                            Intent intent = new Intent(context, AutoStartDialog.class);
                            intent.setAction(StorageConfig.recorderServiceAction);
                            intent.addFlags(67108864);
                            intent.addFlags(268435456);
                            intent.putExtra("isPaidBackgroundRecording", true);
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, immutable(134217728));

                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                logger.debug("ErrorMsg : " + e.getMessage());
                            }
                        } catch (Exception e) {
                            logger.debug("ErrorMsg : " + e.getMessage());
                        }

                    }
                }
            }
        }
    }

    /**
     * Runs only on Android 8.0 and later, and only when the rotation index is above 0 or the
     * wide-angle setting is on. In that branch isPreOreo is false, so only a foreground
     * CarDockEventDetectService counts as alive; otherwise startServiceCompat starts it.
     */
    public static void startCarDockService(Context context) {
        if(!AppUtils.isPreOreo()) {
            int rotationIndex = AppSettings.getRotationIndex(context);
            boolean isOn = AppSettings.isWideAngleEnabled(context);
            if(rotationIndex > 0 || isOn) {
                boolean isPreOreo = AppUtils.isPreOreo();
                boolean alive = isServiceRunning(context, CarDockEventDetectService.class.getCanonicalName(), !isPreOreo);
                if(!alive) {
                    Intent carDockIntent = new Intent(context, CarDockEventDetectService.class);
                    AppUtils.startServiceCompat(context, carDockIntent);
                }

            }
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT: an equal pending intent takes the new extras. Only
     * CanceledException is caught; any other exception reaches the caller.
     */
    public static boolean sendIntentAsPending(Context context, Intent intent) {
        try {
            PendingIntent.getActivity(context, 0, intent, immutable(134217728)).send();
            return true;
        } catch (PendingIntent.CanceledException e) {
            logger.debug("ErrorMsg : " + e.getMessage());
            return false;
        }
    }

    /**
     * Acts only while AutoStartDialog is flagged. The FINISH_AUTO_START_DIALOG action keeps this
     * PendingIntent apart from startAutoStartDialog's, which has no action.
     */
    public static void finishAutoStartDialog(Context context) {
        if(!isFlagSet(context, AutoStartDialog.class.getCanonicalName())) {
            return;
        }

        try {
            Intent intent = new Intent(context, AutoStartDialog.class);
            intent.setAction("FINISH_AUTO_START_DIALOG");
            intent.addFlags(67108864);
            intent.addFlags(268435456);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, immutable(134217728));

            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                logger.debug("ErrorMsg : " + e.getMessage());
            }
        } catch (Exception e) {
            logger.debug("ErrorMsg : " + e.getMessage());
        }

    }
}
