/*
 * Runs the platform GPS provider for a LocationListener and logs satellite status, using a worker
 * thread with its own Looper. When GPS is enabled in preferences, startListening requests updates
 * and starts the thread. run prepares a Looper, requests updates on it and blocks in Looper.loop
 * until stopListening quits that Looper. mRunning and mLooper pass between the two threads under
 * the instance lock. stopListening also removes the updates and interrupts the idle loop.
 */
package com.zalravo.blackbox.gps;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.recode.RecordPreferences;

public class MyGpsManager implements GpsStatus.Listener, Runnable {
    /**
     * Sleep step of the idle loop in run; the interrupt in stopListening cuts it short.
     */
    private static final int THREAD_IDLE_LOOP_DELAY = 1 * 1000; // 1 second

    private final Logger logger = new Logger(MyGpsManager.class);

    private Context mContext;
    private LocationManager mLocationManager;
    private GpsStatus mGpsStatus = null;
    private boolean mRunning = false;
    private Thread mThread;
    private Looper mLooper;
    private LocationListener locationListener;

    public MyGpsManager(Context context, LocationListener listener) {
        mContext = context;
        locationListener = listener;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startListening() {
        if (!RecordPreferences.isUseGps(mContext))
            return;
        
        if (mRunning) return;

        mRunning = true;

        // No minimum time or distance, so every fix goes to locationListener; without a Looper
        // argument, the calling thread must have a Looper.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

        mThread = new Thread(this);
        mThread.start();
    }

    public void stopListening() {
        if (!mRunning) return;

        // Clearing mRunning and quitting mLooper under the same lock as prepareLooper means a stop
        // either finds the worker's Looper to quit or makes the worker quit it as soon as it is
        // created.
        synchronized (this) {
            mRunning = false;
            if (mLooper != null) {
                mLooper.quit();
                mLooper = null;
            }
        }

        unregisterGPSStatusListener();

        mLocationManager.removeUpdates(locationListener);

        mThread.interrupt();
        mThread = null;
    }

    public void registerGPSStatusListener() {
        try {
            if (mLocationManager.addGpsStatusListener(this)) {
                logger.error("GPS Connected");
            }
        } catch (java.lang.SecurityException e) {
            logger.error("No permission to use GPS");

        }
    }

    public void unregisterGPSStatusListener() {
        mLocationManager.removeGpsStatusListener(this);
    }

    @Override
    public void onGpsStatusChanged(int event) {
        logger.error("onGpsStatusChanged");
        // Passing the previous object lets getGpsStatus refill it instead of allocating a new one.
        mGpsStatus = mLocationManager.getGpsStatus(mGpsStatus);
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                logger.error("Have GPS fix");
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                for (GpsSatellite satellite : mGpsStatus.getSatellites()) {
                    logger.error(String.format(
                                    "GPS sat %d: %.1f",
                                    satellite.getPrn(), satellite.getSnr()));
                }
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                logger.error("GPS on");
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                logger.error("GPS off");
                break;
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void run() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            prepareLooper();
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            // Blocks until the Looper is quit by stopListening or prepareLooper, so the lines
            // after it run only once a stop has begun.
            Looper.loop();
            Looper.myLooper().quit();

            registerGPSStatusListener();
        } else {
            prepareLooper();
            Looper.loop();
            Looper.myLooper().quit();
        }

        // Waits, waking each second, until mRunning is false, then unregisters the status
        // listener.
        while (mRunning) {
            try {
                Thread.sleep(this.THREAD_IDLE_LOOP_DELAY);
            } catch (InterruptedException e) {
            }
        }
        unregisterGPSStatusListener();
    }

    private void prepareLooper() {
        Looper.prepare();
        synchronized (this) {
            mLooper = Looper.myLooper();
            // If a stop ran before this Looper existed, quitting it here makes the coming
            // Looper.loop return at once.
            if (!mRunning) mLooper.quit();
        }
    }
}
