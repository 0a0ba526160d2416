/*
 * Reads the device's last known location through LocationManager without requesting updates, and
 * converts a Location into GpsData. Both getters return null when fine-location permission is
 * missing or no provider or fix exists. They set speed and bearing to 0 on any fix they return.
 */
package com.zalravo.blackbox.util2;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.vo.GpsData;

public class LocationUtils {

    private static final Logger logger = new Logger(LocationUtils.class);


    /**
     * Returns null whenever fine location is missing.
     */
    public static Location getLastKnownLocation(Context context) {
        if (PermissionUtils.lacksPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Criteria crta = new Criteria();
        crta.setAccuracy(Criteria.ACCURACY_FINE);

        // With enabledOnly set to false, getBestProvider may name a disabled provider, whose last
        // known fix may be null or old.
        String provider = lm.getBestProvider(crta, false);
        logger.error("provider-->" + provider);

        Location location = null;

        if (provider != null) {
            location = lm.getLastKnownLocation(provider);

            if (location != null) {
                // Because these are zeroed, toGpsData yields 0 speed and heading for fixes from
                // this method.
                location.setSpeed(0f);
                location.setBearing(0f);
            }
        }

        return location;
    }

    public static Location getLastKnownLocationAnyProvider(Context context) {
        if (PermissionUtils.lacksPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Criteria crta = new Criteria();
        // No accuracy, power, altitude, bearing or speed requirement is set, and providers that
        // incur cost are excluded.
        crta.setAccuracy(Criteria.NO_REQUIREMENT);
        crta.setPowerRequirement(Criteria.NO_REQUIREMENT);
        crta.setAltitudeRequired(false);
        crta.setBearingRequired(false);
        crta.setSpeedRequired(false);
        crta.setCostAllowed(false);

        String provider = lm.getBestProvider(crta, false);
        logger.error("provider-->" + provider);

        Location location = null;

        if (provider != null) {
            location = lm.getLastKnownLocation(provider);

            if (location != null) {
                location.setSpeed(0f);
                location.setBearing(0f);
            }
        }

        return location;
    }

    public static GpsData toGpsData(Location location) {
        if (location == null) {
            return null;
        }

        double lat = location.getLatitude();
        double lon = location.getLongitude();
        double altitude = location.getAltitude();
        long time = location.getTime();
        float accuracy = location.getAccuracy();
        float speed = location.getSpeed();
        float heading = location.getBearing();

        // Arguments are passed as lat, lon, altitude, time, speed, accuracy, heading, with the
        // bearing used as heading.
        GpsData data = new GpsData(lat, lon, altitude, time, speed, accuracy, heading);
        return data;
    }
}
