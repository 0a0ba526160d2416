/*
 * As activity lifecycle callbacks, it tracks how many activities have been created and not yet
 * destroyed, and which activity was last created or resumed and has not stopped since. Callers
 * read both values through the shared instance returned by getInstance.
 */
package com.zalravo.blackbox.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityTracker instance;
    private int activityCount = 0;
    private Activity currentActivity;

    public ActivityTracker() {
        new HashMap<>();
    }

    /**
     * Lazily creates the shared instance on the first call; later calls return that same object.
     */
    public static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        currentActivity = activity;
        // Counts creations minus destructions: two creations and one destruction leave a count of
        // 1.
        activityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Cleared only when the activity in front stops; one that resumed since stays current.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
    }
}
