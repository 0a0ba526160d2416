/*
 * Feeds fixes from the platform GPS provider to an AutoboyGpsListener, filtering them by accuracy
 * and throttling them through the shared lastLocation under mutex. startLocationService first
 * hands over the last known location when the GPS preference is on, then subscribes to updates and
 * satellite status. stopLocationService undoes both, and isGpsStarted turns repeated starts or
 * stops into no-ops. Satellite-status events report the used-in-fix count. When fewer than three
 * satellites are in use, they also synthesize a zero-speed fix so the listener sees the vehicle
 * stop.
 */
package com.zalravo.blackbox.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.util.GpsUtil;
import com.zalravo.blackbox.util.LocationUtils;

import java.util.Calendar;

public class AndroidGps extends AutoboyGps implements LocationListener, GpsStatus.Listener {
    private final Logger logger = new Logger(AndroidGps.class);
    private AutoboyGpsListener listener;
    private Context context;

    /**
     * Set only once the update request succeeds, so a failed request leaves the service startable
     * again.
     */
    private boolean isGpsStarted;

    public AndroidGps(Context context, AutoboyGpsListener listener){
        logger.error("AndroidGps created...");
        this.context = context;
        this.listener = listener;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void startLocationService() {
        if(!this.isPermissionOK(context))
            return;
        if(isGpsStarted){
            return;
        }

        if(RecordPreferences.isUseGps(context)){
            // This cached fix goes straight to the listener without the accuracy or interval
            // checks in onLocationChanged.
            Location location = GpsUtil.getLastKnownLocation(context);
            if(location != null){
                listener.onLocationChanged(location);
            }
        }

        try {
            locationManager.addGpsStatusListener(this);
            // Updates at most every 1000 ms and 1 m of movement; an IllegalArgumentException is
            // logged and leaves isGpsStarted false.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            isGpsStarted = true;
        } catch (IllegalArgumentException e){
            logger.warn("GPS_PROVIDER is not available..." + e.getMessage());
        }
    }

    public void stopLocationService() {
        if(isGpsStarted) {
            locationManager.removeGpsStatusListener(this);
            locationManager.removeUpdates(this);
            isGpsStarted = false;
        }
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
    public void onLocationChanged(Location location) {
        if (location == null)
            return;

        // A valid fix must also report an accuracy in (0, recordingGpsAccuracy] metres; with the
        // default 50, a 30 m fix passes, while a 60 m fix or one with no accuracy is dropped.
        if (!LocationUtils.isValidLocation(location)) {
            logger.warn("Ignore onLocationChangedAsync. location is invalid.");
            return;
        }

        // 측정 오차가 설정된 정확도 값 보다 크면 무시한다.
        if (location.hasAccuracy() == false || location.getAccuracy() <= 0 || location.getAccuracy() > recordingGpsAccuracy)
            return;

        // 과도하게 자주 업데이트 하면, 렉이 걸릴 수 있음...
        long currentTimes = Calendar.getInstance().getTimeInMillis();

        // A fix with no timestamp gets the wall-clock time, so the interval check and the later
        // stop check have a time to compare.
        if(location.getTime() == 0){
            location.setTime(currentTimes);
        }

        synchronized (mutex){
            if(lastLocation != null) {
                // Wall-clock now minus the previous fix's own time; e.g. previous 10000 ms and now
                // 10400 ms gives 400 < 500, so this fix is dropped and lastLocation keeps the
                // older one.
                long timeDelta = currentTimes - lastLocation.getTime();

                if (timeDelta < GPS_SHOWN_CHECK_INTERVAL_MIN) {
                    return;
                }
            }

            // Only fixes that pass the throttle become lastLocation, which onGpsStatusChanged
            // reads for the stop check.
            lastLocation = location;

            logger.error("onLocationChanged : " + lastLocation.getSpeed());
        }

        // 콜백
        listener.onLocationChanged(location);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onGpsStatusChanged(int i) {
        switch (i){
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // GPS 값이 변경 되었을 때 아래를 반복 한다.
                if(!this.isPermissionOK(context))
                    return;

                GpsStatus status = locationManager.getGpsStatus(null);
                int count = getGpsCount(status);
                listener.onGpsStageChanged(count);
                logger.error("satellite-count  : " + count);

                // 차량 키 off에 의한 Gps 정지를 알기 위한 로직 시작
                if(count < 3){
                    // With fewer than three satellites in use, a last fix that was moving and is
                    // at least 1500 ms old is copied, stamped now, set to speed 0 and sent through
                    // onLocationChanged; e.g. moving fix at 10000 ms, now 11600 ms gives 1600 >=
                    // 1500. Once accepted it becomes lastLocation, so its zero speed stops further
                    // copies.
                    Location location = null;
                    synchronized (mutex){
                        if(lastLocation != null && lastLocation.getSpeed() > 0){
                            // A copy, so rewriting time and speed leaves the stored fix untouched.
                            location = new Location(lastLocation);
                        }
                    }

                    if(location != null) {
                        long currentTimes = Calendar.getInstance().getTimeInMillis();
                        long timeDelta = currentTimes - lastLocation.getTime();
                        if(timeDelta >= GPS_HIDDEN_CHECK_INTERVAL_MAX){
                            location.setTime(currentTimes);
                            location.setSpeed(0);
                            onLocationChanged(location);
                        }
                    }
                }
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                break;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
