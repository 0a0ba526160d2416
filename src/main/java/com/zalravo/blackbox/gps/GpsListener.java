/*
 * Receives locations, satellite fix counts and GPS provider on/off changes from both providers.
 */
package com.zalravo.blackbox.gps;

import android.location.Location;

public interface GpsListener  {

	void onLocationChanged(Location location);

	void onFixCountChanged(int fixCount);


	void onProviderDisabled(String provider);
	void onProviderEnabled(String provider);
}
