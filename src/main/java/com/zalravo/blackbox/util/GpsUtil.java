/*
 * Converts between metres and longitude degrees, measures great-circle distance, and reads the
 * device's last known location into GpsData. The conversion and distance helpers all use the
 * public EARTH_DISTANCE radius. Both location lookups return null when fine location permission is
 * denied or no provider or fix exists, and they zero speed and bearing before returning a fix.
 */
package com.zalravo.blackbox.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.zalravo.blackbox.vo.GpsData;

public class GpsUtil {

    private static final Logger logger = new Logger(GpsUtil.class);

    /**
     * Earth's equatorial radius in metres. It is public and non-final, so changing it alters every
     * later calculation.
     */
    public static int EARTH_DISTANCE = 6378137; //지구 반지름

    /**
     * 경도관련
     *
     * @param d
     * @param lat
     * @return
     */
    public static double lonToMetres(double d, double lat) {
        Double re = new Double(EARTH_DISTANCE);
        // Multiplies d by the radius of the parallel at lat, which is R times cos(lat) with lat
        // converted to radians.
        return d * (re * Math.cos(Math.PI / 180.0 * lat));
    }

    /**
     * 경도관련
     *
     * @param meters
     * @param lat
     * @return
     */
    public static double metresToLon(int meters, double lat) {
        Double re = new Double(EARTH_DISTANCE);
        // Dividing meters by R gives radians, dividing by π/180 gives degrees, and dividing by
        // cos(lat) widens the span away from the equator. For example, 1000 m is about 0.00898° at
        // latitude 0 and about 0.01797° at latitude 60.
        double m = meters * 1.0 / re / (Math.PI / 180.0);
        return m / Math.cos(Math.PI / 180.0 * lat);
    }

    /**
     * 두 경위도 좌표로 거리계산
     *
     * @param loc1
     * @param loc2
     * @return
     */
    public static long calcDistance(LatLng loc1, LatLng loc2) {
        double lat1 = loc1.latitude;
        double lng1 = loc1.longitude;
        double lat2 = loc2.latitude;
        double lng2 = loc2.longitude;

        // Uses the haversine formula: the central angle times the radius gives metres, rounded to
        // a long. Two points one degree of latitude apart on one meridian give 111319.
        double dToRadian = Math.PI / 180;
        double dLatitudeRadian1 = lat1 * dToRadian;
        double dLatitudeRadian2 = lat2 * dToRadian;

        // 지구반경과 라디안값의 곱으로 거리 계산
        double dAngle = Math.asin(Math.sqrt(Math.pow(Math.sin((dLatitudeRadian1 - dLatitudeRadian2) / 2), 2) + Math.cos(dLatitudeRadian1) * Math.cos(dLatitudeRadian2) * Math.pow(Math.sin((lng1 - lng2) * dToRadian / 2), 2))) * 2;
        double dEarthRadius = EARTH_DISTANCE;
        return Math.round(dAngle * dEarthRadius);
    }

    public static void main(String[] args) {
        System.out.println(lonToMetres(127.0, 37.0));

    }

    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(Context context) {
        if ((PermissionUtils.isPermissionDenied(context, Manifest.permission.ACCESS_FINE_LOCATION))) {
            return null;
        }
        Location location = null;
        LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.ACCURACY_FINE);
        // Because enabledOnly is false, a disabled provider can be chosen, and its cached fix may
        // be null or stale.
        String provider = locMan.getBestProvider(crit, false);
        logger.error("provider-->" + provider);
        if (provider != null) {
            location = locMan.getLastKnownLocation(provider);
            if (location != null) {
                // Speed and bearing are zeroed so a cached fix reads as stationary.
                location.setSpeed(0);
                location.setBearing(0);
            }
        }
        return location;
    }

    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocationByAll(Context context) {

        if ((PermissionUtils.isPermissionDenied(context, Manifest.permission.ACCESS_FINE_LOCATION))) {
            return null;
        }
        Location location = null;
        LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria crit = new Criteria();
        // There is no requirement on accuracy, power, altitude, bearing, speed or cost, so any
        // provider can match.
        crit.setAccuracy(Criteria.NO_REQUIREMENT);
        crit.setPowerRequirement(Criteria.NO_REQUIREMENT);
        crit.setAltitudeRequired(false);
        crit.setBearingRequired(false);
        crit.setSpeedRequired(false);
        crit.setCostAllowed(false);

        String provider = locMan.getBestProvider(crit, false);
        logger.error("provider-->" + provider);

        if (provider != null) {
            location = locMan.getLastKnownLocation(provider);
            if (location != null) {
                location.setSpeed(0);
                location.setBearing(0);
            }
        }
        return location;
    }

    public static GpsData location2GpsData(Location location) {
        if (location == null) {
            return null;
        }
        // The arguments follow GpsData's constructor order; reordering them would put values in
        // the wrong fields.
        return new GpsData (
                location.getLatitude(),
                location.getLongitude(),
                location.getAltitude(),
                location.getTime(),
                location.getSpeed(),
                location.getAccuracy(),
                location.getBearing()
        ) ;
    }
}
