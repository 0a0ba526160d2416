/*
 * Loads photo records from the database on a background thread and reports them to a callback
 * listener. The listener gets onStart before the work begins, then onSuccess with the list, or
 * onFail when the result is null, holds an error, or the task is cancelled. An optional first
 * parameter selects a start id; without one, all photos in the current date range are loaded.
 */
package com.zalravo.blackbox.gallery;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.UaTools;
import com.zalravo.blackbox.db.DBHelper;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.vo.PhotoData;

import java.util.ArrayList;

public class GetPhotoListTask extends TokAsyncTask {

    private FragmentManager mFragmentManager;
    private Context mContext;

    private DBHelper mDBHelper;

    private PhotoListCallbackListener mPhotoListCallbackListener;

    public GetPhotoListTask(Context context, FragmentManager fragmentManager, DBHelper DBHelper, PhotoListCallbackListener photoListCallbackListener) {
        this.mContext = context;
        this.mFragmentManager = fragmentManager;
        this.mDBHelper = DBHelper;
        this.mPhotoListCallbackListener = photoListCallbackListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mPhotoListCallbackListener.onStart();
    }

    @Override
    protected AsyncTaskResult<Object> doInBackground(Object... params) {

        // Negative means no id was given, which picks the load-all query; -1 is also passed to
        // getValue as its fallback.
        long _id = -1;

        try {
            if (params != null && params.length > 0) {
                _id = UaTools.getValue(params[0], -1l);
            }

            // This range string is passed to both queries, so either path is limited to the same
            // date range.
            String extRange = Common.getDateTypeStr(mContext);

            ArrayList<PhotoData> list;

            // List 순서중요. 최신 -> 오래된 순으로 정렬
            if(_id < 0) {
                list = mDBHelper.getPhotoDataAll(extRange);
            } else {
                list = mDBHelper.getPhotoDataByStartTime(_id, extRange, "savetime desc");
            }

            return new AsyncTaskResult<>(list);

        } catch (Exception e) {
            e.printStackTrace();
            // The exception travels in the result so onPostExecute can report onFail on the main
            // thread.
            return new AsyncTaskResult<>(e);
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Object> result) {
        super.onPostExecute(result);

        if (result == null || result.existError() || result.getResult() == null) {
            mPhotoListCallbackListener.onFail();
            return;
        }

        // The cast holds because a successful doInBackground only ever stores an ArrayList of
        // PhotoData.
        ArrayList<PhotoData> list = (ArrayList<PhotoData>) result.getResult();

        mPhotoListCallbackListener.onSuccess(list);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task still reports onFail, so each onStart is followed by an ending
        // callback.
        mPhotoListCallbackListener.onFail();
    }

    public interface PhotoListCallbackListener {
        void onStart();
        void onSuccess(ArrayList<PhotoData> photoDataArrayList);
        void onFail();
    }
}
