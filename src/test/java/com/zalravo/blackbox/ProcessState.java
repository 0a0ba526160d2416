package com.zalravo.blackbox;

import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.zalravo.blackbox.lifecycle.ActivityTracker;
import com.zalravo.blackbox.util.DatabaseManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric gives each test a new application but keeps the JVM's statics and threads. This lets the background
 * tasks of the previous test end (one of them could otherwise open blackbox.db again for the old app), then clears
 * what the app keeps per process, so that a test starts as a new process would: the write handle of blackbox.db,
 * FileProvider's cached storage roots and the activity tracker's count of live activities.
 */
public final class ProcessState {

    private ProcessState() {
    }

    public static void reset() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
        set(DatabaseManager.class, null, "instance", null);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        set(ActivityTracker.class, ActivityTracker.getInstance(), "activityCount", 0);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
