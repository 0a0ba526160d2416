/*
 * Polls Common for the current activity info about once a second on its own single scheduler
 * thread. When the package in Constants.kimGisaPackageName appears, or before Lollipop the name in
 * Constants.kimGisaIntroName, and the camera is running, it calls the listener's stopAndGo.
 * startActivityTransitionTimer and stopActivityTransitionTimer start and cancel the polling, and
 * isRunningKimgisa exposes the flag the checks set. Listener calls therefore arrive off the main
 * thread.
 */
package com.zalravo.blackbox.recode.service;

import android.content.Context;
import android.os.Build;

import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.Constants;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SAGManager {

  private ScheduledFuture<?> taskScheduleHandle;
  private final int THREAD_PERIOD_INTERVAL = 1;
  private final int THREAD_DELAY_INTERVAL = 1;
  private ScheduledExecutorService recordingTimeScheduler =
    Executors.newScheduledThreadPool(1);
  private Context context;
  private List<String> pkgList = null;
  private boolean isRunningKimgisa;

  private SAGManagerListener sagManagerListener;
  public interface SAGManagerListener {
    void stopAndGo();
    boolean isCameraRun();
  }

  public SAGManager(Context context, SAGManagerListener l) {
    this.context = context;
    sagManagerListener = l;
  }

  public void startActivityTransitionTimer() {
    if (null != taskScheduleHandle) {
      return;
    }
    stopActivityTransitionTimer();
    // Begins after one second, then waits one second between the end of one check and the start of
    // the next. A repeated start returns early above, so checks never stack.
    taskScheduleHandle = recordingTimeScheduler.scheduleWithFixedDelay(activityTransactionRunner,
        THREAD_DELAY_INTERVAL,
        THREAD_PERIOD_INTERVAL,
        TimeUnit.SECONDS);
  }

  public Runnable activityTransactionRunner = new Runnable() {
    @Override public void run() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        checkSTGForL();
      } else {
        checkSTG();
      }
    }
  };

  private void checkSTGForL() {
    List<String> currentPkgInfo = Common.getCurrentActivityInfoForL(context);
    if (null != currentPkgInfo) {
      if (null != pkgList) {
        // Fires only on the poll where the package first appears: it must be in the current list,
        // absent from the previous one, and a previous list must exist, so the very first poll
        // never fires. Example: previous [a], current [a, K] fires, and a following poll of [a, K]
        // does not.
        if (currentPkgInfo.contains(Constants.kimGisaPackageName)) {
          if (!pkgList.contains(Constants.kimGisaPackageName)) {
            if (sagManagerListener.isCameraRun()) {
              isRunningKimgisa = true;
              sagManagerListener.stopAndGo();
            }
          }
        }
      }
    } else {
      // The flag is cleared only when no info comes back; a list without the package leaves it
      // set.
      isRunningKimgisa = false;
    }
    pkgList = currentPkgInfo;
  }

  private void checkSTG() {
    String currentPkgInfo = Common.getCurrentActivityInfo(context);
    if (null != currentPkgInfo) {
      // There is no previous value here, so this fires on every poll while the name matches and
      // the camera runs.
      if (Constants.kimGisaIntroName.equals(currentPkgInfo)) {
        if (sagManagerListener.isCameraRun()) {
          isRunningKimgisa = true;
          sagManagerListener.stopAndGo();
        }
      } else {
        isRunningKimgisa = false;
      }
    } else {
      isRunningKimgisa = false;
    }
  }

  public void stopActivityTransitionTimer() {
    if (null != taskScheduleHandle) {
      // Cancels with interruption; nulling the handle lets a later start schedule again.
      taskScheduleHandle.cancel(true);
    }
    taskScheduleHandle = null;
  }

  public boolean isRunningKimgisa() {
    return isRunningKimgisa;
  }
}
