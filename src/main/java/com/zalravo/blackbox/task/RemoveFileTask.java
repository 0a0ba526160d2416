/*
 * Frees storage so recording can restart, and reports the outcome through RemoveFileCallback.
 * onPreExecute calls onRemoveFileStarted, and onPostExecute and onCancelled each call
 * onRemoveFileComplete, so start and complete stay paired. Files are removed only when recording
 * status is 2, with each removal pass skipped once restart is already possible; the status is then
 * read again. Only a final status of 2 is reported as onFail.
 */
package com.zalravo.blackbox.task;

import android.content.Context;

import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.FileManager;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.recode.service.AutoBoyWakeLockManager;

public class RemoveFileTask extends TokAsyncTask {
    private final YWMLog logger = new YWMLog(RemoveFileTask.class);
    private RemoveFileCallback removeFileCallback;
    private Context context;

    public RemoveFileTask(Context context, RemoveFileCallback removeFileCallback) {
        this.context = context;
        this.removeFileCallback = removeFileCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        removeFileCallback.onRemoveFileStarted();
    }

    @Override
    protected AsyncTaskResult<Object> doInBackground(Object... params) {
        try {
            // Uses the forced wake-lock variants, paired with forceStop in the finally block.
            AutoBoyWakeLockManager.forceStart(context, RemoveFileTask.class.getName());
            int memoryAvailable = Common.isAvailableRecording(context);
            // 2: not enough free space to record
            if(memoryAvailable == 2) {
                FileManager mFileManager = new FileManager(context);
                if(!Common.isAvailableRestartRecording(context)) {
                    // The restart check is repeated before each pass, so garbage removal runs only
                    // if removing files did not free enough space.
                    mFileManager.removeFileToRecording();
                }
                if(!Common.isAvailableRestartRecording(context)) {
                    mFileManager.removeGarbageFileForRecording();
                }
                memoryAvailable = Common.isAvailableRecording(context);
            }
            return new AsyncTaskResult<Object>(memoryAvailable);
        }catch (Exception e) {
            e.printStackTrace();
            // An exception becomes status 0, a normal result, so onPostExecute reports it as
            // onSuccess.
            return new AsyncTaskResult<Object>(0);
        } finally {
            AutoBoyWakeLockManager.forceStop(context, RemoveFileTask.class.getName());
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Object> result) {
        super.onPostExecute(result);
        removeFileCallback.onRemoveFileComplete();
        // An error result also goes to onSuccess, so only a final status of 2 can produce onFail.
        if(result.existError()) {
            removeFileCallback.onSuccess();
        } else {
            int memoryAvailable = UaTools.getValue(result.getResult(), 0);
            logger.e("memoryAvailable-->" + memoryAvailable);
            if(memoryAvailable == 2) {
                removeFileCallback.onFail();
            } else {
                removeFileCallback.onSuccess();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        removeFileCallback.onRemoveFileComplete();
    }

    public interface RemoveFileCallback {
        void onRemoveFileStarted();
        void onRemoveFileComplete();
        void onSuccess();
        void onFail();
    }
}
