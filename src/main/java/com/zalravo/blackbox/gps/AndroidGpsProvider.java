/*
 * Delivers GPS fixes from LocationManager to a GpsListener, with accuracy filtering and
 * throttling. start registers a satellite-status source and requests updates every second or every
 * metre; stop undoes both, and the started flag makes repeated calls harmless. Satellite counts
 * flow through onFixCountChanged. When fewer than three satellites are in fix, it can send a
 * stopped copy of the last moving location through onLocationChanged. lastLocation, shared with
 * the status path, is guarded by the inherited lock.
 */
package com.zalravo.blackbox.gps;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util2.LocationUtils;
import com.zalravo.blackbox.util2.LocationValidator;

import java.util.Calendar;

public class AndroidGpsProvider extends BaseGpsProvider implements
        LocationListener, GpsStatus.Listener{

    private final Logger log = new Logger(AndroidGpsProvider.class);

    private Context context;
    private GpsListener listener;

    /**
     * Set only after registration succeeds, so a failed start can be retried and stop does nothing
     * unless start succeeded.
     */
    private boolean started;


    /**
     * Fills the inherited locationManager field, which start and stop use.
     */
    public AndroidGpsProvider(Context context, GpsListener listener){
        log.debug("AndroidGps created...");

        this.context = context;
        this.listener = listener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }



    /**
     * When capture is enabled, the last known location goes straight to the listener. It skips the
     * validity and accuracy filters and does not become lastLocation. From Android N on, the
     * GnssStatus callback is used; before that, the GpsStatus listener is used.
     */
    @Override
    public void start() {
        if(!hasLocationPermission(context)) return;

        if(started) return;

        if(AppSettings.isCaptureEnabled(context)){
            Location lastLocation = LocationUtils.getLastKnownLocation(context);
            if(lastLocation != null){
                listener.onLocationChanged(lastLocation);
            }
        }

        try{

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locationManager.registerGnssStatusCallback(gnssCallback());
            } else {
                locationManager.addGpsStatusListener(this);
            }
            // 1 sec
            // 1 meters
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);



            started = true;


        } catch(IllegalArgumentException e){
            // An IllegalArgumentException here, logged as the GPS provider being unavailable,
            // leaves started false.
            log.warn("GPS_PROVIDER is not available..." + e.getMessage());
        }
    }



    /**
     * The cached callback from gnssCallback() is the same instance that start registered, so
     * unregistering matches it.
     */
    @Override
    public void stop() {
        if(started){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locationManager.unregisterGnssStatusCallback(gnssCallback());
            } else {
                locationManager.removeGpsStatusListener(this);
            }
            locationManager.removeUpdates(this);

            started = false;
        }
    }





    /**
     * Created lazily and reused, so registration and removal see one instance. It is held as
     * Object and cast on each use.
     */
    private Object gnssCallback;

    private GnssStatus.Callback gnssCallback() {
        if (gnssCallback == null) {
            gnssCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    if(!hasLocationPermission(context)) return;
                    // Counts the satellites used in the current fix.
                    int fixCount = 0;
                    for (int i = 0; i < status.getSatelliteCount(); i++) {
                        if (status.usedInFix(i)) fixCount++;
                    }
                    onFixCountChanged(fixCount);
                }
            };
        }
        return (GnssStatus.Callback) gnssCallback;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Only satellite-status events are handled; other GpsStatus events are ignored.
        if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            if(!hasLocationPermission(context)) return;

            GpsStatus gpsStatus = locationManager.getGpsStatus(null);
            onFixCountChanged(countFixedSatellites(gpsStatus));
        }
    }

    /**
     * Reports the satellite fix count, from GpsStatus before Android N and GnssStatus from N on
     * (GpsStatus is refused from Android 11 on).
     */
    private void onFixCountChanged(int fixCount) {
        {
            listener.onFixCountChanged(fixCount);


            // too few satellites in fix
            if(fixCount < 3) {
                Location gpsLocation = null;
                // The copy is taken under the lock, so the speed and fields read are consistent
                // with each other.
                synchronized (lock){
                    if (lastLocation != null && lastLocation.getSpeed() > 0.0){
                        gpsLocation = new Location(lastLocation);
                    }
                }

                if(gpsLocation != null) {

                    long now = Calendar.getInstance().getTimeInMillis();

                    if(now - lastLocation.getTime() >= minIntervalMs) {
                        gpsLocation.setTime(now);
                        gpsLocation.setSpeed(0.0f);
                        onLocationChanged(gpsLocation);
                    }
                }
            }
        }
    }



    /**
     * Drops null or invalid locations, and those with missing, non-positive or over-50 accuracy. A
     * zero timestamp is replaced by now. Throttling compares now with the previous accepted fix's
     * timestamp: one stamped 300 ms ago blocks this fix. The listener is called outside the lock.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(location == null) return;

        if(!LocationValidator.isValidLocation(location)){
            log.warn("Ignore onLocationChangedAsync. location is invalid.");
            return;
        }

        if(!location.hasAccuracy() || location.getAccuracy() <= 0.0f || location.getAccuracy() > maxAccuracy) {
            return;
        }

        long now = Calendar.getInstance().getTimeInMillis();
        if(location.getTime() == 0) location.setTime(now);

        synchronized (lock) {
            if(lastLocation != null && (now - lastLocation.getTime() < minUpdateMs)) {
                return;
            }
            lastLocation = location;
            log.debug("onLocationChanged : " + lastLocation.getSpeed());
        }

        listener.onLocationChanged(location);
    }



    @Override
    public void onProviderDisabled(String provider) {
        listener.onProviderDisabled(provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        listener.onProviderEnabled(provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {


    }


}
