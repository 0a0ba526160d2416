/*
 * Runs a full cleanup pass over recorded movies while an OverlayPopup progress dialog is shown.
 * The cleaner trims to the maximum total size, enforces the maximum file count, frees space for
 * recording and removes garbage files, in that order. Any exception ends the pass and becomes an
 * error Result. The popup is dismissed when the task completes or is cancelled, and on completion
 * the callback then reports success or failure.
 */
package com.zalravo.blackbox.photo;

import android.content.Context;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.camera.ui.OverlayPopup;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.util.AppUtils;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.MovieFileCleaner;
import com.zalravo.blackbox.vo.ResultVo;

public class StorageCleanupTask extends BaseAsyncTask {
	private final Logger logger = new Logger(StorageCleanupTask.class);
	private Context context;
	private OverlayPopup progressDialog;
	private CleanupListener callback;

	public StorageCleanupTask(Context context, CleanupListener callback) {
		this.callback = callback;
		this.context = context;
		// The popup is created here and shown before execution, so the task must be built with a
		// context able to display it.
		this.progressDialog = new OverlayPopup(context, R.layout.rotate_dialog);
	}

	@Override
	protected Result<Object> doInBackground(Object... objects) {
		try {
			MovieFileCleaner cleaner = new MovieFileCleaner(this.context);
			cleaner.trimToMaxFileSize();
			cleaner.enforceMaxFileAmount();
			cleaner.freeSpaceForRecording();
			cleaner.removeGarbageFiles();
			ResultVo resultVo = new ResultVo();
			resultVo.setSuccess(true);
			return new Result<>(resultVo);
		} catch (Exception e) {
			e.printStackTrace();
			return new Result<>(e);
		}
	}

	@Override
	protected void onPostExecute(Result<Object> resultVoResult) {
		super.onPostExecute(resultVoResult);
		progressDialog.dismiss();
		// A null Result or an error both lead to onFailure; a null callback is tolerated on either
		// path.
		if (resultVoResult != null && !resultVoResult.hasError()) {
			if (callback != null) {
				callback.onSuccess();
			}
		} else {
			if (callback != null) {
				callback.onFailure();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.showProgress(AppUtils.getLocalizedString(context, R.string.loading_file_check));
	}

	public interface CleanupListener {
		public void onFailure();

		public void onSuccess();
	}
}
