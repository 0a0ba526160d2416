package com.zalravo.blackbox.task;

import android.os.AsyncTask;

import com.zalravo.blackbox.net.AsyncTaskResult;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * Base task: parameters are plain Objects and results are wrapped in AsyncTaskResult for
 * subclasses.
 */
public class TokAsyncTask extends AsyncTask<Object, Void, AsyncTaskResult<Object>> {
	@Override
	protected AsyncTaskResult<Object> doInBackground(Object... params) {
		return null;
	}

	public TokAsyncTask executeObj(Object... params) {
		try {
			// Uses ExecutorFactory's executor when that method is available. If it is absent or
			// the reflective call throws, execute() runs instead.
			if (ExecutorFactory.executeOnExecutorMethod != null) {
				ExecutorFactory.executeOnExecutorMethod.invoke(this, new Object[] { ExecutorFactory.getExecutor(), params});

				return this;
			}
		} catch (InvocationTargetException |IllegalAccessException e) {
			// fall back to the default execute below
		}

		super.execute(params);
		return this;
	}

	public TokAsyncTask execute(Map<String, Object> params) {
		return (TokAsyncTask) executeObj(params);
	}

	public TokAsyncTask execute(String url) {
		return (TokAsyncTask) executeObj(url);
	}

	public TokAsyncTask execute() {
		return (TokAsyncTask) executeObj(null);
	}

	public TokAsyncTask execute(Object params) {
		return (TokAsyncTask) executeObj(params);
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
