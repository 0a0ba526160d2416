/*
 * Checks the storage level and, when it is 2, tries to bring it down before reporting. It frees
 * space for recording and then removes garbage, each step only while hasEnoughStorage is false,
 * and then re-reads the level. The final level is the task's result. After execution onFinished
 * always fires first, followed by onMemoryLow if the level is still 2 or onComplete otherwise.
 * Unlike the other tasks it calls WakeLockManager.acquire and release directly.
 */
package com.zalravo.blackbox.photo;

import android.content.Context;

import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.recode.service.WakeLockManager;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.MovieFileCleaner;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;

public class StorageModeTask extends BaseAsyncTask {
	private final Logger logger = new Logger(StorageModeTask.class);
	private Context context;
    private StorageListener listener;

	public StorageModeTask(Context context, StorageListener listener) {
		this.context = context;
        this.listener = listener;
	}

	@Override
	protected Result<Object> doInBackground(Object... objects) {
		try {
			WakeLockManager.acquire(context, StorageModeTask.class.getName());
            int level = RecordingUtils.getStorageLevel(context);
			if (level == 2) {
				MovieFileCleaner cleaner = new MovieFileCleaner(context);
                if (!RecordingUtils.hasEnoughStorage(context)) {
                    cleaner.freeSpaceForRecording();
                }
                // Storage is checked again after the first step so garbage is removed only if
                // freeing space was not enough.
                if (!RecordingUtils.hasEnoughStorage(context)) {
                    cleaner.removeGarbageForRecording();
                }
                level = RecordingUtils.getStorageLevel(context);
			}
            return new Result<Object>(level);
		} catch (Exception e) {
            e.printStackTrace();
			// An exception yields level 0, which takes the onComplete path below, so a failed
			// check is reported as completion.
			return new Result<Object>(0);
		} finally {
            WakeLockManager.release(context, StorageModeTask.class.getName());
		}
	}

	@Override
	protected void onPostExecute(Result<Object> level) {
		super.onPostExecute(level);
        listener.onFinished();
		if (!level.hasError()) {
            // The boxed level is converted with 0 as the fallback; any value other than 2, and any
            // error Result, leads to onComplete.
            final int memoryAvailable = ValueUtils.toInt(level.getValue(), 0);
            logger.error("memoryAvailable-->" + memoryAvailable);
			if (memoryAvailable == 2) {
                listener.onMemoryLow();
				return;
			}
		}
        listener.onComplete();
	}

    @Override
	protected void onCancelled() {
		super.onCancelled();
        // A cancelled run only gets onFinished, without onMemoryLow or onComplete.
        listener.onFinished();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
        listener.onStarted();
	}

    public interface StorageListener {
        public void onStarted();

        public void onMemoryLow();

        public void onComplete();

        public void onFinished();
    }
}
