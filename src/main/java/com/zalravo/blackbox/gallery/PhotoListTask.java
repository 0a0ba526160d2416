/*
 * Loads photo records from the database on a background thread and reports to a callback on the UI
 * thread. onStart fires first, then either onLoaded with the list or onLoadFailed, after an error,
 * a null result or a cancel.
 */
package com.zalravo.blackbox.gallery;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.photo.BaseAsyncTask;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util.ValueUtils;
import com.zalravo.blackbox.vo.PhotoData;

import java.util.ArrayList;

public class PhotoListTask extends BaseAsyncTask {
    private Context context;
    private BlackboxDatabase database;
    private PhotoListCallback callback;

    public PhotoListTask(Context context, FragmentManager fm,
                         BlackboxDatabase database, PhotoListCallback callback) {
        this.context = context;
        this.database = database;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Result<Object> doInBackground(Object... params) {
        try {
            // -1 stands for "no start time", so the full list is loaded.
            long startTime = -1l;

            if (params != null && params.length > 0) {
                // A value that is missing or can't be converted falls back to -1. For example, no
                // params gives -1 and getAllPhotos; 5000 gives only photos with start time 5000,
                // newest savetime first.
                startTime = ValueUtils.toLong(params[0], -1l);
            }

            // The locale's date-time pattern is passed to the queries, which use it to format the
            // records.
            String pattern = RecordingUtils.getDateTimePattern(context);

            ArrayList<PhotoData> result = null;

            if (startTime < 0) {
                result = this.database.getAllPhotos(pattern);
            }
            else {
                result = this.database.getPhotosByStartTime(startTime, pattern, "savetime desc");
            }

            return new Result<Object>(result);
        }
        catch (Exception e) {
            e.printStackTrace();
            // The exception is wrapped rather than thrown, so onPostExecute can report it as a
            // failure.
            return new Result<Object>(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Result<Object> result) {
        super.onPostExecute(result);

        // A null value counts as a failure, but an empty list still goes to onLoaded.
        if (result == null || result.hasError() || result.getValue() == null) {
            this.callback.onLoadFailed();
        }
        else {
            ArrayList<PhotoData> photos = (ArrayList<PhotoData>) result
                    .getValue();
            this.callback.onLoaded(photos);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Reporting a cancel as a failure means the caller that got onStart always gets an end
        // callback.
        this.callback.onLoadFailed();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        this.callback.onStart();
    }

    public interface PhotoListCallback {
        public void onStart();

        public void onLoaded(ArrayList<PhotoData> photos);

        public void onLoadFailed();
    }
}
