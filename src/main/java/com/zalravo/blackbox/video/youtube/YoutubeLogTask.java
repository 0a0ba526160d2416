/*
 * Sends one YouTube-related log record to the Autoboy server in the background. The YoutubeLogVo
 * passed to execute is serialised to JSON with Gson and posted, through ServiceManager, under the
 * method name given to the constructor. onPostExecute only logs success or failure, together with
 * the record's video id.
 */
package com.zalravo.blackbox.video.youtube;

import android.content.Context;

import com.google.gson.Gson;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.common.exception.YWMException;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.net.ServiceManager;
import com.zalravo.blackbox.task.TokAsyncTask;
import com.zalravo.blackbox.vo.ResultVo;
import com.zalravo.blackbox.vo.YoutubeLogVo;
import com.zalravo.blackbox.vo.type.RequestType;
import com.zalravo.blackbox.vo.type.RouteType;

public class YoutubeLogTask extends TokAsyncTask {

	public static final int YLOG_TYPE_ADD_ACCOUNT = 1;
	public static final int YLOG_TYPE_UPLOAD = 2;
	public static final int YLOG_TYPE_PLAY_VIDEO = 3;

	private final YWMLog logger = new YWMLog(YoutubeLogTask.class);

	/**
	 * Name of the server method the JSON is posted to.
	 */
	private String method;
	private Context context;
	private YoutubeLogVo youtubeLogVo;

	public YoutubeLogTask(Context context, String method) {
		this.context = context;
		this.method = method;
	}

	@Override
	protected AsyncTaskResult<Object> doInBackground(Object... params) {
		try {

			// params[0] must be a YoutubeLogVo; any other type throws ClassCastException, which
			// the generic catch returns as an error result.
			youtubeLogVo = (YoutubeLogVo) params[0];

			ServiceManager sm = new ServiceManager(context);
			String json = new Gson().toJson(youtubeLogVo);
			ResultVo result = sm.postRequest(RouteType.Autoboy, method, json, RequestType.JSON);
			return new AsyncTaskResult<Object>(result);
		} catch (YWMException e) {
			e.printStackTrace();
			return new AsyncTaskResult<Object>(e);
		} catch (Exception e) {
			e.printStackTrace();
			return new AsyncTaskResult<Object>(e);
		}
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<Object> result) {
		super.onPostExecute(result);

		// A thrown exception and a null result are both logged as failure.
		if (result == null || result.existError() || result.getResult() == null) {

			logger.d("YoutubeLogTask Fail.--> " + youtubeLogVo.getVideoId());

		} else {

			ResultVo resultvo = (ResultVo) result.getResult();

			// The server's own success flag separates a completed request from an accepted one.
			if (resultvo.isSuccess()) {

				logger.d("YoutubeLogTask Success.--> " + youtubeLogVo.getVideoId());

			} else {

				logger.d("YoutubeLogTask Fail.--> " + youtubeLogVo.getVideoId());

			}

		}

	}

}
