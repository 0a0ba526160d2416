/*
 * Static helpers for Android Location fixes: they range-check coordinates, judge staleness against
 * a one-minute limit, and measure the distance in meters between two points.
 */
package com.zalravo.blackbox.util;

import android.location.Location;

public class LocationUtils {
    private static final long MAX_LOCATION_AGE_MS = (1 * 60 * 1000);

    private LocationUtils() {

    }

    public static boolean isValidLocation(Location location) {
        return location != null && Math.abs(location.getLatitude()) <= 90 && Math.abs(location.getLongitude()) <= 180;
    }

    public static boolean isLocationOld(Location location) {
        // A null or out-of-range fix also counts as old; a fix stamped 61,000 ms ago exceeds the
        // 60,000 ms limit.
        return !isValidLocation(location) || (System.currentTimeMillis() - location.getTime()) > MAX_LOCATION_AGE_MS;
    }

    public static float getDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[4];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);

        return result[0];
    }
}
