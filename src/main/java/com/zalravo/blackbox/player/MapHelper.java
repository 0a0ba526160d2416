/*
 * Static helpers that set up a GoogleMap with fixed display settings and the caller's listeners,
 * and move its camera at once without animation.
 */
package com.zalravo.blackbox.player;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;

public class MapHelper {

    public static void initMap(Context context, GoogleMap map,
                               GoogleMap.OnMarkerClickListener markerClickListener,
                               GoogleMap.InfoWindowAdapter infoWindowAdapter,
                               GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener) {

        // A null map makes initMap a no-op; setZoom and moveCameraTo have no such check and need a
        // non-null map.
        if (map == null) return;

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setIndoorEnabled(false);

        map.setInfoWindowAdapter(infoWindowAdapter);
        map.setOnMarkerClickListener(markerClickListener);

        UiSettings uiSettings = map.getUiSettings();

        //GPS setting
        map.setMyLocationEnabled(true);
        // The my-location layer is switched on just above, so location permission must already be
        // granted; the listener then receives position updates.
        map.setOnMyLocationChangeListener(onMyLocationChangeListener);


        // Rotation, tilt, zoom buttons, compass and the my-location button are all turned off, so
        // panning and zoom gestures remain.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);

    }

    public static void setZoom(GoogleMap map, int zoomLevel) {
        map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }

    public static void moveCameraTo(GoogleMap map, LatLng location, int zoomLevel) {
        // Centres on the location and applies the zoom level in a single camera step.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
    }
}
