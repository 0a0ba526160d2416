/*
 * Base for the GPS sources: holds the accuracy threshold, the throttle and stop-detection
 * intervals, the shared lastLocation guarded by mutex, and helpers for the fine-location
 * permission check and for counting satellites used in a fix.
 */
package com.zalravo.blackbox.gps;

import android.Manifest;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import com.zalravo.blackbox.util.PermissionUtils;

import java.util.Iterator;

public abstract class AutoboyGps {
    public static final int GPS_ACCURACY_EXCELLENT = 10;
    public static final int GPS_ACCURACY_LOW = 200;
    public static final int GPS_ACCURACY_POOR = 2000;
    public static final int GPS_ACCURACY_DEFAULT = 50;

    protected LocationManager locationManager;

    protected long GPS_HIDDEN_CHECK_INTERVAL_MAX = 1500l; // GPS 끄짐을 알기 위한 값.
    protected long GPS_SHOWN_CHECK_INTERVAL_MIN = 500; // GPS 과부하를 멈추기 위한 값, 0.5초 미만의 위치 갱신은 무시. msec 단위

    /**
     * Compared with Location.getAccuracy, in metres; fixes less accurate than this are discarded.
     */
    protected int recordingGpsAccuracy = GPS_ACCURACY_DEFAULT;

    protected final double LAT_CORRECTION = 0.00003;
    protected final double LON_CORRECTION = 0.00003;

    protected Location lastLocation;

    public abstract void startLocationService();
    public abstract void stopLocationService();

    /**
     * Subclasses lock on this whenever they read or replace lastLocation.
     */
    protected Object mutex = new Object();

    protected boolean isPermissionOK(Context context){
        return !PermissionUtils.isPermissionDenied(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
    /**
     * Returns 0 for a null status; otherwise counts only satellites that took part in the current
     * fix, not every visible one.
     */
    protected int getGpsCount(GpsStatus status) {
        if(status == null)
            return 0;
        int count = 0;
        Iterator<GpsSatellite> sats = status.getSatellites().iterator();
        while (sats.hasNext()) {
            GpsSatellite satellite = sats.next();
            if (satellite.usedInFix()) {

                count++;
            }
        }

        return count;
    }
}
