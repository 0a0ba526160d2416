/*
 * Holds a live broadcast's title, start time, watch address, id and stream URL. Gson maps JSON
 * keys to field names, so renaming a field such as boradcastId changes its key and older JSON no
 * longer fills it.
 */
package com.zalravo.blackbox.vo;

import c.d.a.a.b.b_2;

import com.google.gson.Gson;

/**
 * 실시간 방송 정보를 json 으로 직렬화하거나 json 에서 객체로 복원합니다.
 */
public class LiveEventData
{
	private String title;
	private long startTime;
	private String watchUri;
	private String boradcastId;
	private String rtmpUrl;


    /**
     * Copies four values from the given object and sets startTime from the current clock at
     * construction, not from the object.
     */
    public LiveEventData( b_2 liveBroadcast)
    {
    	this.title = liveBroadcast.c();
		this.startTime = System.currentTimeMillis();
		this.watchUri = liveBroadcast.d();
		this.boradcastId = liveBroadcast.a();
		this.rtmpUrl = liveBroadcast.b();
    }

	public LiveEventData (String title, long startTime, String watchUri, String boradcastId, String rtmpUrl)
	{
		this.title = title;
		this.startTime = startTime;
		this.watchUri = watchUri;
		this.boradcastId = boradcastId;
		this.rtmpUrl = rtmpUrl;
	}

	/**
	 * Gson returns null for a null or empty string, and keys missing from the JSON leave their
	 * fields null or 0.
	 */
	public static LiveEventData getLiveEventData(String jsonstr)
	{
		LiveEventData live = new Gson().fromJson(jsonstr, LiveEventData.class);
		return live;
	}

	public String getBoradcastId ()
	{
		return boradcastId;
	}

	public String getJsonString()
	{
		String json = new Gson().toJson(this);
		return json;
	}

	public String getRtmpUrl() {
		return rtmpUrl;
	}

	public long getStartTime ()
	{
		return startTime;
	}

	public String getTitle ()
	{
		return title;
	}

	public String getWatchUri ()
	{
		return watchUri;
	}

	public void setBoradcastId (String boradcastId)
	{
		this.boradcastId = boradcastId;
	}

	public void setRtmpUrl(String rtmpUrl) {
		this.rtmpUrl = rtmpUrl;
	}

	public void setStartTime (long startTime)
	{
		this.startTime = startTime;
	}

	public void setTitle (String title)
	{
		this.title = title;
	}

	public void setWatchUri (String watchUri)
	{
		this.watchUri = watchUri;
	}
}
