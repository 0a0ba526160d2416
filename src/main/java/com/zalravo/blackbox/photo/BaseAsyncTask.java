/*
 * Provides an AsyncTask base whose start helpers all pass their arguments to startTaskWithArgs.
 * That method prefers a reflectively obtained executeOnExecutor method and the executor from
 * AsyncExecutors, and uses the default execute() otherwise. Subclasses must override
 * doInBackground.
 */
package com.zalravo.blackbox.photo;

import android.os.AsyncTask;

import com.zalravo.blackbox.net.Result;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class BaseAsyncTask extends AsyncTask<Object, Void, Result<Object>> {

    /**
     * An AsyncTask instance can be started only once, so each instance should go through only one
     * of these helpers, one time.
     */
    public BaseAsyncTask startTask() {
        // The cast makes the whole varargs array null rather than passing a one-element array
        // holding null.
        return startTaskWithArgs((Object[]) null);
    }

    public BaseAsyncTask startTaskWith(Object value) {
        return startTaskWithArgs(value);
    }

    public BaseAsyncTask startTaskWithString(String value) {
        return startTaskWithArgs(value);
    }

    public BaseAsyncTask startTaskWithMap(Map<String, Object> info) {
        return startTaskWithArgs(info);
    }

    // Runs on the executor from AsyncExecutors when available, otherwise falls back to execute()
    public BaseAsyncTask startTaskWithArgs(Object... args) {
        try {
            if (AsyncExecutors.executeOnExecutorMethod != null) {
                AsyncExecutors.executeOnExecutorMethod.invoke(this, AsyncExecutors.getExecutor(), args);
                return this;
            }
        } catch (InvocationTargetException | IllegalAccessException e) {
        }

        // Also reached when the reflective invoke throws InvocationTargetException or
        // IllegalAccessException, because the catch above is empty.
        super.execute(args);
        return this;
    }

    public void cancelTask() {
        if (!isCancelled())
            cancel(true);
    }

    @Override
    protected Result<Object> doInBackground(Object[] args) {
        // The base body throws, so running a subclass that does not override this fails on the
        // worker thread.
        throw new AbstractMethodError();
    }
}
