package com.zalravo.blackbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, and lets the app's background tasks (AsyncTask's pool, which BaseAsyncTask uses) run,
 * until a condition holds and no task is still at work, as a user would wait for a screen to settle before the
 * next tap. Fails after about ten seconds.
 */
public final class AppIdle {

    private AppIdle() {
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                break;
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
