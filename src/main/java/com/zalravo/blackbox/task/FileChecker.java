/*
 * Runs four FileManager storage passes off the UI thread while a waiting dialog is shown, then
 * reports onSuccess or onFail to the listener. onPreExecute shows the dialog, and onPostExecute
 * and onCancelled both destroy it, so it never outlives the task. An exception in any pass skips
 * the passes after it and is wrapped as an error result, which becomes onFail.
 */
package com.zalravo.blackbox.task;

import android.content.Context;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.ui.DialogWindow;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.FileManager;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.vo.ResultVo;

public class FileChecker extends TokAsyncTask {
    private final YWMLog logger = new YWMLog(FileChecker.class);
    private FileCheckerCallbackListener mFileCheckerCallbackListener;
    private DialogWindow mDialogWindow;
    private Context context;

    public FileChecker(Context context, FileCheckerCallbackListener mFileCheckerCallbackListener) {
        this.mFileCheckerCallbackListener = mFileCheckerCallbackListener;
        this.context = context;
        // The dialog is built in the constructor, so the task must be created where that context
        // can make windows.
        this.mDialogWindow = new DialogWindow(context, R.layout.rotate_dialog);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mDialogWindow.showWaitingDialog(AndroidUtil.getString(context, R.string.processing));
    }

    @Override
    protected AsyncTaskResult<Object> doInBackground(Object... params) {
        try {
            FileManager mFileManager = new FileManager(context);
            // The passes run in this order and depend on it: temp count, maximum count, space for
            // recording, then garbage removal.
            mFileManager.checkTempFileAmount();
            mFileManager.checkMaxFileAmount();
            mFileManager.removeFileToRecording();
            mFileManager.removeGarbageFileAll();
            ResultVo resultVo = new ResultVo();
            resultVo.setSuccess(true);
            return new AsyncTaskResult<Object>(resultVo);
        }catch (Exception e) {
            e.printStackTrace();
            return new AsyncTaskResult<Object>(e);
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Object> result) {
        super.onPostExecute(result);
        mDialogWindow.destroyWindow();
        // A null result or one carrying the caught exception both count as failure; the listener
        // is optional in either case.
        if(result == null || result.existError()) {
            if(mFileCheckerCallbackListener != null) {
                mFileCheckerCallbackListener.onFail();
            }
        } else {
            if(mFileCheckerCallbackListener != null) {
                mFileCheckerCallbackListener.onSuccess();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mDialogWindow.destroyWindow();
    }

    public interface FileCheckerCallbackListener {
        void onSuccess();
        void onFail();
    }
}
