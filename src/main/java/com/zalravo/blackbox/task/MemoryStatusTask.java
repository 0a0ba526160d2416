/*
 * Frees storage before recording and reports total and free space in gigabytes to
 * MemoryStatusCallback. The background step holds a wake lock and enforces the file-count limit.
 * When recording status is 2, it clears garbage files (only if isPrepareRecordingFileSize is set)
 * and then deletes one oldest file if the status is still 2. It then measures the storage root; if
 * either size reads -1, the MemoryVo is flagged as an error but is still passed to onSuccess.
 */
package com.zalravo.blackbox.task;

import android.content.Context;

import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.Constants;
import com.zalravo.blackbox.common.FileManager;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.recode.service.AutoBoyWakeLockManager;
import com.zalravo.blackbox.util.MemoryStatus;
import com.zalravo.blackbox.vo.MemoryVo;

public class MemoryStatusTask extends TokAsyncTask {
    private MemoryStatusCallback memoryStatusCallback;
    private Context context;
    private boolean isPrepareRecordingFileSize;

    public MemoryStatusTask(Context context, MemoryStatusCallback memoryStatusCallback, boolean isPrepareRecordingFileSize) {
        this.context = context;
        this.memoryStatusCallback = memoryStatusCallback;
        this.isPrepareRecordingFileSize = isPrepareRecordingFileSize;
    }

    @Override
    protected AsyncTaskResult<Object> doInBackground(Object... params) {
        try {
            AutoBoyWakeLockManager.start(context, MemoryStatusTask.class.getName());
            FileManager mFileManager = new FileManager(context);
            mFileManager.checkMaxFileAmount();
            // 2: not enough free space to record
            if(isPrepareRecordingFileSize && Common.isAvailableRecording(context) == 2) {
                mFileManager.removeGarbageFileForRecording();
            }
            // Rechecked here because the garbage pass above may already have freed enough space.
            if(Common.isAvailableRecording(context) == 2) {
                mFileManager.removeOldestFileOne();
            }
            MemoryVo memoryVo = new MemoryVo();
            long tMemory = MemoryStatus.getTotalExternalMemorySize(Constants.getRootPath());
            long aMemory = MemoryStatus.getAvailableExternalMemorySize(Constants.getRootPath());
            if (tMemory == -1 || aMemory == -1) {
                memoryVo.setExistError(true);
            } else {
                // Three divisions by 1024 turn bytes into GiB: 68719476736 bytes gives 64.0.
                Double a = (Double.valueOf(tMemory) / 1024 / 1024 / 1024) * 100 / 100;
                Double b = (Double.valueOf(aMemory) / 1024 / 1024 / 1024) * 100 / 100;
                memoryVo.setTotalMemory(a);
                memoryVo.setAvailableMemory(b);
            }
            return new AsyncTaskResult<>(memoryVo);
        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        } finally {
            AutoBoyWakeLockManager.stop(context, MemoryStatusTask.class.getName());
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Object> result) {
        super.onPostExecute(result);
        if(result == null || result.existError() || result.getResult() == null) {
            // The callback is called without a null check, so a callback must always be supplied.
            memoryStatusCallback.onFail();
        } else {
            MemoryVo memoryVo = (MemoryVo) result.getResult();
            memoryStatusCallback.onSuccess(memoryVo);
        }
    }

    public interface MemoryStatusCallback {
        void onSuccess(MemoryVo memoryVo);
        void onFail();
    }
}
