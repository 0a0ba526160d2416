/*
 * Processes one GpsData fix in two modes. In the first mode it only looks up the fix's street
 * address. In the second it inserts the fix into the database and, for fixes flagged isMyOrder,
 * looks up the address and writes it back to the new row. An address lookup runs only while the
 * network is connected and the date stamp setting is on. A wake lock is held from just after the
 * fix is read until the work ends. After execution the possibly updated GpsData goes to the
 * listener, but only when no error occurred.
 */
package com.zalravo.blackbox.photo;

import android.content.Context;
import android.location.Geocoder;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.zalravo.blackbox.db.BlackboxDatabase;
import com.zalravo.blackbox.net.Result;
import com.zalravo.blackbox.recode.AppSettings;
import com.zalravo.blackbox.recode.service.WakeLockManager;
import com.zalravo.blackbox.util.AddressResolver;
import com.zalravo.blackbox.util.Logger;
import com.zalravo.blackbox.util.RecordingUtils;
import com.zalravo.blackbox.vo.GpsData;

public class GeocodeTask extends BaseAsyncTask {
    private final Logger logger = new Logger(GeocodeTask.class);
    private Context context;
    private GeocodeListener listener;

    public GeocodeTask(Context context, GeocodeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A new Geocoder is built on every call and the lookup is delegated to AddressResolver;
     * callers must handle an empty result.
     */
    private String reverseGeocode(GpsData gpsData) {
        Geocoder geocoder = new Geocoder(context);
        LatLng latLng = new LatLng(gpsData.getLat(), gpsData.getLon());
        return AddressResolver.getAddressFromLatLng(context, geocoder, latLng);
    }

    @Override
    protected Result<Object> doInBackground(Object... objects) {
        try {
            // The first argument must be a GpsData; a missing or wrong argument throws, and the
            // catch below turns that into an error Result.
            GpsData gpsData = (GpsData) objects[0];
            WakeLockManager.acquireIfEnabled(context, GeocodeTask.class.getName());
            if (gpsData.isLoadAddressOnly()) {
                if (RecordingUtils.isNetworkConnected(context)) {
                    if (AppSettings.isDateStampEnabled(context)) {
                        String address = reverseGeocode(gpsData);
                        gpsData.setAddress(address);
                    }
                }
            } else {
                BlackboxDatabase db = new BlackboxDatabase(context);
                long id = db.insertGpsData(gpsData);
                // Only a non-negative row id counts as a stored fix, and the id is kept on the
                // object so the address update can target that row.
                if (gpsData.isMyOrder() && id > -1) {
                    gpsData.setLastedLocationRowId(id);
                    if (RecordingUtils.isNetworkConnected(context)) {
                        if (AppSettings.isDateStampEnabled(context)) {
                            String address = reverseGeocode(gpsData);
                            gpsData.setAddress(address);
                            // The row is updated only with a non-empty address, so a failed lookup
                            // leaves the stored ADDRESS column as it was inserted.
                            if (!TextUtils.isEmpty(gpsData.getAddress())) {
                                db.updateStringColumn("TLOCATION", "IDX", gpsData.getLastedLocationRowId(), "ADDRESS", gpsData.getAddress());
                            }
                        }
                    }
                }
            }
            return new Result<Object>(gpsData);
        } catch (Exception e) {
            e.printStackTrace();
            return new Result<Object>(e);
        } finally {
            // The release sits in finally so the wake lock is given back on both the success and
            // exception paths.
            WakeLockManager.releaseIfEnabled(context, GeocodeTask.class.getName());
        }
    }

    @Override
    protected void onPostExecute(Result<Object> objectResult) {
        super.onPostExecute(objectResult);
        // Errors are not passed to the listener; it hears only about successful runs with a
        // non-null fix.
        if (!objectResult.hasError()) {
            GpsData gpsData = (GpsData) objectResult.getValue();
            if (listener != null && gpsData != null) {
                listener.onAddressLoaded(gpsData);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public interface GeocodeListener {
        public void onAddressLoaded(GpsData gpsData);
    }
}
