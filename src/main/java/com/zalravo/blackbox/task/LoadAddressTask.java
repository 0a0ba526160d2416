/*
 * Saves a GPS sample and looks up its street address in the background, then hands the sample back
 * through LoadAddressCallback. A sample marked address-only is just geocoded and never stored. Any
 * other sample is inserted into the database first, and only when it is flagged as its own order
 * and the insert succeeds is its address looked up and written back to that row. A lookup happens
 * only when the network is available and the address preference is on. A wake lock is held for the
 * whole background step.
 */
package com.zalravo.blackbox.task;

import android.content.Context;
import android.location.Geocoder;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.zalravo.blackbox.common.Common;
import com.zalravo.blackbox.common.GeoHelper;
import com.zalravo.blackbox.common.LocationHelper;
import com.zalravo.blackbox.common.YWMLog;
import com.zalravo.blackbox.db.DBHelper;
import com.zalravo.blackbox.gps.geocoord.GoogleGeoCodeResponse;
import com.zalravo.blackbox.net.AsyncTaskResult;
import com.zalravo.blackbox.recode.RecordPreferences;
import com.zalravo.blackbox.recode.service.AutoBoyWakeLockManager;
import com.zalravo.blackbox.vo.GpsData;

public class LoadAddressTask extends TokAsyncTask {

    private final YWMLog logger = new YWMLog(LoadAddressTask.class);
    private LoadAddressCallback loadAddressCallback;
    private final String OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
    private Context context;
    private int retryCount = 0;
    private final int MAX_RETRY_COUNT = 5;

    public LoadAddressTask(Context mContext, LoadAddressCallback loadAddressCallback) {
        this.context = mContext;
        this.loadAddressCallback = loadAddressCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AsyncTaskResult<Object> doInBackground(Object... params) {
        try {
            // params[0] must be a GpsData; any other type throws, is caught, and ends as an error
            // result with no callback.
            GpsData mGpsDo = (GpsData) params[0];
            AutoBoyWakeLockManager.start(context, LoadAddressTask.class.getName());
            if(mGpsDo.isLoadAddressOnly()) {
                if(Common.isNetworkAvailable(context) && RecordPreferences.isUseAddress(context)) {
                    String oAddress = location2Address(mGpsDo);
                    mGpsDo.setAddress(oAddress);
                }
            } else {
                DBHelper mDBHelper = new DBHelper(context);
                // A return value above -1 is treated as the new row id, which the later address
                // update needs.
                long rtnIdx = mDBHelper.insertLocation(mGpsDo);
                if(mGpsDo.isMyOrder() && rtnIdx > -1) {
                    mGpsDo.setLastedLocationRowId(rtnIdx);
                    if(Common.isNetworkAvailable(context) && RecordPreferences.isUseAddress(context)) {
                        String oAddress = location2Address(mGpsDo);
                        mGpsDo.setAddress(oAddress);
                        // An empty lookup leaves the stored row without an address.
                        if(!TextUtils.isEmpty(mGpsDo.getAddress())) {
                            mDBHelper.updateField("TLOCATION", "IDX", mGpsDo.getLastedLocationRowId(), "ADDRESS", mGpsDo.getAddress());
                        }
                    }
                }
            }
            // The same object is returned even if no lookup ran, so its address may be unchanged
            // or null.
            return new AsyncTaskResult<Object>(mGpsDo);
        } catch (Exception e) {
            e.printStackTrace();
            return new AsyncTaskResult<Object>(e);
        } finally {
            AutoBoyWakeLockManager.stop(context, LoadAddressTask.class.getName());
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Object> result) {
        super.onPostExecute(result);
        // An error result gets no callback, so the caller is not told about failures.
        if(!result.existError()) {
            GpsData gpsDo = (GpsData) result.getResult();
            if(loadAddressCallback != null && gpsDo != null) {
                loadAddressCallback.setGpsData(gpsDo);
            }
        }
    }

    /**
     * Resolves the address with the platform Geocoder through GeoHelper.
     */
    private String location2Address(GpsData gpsDo) {
        Geocoder geocoder = new Geocoder(context);
        LatLng gpsLatLng = new LatLng(gpsDo.getLat(), gpsDo.getLon());
        return GeoHelper.geoCoding(context, geocoder, gpsLatLng);
    }

    /**
     * Sends "lat,lon" to LocationHelper.translate and returns the first formatted address only
     * when the status is "OK" and there is at least one result; otherwise, or on any exception, it
     * returns null.
     */
    private String location2Address(GpsData gpsDo, boolean isR) {
        try {
            String oLatLon = String.format("%s,%s", gpsDo.getLat(), gpsDo.getLon());
            LocationHelper locationHelper = new LocationHelper(context);
            GoogleGeoCodeResponse geoCodeResponse = locationHelper.translate(oLatLon);
            if (geoCodeResponse != null) {
                logger.e("status->" + geoCodeResponse.getStatus());
                if ("OK".equals(geoCodeResponse.getStatus()) && geoCodeResponse.getResults().length > 0) {
                    return geoCodeResponse.getResults()[0].getFormatted_address();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public interface LoadAddressCallback {
        void setGpsData(GpsData gpsDo);
    }
}
