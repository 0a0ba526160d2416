/*
 * Callbacks through which the GPS sources report fixes, provider changes and used-satellite
 * counts.
 */
package com.zalravo.blackbox.gps;

import android.location.Location;

public interface AutoboyGpsListener {
    void onGpsStageChanged(int stages);
    void onProviderDisabled(String provider);
    void onProviderEnabled(String provider);
    void onLocationChanged(Location location);
}
