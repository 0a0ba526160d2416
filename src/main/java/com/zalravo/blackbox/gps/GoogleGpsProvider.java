/*
 * Delivers locations from the fused location API of Google Play services to a GpsListener, with
 * satellite counts and provider on/off changes from LocationManager. start connects the API
 * client, registers a broadcast receiver for provider changes and adds a GPS status listener; stop
 * reverses each of these. Updates are requested only once the client reports it is connected. When
 * a connection fails or is suspended while running, start is retried after one second on the main
 * thread.
 */
package com.zalravo.blackbox.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util2.LocationValidator;

import java.util.Calendar;

public class GoogleGpsProvider extends BaseGpsProvider implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GpsStatus.Listener{

    private final Logger log = new Logger(GoogleGpsProvider.class);

    private Context context;
    private GoogleApiClient apiClient;

    /**
     * Separate from the inherited locationManager, which this class never sets; buildClient
     * creates it.
     */
    private LocationManager locationManager2;
    private GpsListener listener;
    private boolean running = false;

    /**
     * Bound to the main looper, so delayed retries of start run on the main thread.
     */
    private Handler handler;

    public GoogleGpsProvider(Context context, GpsListener listener){
        log.debug("GoogleGps created...");

        this.context = context;
        this.listener = listener;

        handler = new Handler(Looper.getMainLooper());
        buildClient();
    }


    /**
     * Interval and fastest interval of 0 ask for fixes as often as the fused provider can deliver
     * them.
     */
    private void requestUpdates(){

        LocationRequest request = new LocationRequest();

        request.setInterval(0);
        request.setFastestInterval(0);

        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if(hasLocationPermission(context)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    apiClient, request, this);
        }
    }

    /**
     * Removal is attempted only while the client is connected.
     */
    private void removeUpdates(){
        if(!hasLocationPermission(context)) return;


        if(apiClient != null && apiClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    @Override
    public void start() {
        if(!hasLocationPermission(context)) return;


        // Set before connecting, so failure callbacks during the connection schedule a retry.
        this.running = true;

        if(apiClient == null){
            buildClient();
        }

        if(apiClient != null && !apiClient.isConnected()){
            apiClient.connect();
        }

        context.registerReceiver(providerReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // This listener feeds onGpsStatusChanged with satellite counts.
        if(hasLocationPermission(context)) {
            locationManager2.addGpsStatusListener(this);
        }
    }



    @Override
    public void stop() {
        if(!hasLocationPermission(context)) return;

        // Cleared first, so connection callbacks after this point do not schedule new retries.
        this.running = false;

        removeUpdates();


        if(apiClient != null && apiClient.isConnected()){
            apiClient.disconnect();
        }

        // Drops a retry that is still queued, so the provider does not restart after stop.
        handler.removeCallbacks(pollRunnable);

        // unregisterReceiver throws when the receiver is not registered; that case is only logged.
        try{
            context.unregisterReceiver(providerReceiver);
        } catch(Exception e){
            log.warn("gpsProviderDetector failed..." + e.getMessage());
        }

        locationManager2.removeGpsStatusListener(this);
    }




    /**
     * Posted after a failed or suspended connection, and simply runs start again.
     */
    private Runnable pollRunnable = new Runnable(){
        @Override
        public void run() {
            start();
        }};



    /**
     * Connection callbacks and failures are delivered back to this object.
     */
    protected synchronized void buildClient() {
        apiClient = new GoogleApiClient.Builder(context)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API).build();


        locationManager2 =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }





    /**
     * On each provider change, it reports the current GPS enabled state rather than what changed.
     */
    private BroadcastReceiver providerReceiver = new BroadcastReceiver(){// Broadcast receiver

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) return;

            if(LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())){
                if(locationManager2.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    listener.onProviderEnabled(LocationManager.GPS_PROVIDER);
                } else{
                    listener.onProviderDisabled(LocationManager.GPS_PROVIDER);
                }
            }
        }
    };


    //=========================================================
    // ConnectionCallback
    //=========================================================
    @Override
    public void onConnected(Bundle bundle) {
        // The last known location is passed to the listener without the validity or accuracy
        // filters, before updates are requested.
        if(hasLocationPermission(context)) {

            Location location =
                    LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (location != null) {
                listener.onLocationChanged(location);
            }
        }

        requestUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Retries after one second only while running; after stop nothing is scheduled.
        if(running){
            handler.postDelayed(pollRunnable, 1000);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if(running){
            handler.postDelayed(pollRunnable, 1000);
        }
    }



    /**
     * Forwards the fix count directly and never sends a stopped location the way the
     * LocationManager provider does.
     */
    @Override
    public void onGpsStatusChanged(int event) {
        if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            if (!hasLocationPermission(context)) return;

            GpsStatus gpsStatus = locationManager2.getGpsStatus(null);
            int fixCount = countFixedSatellites(gpsStatus);
            listener.onFixCountChanged(fixCount);
        }
    }


    /**
     * Uses the same validity and accuracy filters as the LocationManager provider. It does not
     * throttle and does not update lastLocation.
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

        if(location.getTime() == 0) location.setTime(Calendar.getInstance().getTimeInMillis());

        listener.onLocationChanged(location);

    }


}
