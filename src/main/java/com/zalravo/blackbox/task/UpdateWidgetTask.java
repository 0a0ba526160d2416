/*
 * Redraws every home-screen widget of AutoboyWidgetProvider from a JobService run. doInBackground
 * reads the recording state from the job's extras and builds a RemoteViews through getView, with
 * click intents and a record-button image. It then pushes the views to the widget ids.
 * onPostExecute tells the job service the job is done, and it skips this if the weakly held
 * service has been collected.
 */
package com.zalravo.blackbox.task;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.IntentHandler;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.recode.widget.AutoboyWidgetProvider;

import java.lang.ref.WeakReference;

@TargetApi(26)
public class UpdateWidgetTask extends TokAsyncTask {
	private final YWMLog logger = new YWMLog(UpdateWidgetTask.class);
	private Context context;
	private JobParameters jobParameters;
	/**
	 * Held weakly so that a pending task does not keep the job service in memory.
	 */
	private WeakReference<JobService> jobService;

	public UpdateWidgetTask(Context context, JobService jobService, JobParameters jobParameters) {
		this.context = context;
		this.jobParameters = jobParameters;
		this.jobService = new WeakReference<>(jobService);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected AsyncTaskResult<Object> doInBackground(Object... params) {

		try {
			// Missing extras fall back to false and 0, which draws the idle record button.
			boolean isEmergencyMode = jobParameters.getExtras().getBoolean("isEmergencyMode", false);
			boolean isRecording = jobParameters.getExtras().getBoolean("isRecording", false);
			int recprdingTime = jobParameters.getExtras().getInt("recordingTime", 0);

			RemoteViews views = getView(isRecording, isEmergencyMode, recprdingTime);
			if(views != null) {
				int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AutoboyWidgetProvider.class));
				for(int i=0; i<ids.length; i++) {
					AppWidgetManager.getInstance(context).updateAppWidget(ids, views);
				}
			}

			return new AsyncTaskResult<Object>(null);
		} catch (Exception e) {
			// Errors are logged and returned, and onPostExecute still finishes the job.
			logger.e("error");
			return new AsyncTaskResult<Object>(e);
		}
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<Object> result) {
		super.onPostExecute(result);
		JobService jobService = this.jobService.get();
		if(jobService != null) {
			// Passing false tells the scheduler not to reschedule this job.
			jobService.jobFinished(jobParameters, false);
		}
	}

	private RemoteViews getView(boolean isRecording, boolean isEmergencyMode, int recordingTime) {
		RemoteViews views = null;
		// With no context, no views are built and doInBackground skips the widget update.
		if(context != null){
			views = new RemoteViews(context.getPackageName(), R.layout.custom_widget);
			views.setOnClickPendingIntent(R.id.btn_stop, IntentHandler.getCloseIntent(context));
			views.setOnClickPendingIntent(R.id.btn_play, IntentHandler.getProPlayIntent(context));
			views.setOnClickPendingIntent(R.id.btn_settings, IntentHandler.getProSettingIntent(context));
			views.setOnClickPendingIntent(R.id.btn_recording, IntentHandler.getStartRecordingIntent(context, true));

			// blink the record button on odd seconds while recording
			if(isRecording) {
				if(isEmergencyMode) {
					// Example: in emergency mode, second 7 shows the emergency image and second 8
					// the plain one; a negative time leaves a remainder of -1 and always the plain
					// image.
					if(recordingTime % 2 == 1) {
						views.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background_em);
					} else {
						views.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background);
					}
				} else {
					if(recordingTime % 2 == 1) {
						views.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background_on);
					} else {
						views.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background);
					}
				}


			} else {
				views.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background);
			}
		}

		return views;
	}
}
