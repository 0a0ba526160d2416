/*
 * Pairs a GPS enabled flag with a Location and a GpsData; the three are set separately and nothing
 * keeps the Location and GpsData in step.
 */
package com.zalravo.blackbox.vo;

import android.location.Location;

public class GpsStatus
{
	boolean isEnabled; // gps 상태 플래그
	Location location;
    GpsData gpsData;

	public GpsData getGpsData() {
		return gpsData;
	}

	public Location getLocation()
	{
		return location;
	}

	public boolean isEnabled()
	{
		return isEnabled;
	}

	public void setEnabled (boolean isEnabled)
	{
		this.isEnabled = isEnabled;
	}

	public void setGpsData(GpsData gpsData) {
		this.gpsData = gpsData;
	}

	public void setLocation (Location location)
	{
		this.location = location;
	}
}
