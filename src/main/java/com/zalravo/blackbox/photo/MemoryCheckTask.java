/*
 * Optionally prunes recorded movie files, then measures total and available space under the
 * storage base directory and reports both in gigabytes through a MemoryVo. When skipStorageCheck
 * is false, the cleaner first enforces the maximum file count. If clearOldFiles is set it removes
 * garbage while the storage level is 2. It then re-reads the level and deletes the oldest file if
 * the level is still 2. A wake lock guards the work. The listener receives onResult together with
 * the skip flag, or onFailure.
 */
package com.zalravo.blackbox.photo;

import android.content.Context;

import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.recode.service.WakeLockManager;
import com.zalravo.blackbox.util.MovieFileCleaner;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.StorageConfig;
import com.zalravo.blackbox.util2.StorageUtils;
import com.zalravo.blackbox.vo.MemoryVo;

public class MemoryCheckTask extends BaseAsyncTask {
    private Context context;
    private MemoryListener listener;
    private boolean skipStorageCheck;
    private boolean clearOldFiles;

    public MemoryCheckTask(Context context, MemoryListener listener, boolean clearOldFiles, boolean skipStorageCheck) {
        this.context = context;
        this.listener = listener;
        this.clearOldFiles = clearOldFiles;
        this.skipStorageCheck = skipStorageCheck;
    }

    @Override
    protected Result<Object> doInBackground(Object... objects) {
        try {
            WakeLockManager.acquireIfEnabled(this.context, MemoryCheckTask.class.getName());
            if (!skipStorageCheck) {
                MovieFileCleaner cleaner = new MovieFileCleaner(this.context);
                cleaner.enforceMaxFileAmount();
                if (this.clearOldFiles) {
                    int level = RecordingUtils.getStorageLevel(context);
                    if (level == 2) {
                        cleaner.removeGarbageForRecording();
                    }
                }
                // The level is read again after any garbage removal, so the oldest file is deleted
                // only if that removal did not lift the level out of 2; when clearOldFiles is
                // false this is the only check.
                int level = RecordingUtils.getStorageLevel(context);
                if (level == 2) {
                    cleaner.removeOldestFile();
                }
            }
            final MemoryVo memoryVo = new MemoryVo();
            long total = StorageUtils.getTotalSpace(StorageConfig.getBaseDir());
            long available = StorageUtils.getAvailableSpace(StorageConfig.getBaseDir());
            // A -1 from either query marks the VO as an error, yet the Result itself succeeds, so
            // the listener still gets onResult rather than onFailure.
            if (total == -1 || available == -1) {
                memoryVo.setExistError(true);
            } else {
                // Bytes become gigabytes by dividing by 1024 three times, e.g. 64424509440 bytes
                // gives 60.0.
                double totalMemory = Double.valueOf(total) / 1024 / 1024 / 1024;
                double availableMemory = Double.valueOf(available) / 1024 / 1024 / 1024;
                memoryVo.setTotalMemory(totalMemory * 100 / 100.0);
                memoryVo.setAvailableMemory(availableMemory * 100 / 100.0);
            }
            return new Result<Object>(memoryVo);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result<Object>(e);
        } finally {
            WakeLockManager.releaseIfEnabled(this.context, MemoryCheckTask.class.getName());
        }
    }

    @Override
    protected void onPostExecute(Result<Object> objectResult) {
        super.onPostExecute(objectResult);
        // A null Result, an error Result or a null value all lead to onFailure; listener is called
        // without a null check, so it must be set.
        if (objectResult != null && !objectResult.hasError() && objectResult.getValue() != null) {
            MemoryVo memoryVo = (MemoryVo) objectResult.getValue();
            listener.onResult(memoryVo, skipStorageCheck);
        } else {
            listener.onFailure();
        }
    }

    public interface MemoryListener {
        public void onResult(MemoryVo memoryVo, boolean skipped);

        public void onFailure();
    }
}
