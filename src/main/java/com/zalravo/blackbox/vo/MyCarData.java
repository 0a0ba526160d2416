package com.zalravo.blackbox.vo;

/**
 * One TMYCAR row: a saved parking spot with its photo file, title, time, position, address,
 * status and memo.
 */
public class MyCarData
{
	private long idx;
	private String filename;
	private String title;
	private long regdt;
	private double lat;
	private double lon;
	private double alt;
	private String address;
	private int status;
	private String memo;

	public long getIdx() { return idx; }
	public void setIdx(long idx) { this.idx = idx; }

	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public long getRegdt() { return regdt; }
	public void setRegdt(long regdt) { this.regdt = regdt; }

	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }

	public double getLon() { return lon; }
	public void setLon(double lon) { this.lon = lon; }

	public double getAlt() { return alt; }
	public void setAlt(double alt) { this.alt = alt; }

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }

	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }

	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
}
