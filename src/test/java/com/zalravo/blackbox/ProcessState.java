package com.zalravo.blackbox;

import androidx.core.content.FileProvider;

import com.zalravo.blackbox.lifecycle.ActivityTracker;
import com.zalravo.blackbox.util.DatabaseManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric gives each test a new application but keeps the JVM's statics. This clears what the app keeps per
 * process, so that a test starts as a new process would: the write handle of blackbox.db, FileProvider's cached
 * storage roots and the activity tracker's count of live activities.
 */
public final class ProcessState {

    private ProcessState() {
    }

    public static void reset() throws Exception {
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
