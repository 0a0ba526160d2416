package com.zalravo.blackbox.video.youtube.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zalravo.blackbox.R;
import com.zalravo.blackbox.common.AndroidUtil;
import com.zalravo.blackbox.common.YWMLog;

/**
 * Mirrors upload progress and state in one notification, id 100013 on channel
 * "AUTOBOY_UPLOAD_NOTIFICATIONS". It forwards each callback to mClientProxy when that is set. Each
 * post under that id replaces the previous one.
 */
public class UploadNotification implements IUploaderClient {
	private final static YWMLog logger = new YWMLog(UploadNotification.class);

	private NotificationManager notificationManager;

	private CharSequence mLabel;

	private String mCurrentText;

	private String mCurrentTitle;

	private UploadProgressInfo mProgressInfo;

	private IUploaderClient mClientProxy;

	private final ICustomNotification mCustomNotification;

	/**
	 * -1 matches no state constant, so the first state change is always treated as new.
	 */
	private int mState = -1;

	private final Context mContext;

	private PendingIntent mContentIntent;

	private NotificationCompat.Builder mNotificationBuilder;

	private NotificationCompat.Builder mCurrentNotificationBuilder;

	public PendingIntent getClientIntent() {
		return mContentIntent;
	}

	public void setClientIntent(PendingIntent mContentIntent) {
		this.mContentIntent = mContentIntent;
	}

	/**
	 * Resends the notification state to the application callback proxy if the
	 * proxy is set
	 */
	public void resendState() {
		// Before any state change this sends -1.
		if (null != mClientProxy) {
			mClientProxy.onUploadStateChanged(mState);
		}
	}

	public interface ICustomNotification {

		/**
		 * Sets the current amount of bytes already uploaded
		 * 
		 * @param bytesSoFar
		 *            the bytes so far
		 */
		void setCurrentBytes(long bytesSoFar);

		/**
		 * Sets the ongoing text to be displayed
		 * 
		 * @param ticker
		 *            the new text.
		 */
		void setTicker(CharSequence ticker);

		/**
		 * Sets the icon to be displayed
		 * 
		 * @param iconResource
		 *            the new icon.
		 */
		void setIcon(int iconResource);

		void setTimeRemaining(long timeRemaining);

		/**
		 * Sets the title to be displayed
		 * 
		 * @param title
		 *            the new title.
		 */
		void setTitle(CharSequence title);

		/**
		 * Sets the total amount of bytes that need to be uploaded
		 * 
		 * @param totalBytes
		 *            the total bytes
		 */
		void setTotalBytes(long totalBytes);

		/**
		 * Sets the PendingIntent that will be fired when the notification is
		 * selected
		 * 
		 * @param pendingIntent
		 *            the pending intent
		 */
		void setPendingIntent(PendingIntent pendingIntent);

		/**
		 * Called to update the notification based on the current notification
		 * parameters.
		 * 
		 * @param downloadId
		 *            the notification channel ID.
		 * @return a Builder with the current notification parameters set.
		 */
		NotificationCompat.Builder updateNotification(Context c, String downloadId);

	}

	/**
	 * Public constructor
	 * 
	 * @param ctx
	 *            The context to use to obtain access to the Notification
	 *            Service
	 */
	public UploadNotification(Context ctx, CharSequence applabel) {
		mContext = ctx;
		mLabel = applabel;
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mCustomNotification = new V14CustomNotification();
		mNotificationBuilder = new NotificationCompat.Builder(ctx, "AUTOBOY_UPLOAD_NOTIFICATIONS");
		// Both fields start as the same builder, so state updates that come before any progress
		// with a total edit mNotificationBuilder.
		mCurrentNotificationBuilder = mNotificationBuilder;
	}

	@Override
	public void onUploadProgress(UploadProgressInfo progressInfo) {
		logger.e(progressInfo.toString());

		mProgressInfo = progressInfo;
		if (null != mClientProxy) {
			mClientProxy.onUploadProgress(progressInfo);
		}

		// With no positive total only text is shown, using the title and text of the last state
		// change. Both are null until one has been handled.
		if (progressInfo.mOverallTotal <= 0) {
			// we just show the text
			mNotificationBuilder.setTicker(mCurrentTitle);
			mNotificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload);
			mNotificationBuilder.setContentTitle(mCurrentTitle);
			mNotificationBuilder.setContentText(mCurrentText);
			mNotificationBuilder.setContentIntent(mContentIntent);
			mCurrentNotificationBuilder = mNotificationBuilder;
		} else {
			mCustomNotification.setCurrentBytes(progressInfo.mOverallProgress);
			mCustomNotification.setTotalBytes(progressInfo.mOverallTotal);
			mCustomNotification.setIcon(android.R.drawable.stat_sys_upload);
			mCustomNotification.setPendingIntent(mContentIntent);
			mCustomNotification.setTicker(mLabel + ": " + mCurrentText);
			mCustomNotification.setTitle(mLabel);
			mCustomNotification.setTimeRemaining(progressInfo.mTimeRemaining);
			// The returned builder becomes current, so later state changes edit it instead of
			// mNotificationBuilder.
			mCurrentNotificationBuilder = mCustomNotification.updateNotification(mContext,
					"AUTOBOY_UPLOAD_NOTIFICATIONS");
		}

		// Posted on every progress call, replacing whatever was shown under this id.
		notificationManager.notify(100013, mCurrentNotificationBuilder.build());
	}

	@Override
	public void onUploadStateChanged(int newState) {
		// The proxy sees every call, repeats included; only a new state touches the notification.
		if (null != mClientProxy) {
			mClientProxy.onUploadStateChanged(newState);
		}

		if (newState != mState) {
			mState = newState;
			// The state is recorded before this return. Without a content intent nothing is
			// posted, and a later repeat of the same state posts nothing either.
			if (mContentIntent == null) {
				return;
			}

			int iconResource = android.R.drawable.stat_sys_upload;
			int statusStringID = -1;
			boolean ongoingEvent = true;
			// when set, the progress notification is replaced by the completion notification
			boolean paused = false;
			switch (newState) {
			case IUploaderClient.NOT_STARTED:
				statusStringID = Helpers.getDownloaderStringResourceIDFromState(newState);
				ongoingEvent = false;
				break;
			case IUploaderClient.MEDIA_COMPLETE:
				statusStringID = Helpers.getDownloaderStringResourceIDFromState(newState);
				iconResource = android.R.drawable.stat_sys_upload_done;
				ongoingEvent = false;
				paused = true;
				break;
			case IUploaderClient.INITIATION_STARTED:
				statusStringID = Helpers.getDownloaderStringResourceIDFromState(newState);
				ongoingEvent = true;
				break;
			case IUploaderClient.INITIATION_COMPLETE:
				statusStringID = Helpers.getDownloaderStringResourceIDFromState(newState);
				iconResource = android.R.drawable.stat_sys_upload_done;
				ongoingEvent = true;
				break;
			case IUploaderClient.MEDIA_IN_PROGRESS:
				statusStringID = Helpers.getDownloaderStringResourceIDFromState(newState);
				ongoingEvent = true;
				break;
			case IUploaderClient.STATE_FAILED:
				statusStringID = Helpers.getDownloaderStringResourceIDFromState(newState);
				iconResource = android.R.drawable.stat_sys_warning;
				ongoingEvent = false;
				break;
			// Unknown states get the warning icon and stay ongoing.
			default:
				iconResource = android.R.drawable.stat_sys_warning;
				ongoingEvent = true;
				statusStringID = Helpers.getDownloaderStringResourceIDFromState(newState);
				break;
			}

			// MEDIA_COMPLETE drops the progress notification and posts the completion one under the
			// same id.
			if (paused) {
				notificationManager.cancel(100013);
				showUploadCompleteNotification();

			} else {
				// Stored so progress without a total can reuse them.
				mCurrentText = AndroidUtil.getString(mContext, statusStringID);
				mCurrentTitle = mLabel.toString();

				mCurrentNotificationBuilder.setTicker(mLabel + ": " + mCurrentText);
				mCurrentNotificationBuilder.setSmallIcon(iconResource);
				mCurrentNotificationBuilder.setContentTitle(mCurrentTitle);
				mCurrentNotificationBuilder.setContentText(mCurrentText);
				mCurrentNotificationBuilder.setContentIntent(mContentIntent);
				// Ongoing notifications cannot be dismissed by the user; the others clear when
				// tapped.
				mCurrentNotificationBuilder.setOngoing(ongoingEvent);
				mCurrentNotificationBuilder.setAutoCancel(!ongoingEvent);
				notificationManager.notify(100013, mCurrentNotificationBuilder.build());
			}
		}
	}

	public Notification.Builder getNotificationBuilder(Context context, String channelId) {
		Notification.Builder notificationBuilder;
        // The constructor taking a channel id exists only from Android O, API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(context, channelId);
        } else {
            notificationBuilder = new Notification.Builder(context);
        }
        return notificationBuilder;
	}

	public void showUploadCompleteNotification(){
		// A fresh builder, so nothing from the progress notification carries over. Priority
		// matters only below Android O, where channels do not decide importance.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "AUTOBOY_UPLOAD_NOTIFICATIONS");
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		builder.setContentTitle(mLabel);
		builder.setContentText(AndroidUtil.getString(mContext, R.string.upload_completed));
		builder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		builder.setContentIntent(mContentIntent);
		notificationManager.notify(100013, builder.build());
	}

}
