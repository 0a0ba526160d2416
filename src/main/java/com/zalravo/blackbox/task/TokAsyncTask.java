package com.zalravo.blackbox.task;

import android.os.AsyncTask;

import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.photo.AsyncExecutors;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Base task: parameters are plain Objects and results are wrapped in Result for
 * subclasses.
 */
public class TokAsyncTask extends AsyncTask<Object, Void, Result<Object>> {
	@Override
	protected Result<Object> doInBackground(Object... params) {
		return null;
	}

	public TokAsyncTask executeObj(Object... params) {
		try {
			// Uses AsyncExecutors's executor when that method is available. If it is absent or
			// the reflective call throws, execute() runs instead.
			if (AsyncExecutors.executeOnExecutorMethod != null) {
				AsyncExecutors.executeOnExecutorMethod.invoke(this, new Object[] { AsyncExecutors.getExecutor(), params});

				return this;
			}
		} catch (InvocationTargetException |IllegalAccessException e) {
			// fall back to the default execute below
		}

		super.execute(params);
		return this;
	}

	public TokAsyncTask execute(Map<String, Object> params) {
		return executeObj(params);
	}

	public TokAsyncTask execute(String url) {
		return executeObj(url);
	}

	public TokAsyncTask execute() {
		return executeObj(null);
	}

	public TokAsyncTask execute(Object params) {
		return executeObj(params);
	}

	/**
	 * cancel(true) may interrupt the running background thread. Later calls do nothing.
	 */
	public void stop() {
		if (!isCancelled()) {
			cancel(true);
		}
	}
}
