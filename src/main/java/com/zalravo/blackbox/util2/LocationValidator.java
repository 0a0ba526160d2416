/*
 * Accepts a non-null location with latitude within ±90 and longitude within ±180 degrees, bounds
 * inclusive; NaN coordinates fail.
 */
package com.zalravo.blackbox.util2;

import android.location.Location;

public class LocationValidator {

    public static boolean isValidLocation(Location location) {
        return location != null && Math.abs(location.getLatitude()) <= 90 && Math.abs(location.getLongitude()) <= 180;
    }
}
