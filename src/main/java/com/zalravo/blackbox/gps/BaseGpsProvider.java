/*
 * Shared state and helpers for the GPS providers: the LocationManager, the last accepted fix, the
 * filter limits, and the lock that guards lastLocation. Subclasses supply start and stop.
 */
package com.zalravo.blackbox.gps;

import android.Manifest;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import com.zalravo.blackbox.util2.PermissionUtils;

public abstract class BaseGpsProvider {

    protected LocationManager locationManager;
    protected Location lastLocation;

    /**
     * The minimum age of the last fix before a stopped copy is sent.
     */
    protected long minIntervalMs = 1500L;
    /**
     * The minimum gap between accepted fixes in the throttled provider.
     */
    protected long minUpdateMs = 500L;
    /**
     * The largest accepted accuracy value; fixes above it are dropped.
     */
    protected int maxAccuracy = 50;

    protected Object lock = new Object();
    
    public abstract void start();
    public abstract void stop();

    
    /**
     * A null status counts as no satellites in fix.
     */
    protected int countFixedSatellites(GpsStatus gpsStatus){
        if(gpsStatus == null) return 0;

        int fixedCount = 0;
        for(GpsSatellite satellite: gpsStatus.getSatellites()){
            if(satellite.usedInFix()) fixedCount++;
        }

        return fixedCount;
    }
    
    /**
     * Checks only fine location; coarse permission alone returns false.
     */
    protected boolean hasLocationPermission(Context context){
        final boolean fineLocationPermissionIsMissing =
                PermissionUtils.lacksPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        return !fineLocationPermissionIsMissing;
    }
}
