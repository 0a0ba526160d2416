/*
 * Holds one live-broadcast log entry: a message, channel name, broadcast id, watch address, a long
 * registration time and an optional exception. toString(Context) renders it as one text line using
 * the app's date-time pattern.
 */
package com.zalravo.blackbox.vo;

import android.content.Context;

import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.util2.DateFormats;

/**
 * 실시간 방송 로그입니다.
 */
public class LiveLogVo
{
	private final Logger logger = new Logger(LiveLogVo.class);

	private String message;
	private String liveChannelName;
	private String broadcastId;
	private String watchUri;
	private long regDate;
	private Exception exception;

	/**
	 * Leaves every other field null and regDate 0.
	 */
	public LiveLogVo (String message)
	{
		this.message = message;
	}

	public LiveLogVo (String message, String liveChannelName, String broadcastId, String watchUri, long regDate,
			Exception exception)
	{
		this.message = message;
		this.liveChannelName = liveChannelName;
		this.broadcastId = broadcastId;
		this.watchUri = watchUri;
		this.regDate = regDate;
		this.exception = exception;
	}

	public String getBroadcastId ()
	{
		return broadcastId;
	}

	public Exception getException ()
	{
		return exception;
	}

	public String getLiveChannelName ()
	{
		return liveChannelName;
	}

	public String getMessage ()
	{
		return message;
	}

	public long getRegDate ()
	{
		return regDate;
	}

	public String getWatchUri ()
	{
		return watchUri;
	}

	public void setBroadcastId (String broadcastId)
	{
		this.broadcastId = broadcastId;
	}

	public void setException (Exception exception)
	{
		this.exception = exception;
	}

	public void setLiveChannelName (String liveChannelName)
	{
		this.liveChannelName = liveChannelName;
	}

	public void setMessage (String message)
	{
		this.message = message;
	}

	public void setRegDate (long regDate)
	{
		this.regDate = regDate;
	}

	public void setWatchUri (String watchUri)
	{
		this.watchUri = watchUri;
	}

	/**
	 * Formats the time of this call, not regDate, with the pattern from RecordingUtils, then adds
	 * broadcastId and message, e.g. "[<time> - abc] started"; a null id or message prints as
	 * "null". Because it takes a Context it is an overload and does not replace Object.toString.
	 */
	public String toString(Context context)
	{
		String format = RecordingUtils.getDateTimePattern(context);
		return String.format("[%s - %s] %s", DateFormats.formatMillis(System.currentTimeMillis(), format), broadcastId, message);
	}
}
