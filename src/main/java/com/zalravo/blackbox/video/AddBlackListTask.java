/*
 * Sends a request to add one video to a blacklist on a background thread and reports the outcome
 * with a toast. doInBackground wraps either the server's ResultVo or any thrown exception in an
 * AsyncTaskResult, and onPostExecute reads that wrapper to pick the success or failure message.
 */
package com.zalravo.blackbox.video;

import android.content.Context;
import android.widget.Toast;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.exception.YWMException;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.net.ServiceManager;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.vo.ResultVo;
import com.zalravo.blackbox.vo.type.RequestType;
import com.zalravo.blackbox.vo.type.RouteType;

import java.util.HashMap;
import java.util.Map;

public class AddBlackListTask extends TokAsyncTask {
	
	/**
	 * Used both to build the ServiceManager in the background and to show the toasts on
	 * completion.
	 */
	private Context context;
	
	public AddBlackListTask(Context context) {
		this.context = context;
	}

	@Override
	protected AsyncTaskResult<Object> doInBackground(Object... args) {
		
		try {
			ServiceManager manager = new ServiceManager(context);
			
			Map<String, Object> map = new HashMap<String, Object>();
			// Expects the video ID as the first argument; it is the only field put in the JSON
			// body.
			map.put("videoId", args[0]);
			
			ResultVo vo = manager.postRequest(RouteType.Autoboy, "addBlackList", map, RequestType.JSON);
			return new AsyncTaskResult<Object>(vo);
		} catch(YWMException e) {
			e.printStackTrace();
			return new AsyncTaskResult<Object>(e);
			
		} catch(Exception e) {
			e.printStackTrace();
			return new AsyncTaskResult<Object>(e);
		}
	}
	
	@Override
	protected void onPostExecute(AsyncTaskResult<Object> taskresult) {
		super.onPostExecute(taskresult);
		
		// A missing result, a wrapped error or a reply whose success flag is false all lead to the
		// same failure toast.
		if(taskresult == null || taskresult.existError() || taskresult.getResult() == null) {
			Common.toast(context, AndroidUtil.getString(context, R.string.text_fail), Toast.LENGTH_LONG);
		} else {
			ResultVo result = (ResultVo)taskresult.getResult();
			if(result.isSuccess()) {
				Common.toast(context, AndroidUtil.getString(context, R.string.text_success), Toast.LENGTH_LONG);
			} else {
				Common.toast(context, AndroidUtil.getString(context, R.string.text_fail), Toast.LENGTH_LONG);
			}
		}
	
	}
	
}
