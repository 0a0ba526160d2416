/*
 * Delivers fixes from the fused location provider of Google Play services to an
 * AutoboyGpsListener, while the platform LocationManager supplies satellite counts and GPS on/off
 * changes. startLocationService marks the source running and connects the client, and onConnected
 * then passes on the last known location and requests high-accuracy updates. If the connection is
 * suspended or fails while running, startRunnable retries the start after one second.
 * stopLocationService clears the running flag, removes updates, disconnects, cancels that retry
 * and unregisters the receiver and status listener. Accepted fixes are forwarded without an
 * interval throttle, and lastLocation is not set here.
 */
package com.zalravo.blackbox.gps;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.LocationUtils;

import java.util.Calendar;

public class GoogleGps extends AutoboyGps implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GpsStatus.Listener {
    private final Logger logger = new Logger(GoogleGps.class);

    private GoogleApiClient mGoogleApiClient;
    private LocationManager locationManager;
    private Context context;
    private AutoboyGpsListener listener;

    /**
     * Gates the one-second retry in onConnectionSuspended and onConnectionFailed, so after a stop
     * no new retry is scheduled.
     */
    private boolean isRunning = false;

    public GoogleGps(Context context, AutoboyGpsListener listener){
        logger.error("GoogleGps created...");
        this.context = context;
        this.listener = listener;

        // A Handler built without a looper binds to the constructing thread's looper, so retries
        // run on that thread, and constructing on a thread without one throws.
        handler = new Handler();
        buildGoogleApiClient();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(@Nullable Bundle bundle) {
        if(isPermissionOK(context)) {
            // This last known fix bypasses the accuracy filter in onLocationChanged.
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(location != null){
                listener.onLocationChanged(location);
            }
        }

        // Updates are requested only here, because the fused API needs a connected client.
        startLocationUpdate();
    }

    private Handler handler;
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            startLocationService();
        }
    };

    @Override
    public void onConnectionSuspended(int i) {
        if(isRunning)
            handler.postDelayed(startRunnable,1000);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if(isRunning)
            handler.postDelayed(startRunnable,1000);
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdate(){
        LocationRequest mLocationRequest = new LocationRequest();
        // An interval of 0 with high accuracy asks for fixes as fast as the provider produces
        // them.
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if(isPermissionOK(context))
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    private void stopLocationUpdate(){
        if(!isPermissionOK(context))
            return;

        // Removing updates needs a connected client, which is why stopLocationService calls this
        // before disconnecting.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            // unregister Location Listener
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Builds the client but does not connect it; connecting happens in startLocationService.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startLocationService() {
        if(!this.isPermissionOK(context))
            return;

        isRunning = true;
        // The client is rebuilt only if missing; an existing one is reused and connected only when
        // not already connected.
        if(mGoogleApiClient == null)
            buildGoogleApiClient();

        if(mGoogleApiClient != null && !mGoogleApiClient.isConnected()){
            mGoogleApiClient.connect();
        }

        // Registered on each start; unregistering a receiver that is not registered throws, which
        // stopLocationService catches and logs.
        context.registerReceiver(gpsProviderDetector, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        if(isPermissionOK(context))
            locationManager.addGpsStatusListener(this);
    }

    public void stopLocationService() {
        if(!this.isPermissionOK(context))
            return;

        isRunning = false;

        stopLocationUpdate();

        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
        }

        // Drops any pending retry so a stopped source does not restart itself.
        handler.removeCallbacks(startRunnable);

        try{
            context.unregisterReceiver(gpsProviderDetector);
        } catch (Exception e){
            logger.warn("gpsProviderDetector failed..." + e.getMessage());
        }

        locationManager.removeGpsStatusListener(this);
    }

    private BroadcastReceiver gpsProviderDetector = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any provider change triggers a report, with the GPS state read from LocationManager
            // rather than from the intent.
            if(intent != null && LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    listener.onProviderEnabled(LocationManager.GPS_PROVIDER);
                } else {
                    listener.onProviderDisabled(LocationManager.GPS_PROVIDER);
                }
            }
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        if (location == null)
            return;

        if (!LocationUtils.isValidLocation(location)) {
            logger.warn("Ignore onLocationChangedAsync. location is invalid.");
            return;
        }

        // 측정 오차가 Setting 값 보다 크면 무시한다.
        if (location.hasAccuracy() == false || location.getAccuracy() <= 0 || location.getAccuracy() > recordingGpsAccuracy)
            return;

        // A fix reaching here has passed the validity check and the accuracy window (0,
        // recordingGpsAccuracy]; a missing timestamp gets the wall-clock time.
        if(location.getTime() == 0){
            location.setTime(Calendar.getInstance().getTimeInMillis());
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

                // Only the used-in-fix count is reported; this source does no zero-speed stop
                // detection.
                GpsStatus status = locationManager.getGpsStatus(null);
                int count = getGpsCount(status);
                listener.onGpsStageChanged(count);
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                break;
        }
    }
}
