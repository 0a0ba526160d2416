/*
 * Callback contract for GPS updates: implementers receive a status flag and each new location with
 * its GpsData.
 */
package com.zalravo.blackbox.listener;

import android.location.Location;

import com.zalravo.blackbox.vo.GpsData;

public abstract interface GpsLocationListener {
    abstract void notifyStatus(boolean status);

    abstract void updateLocation(Location location, GpsData gpsData);
}
