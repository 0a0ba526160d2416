/*
 * Turns a coordinate into a single-line street address through the platform Geocoder, asking for
 * at most one match and returning the first address line of that match. A null result list, an
 * empty list, an I/O failure during the lookup and any other exception all give null, so callers
 * must handle null for every failure.
 */
package com.zalravo.blackbox.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class AddressResolver {
  private static final Logger log = new Logger(AddressResolver.class);
  private static final DecimalFormat latlngFmt = new DecimalFormat("###.##");

  public static String getAddressFromLatLng(Context context, Geocoder geocoder, LatLng location) {
    String address = null;

    try {
      List<Address> addrList = geocoder.getFromLocation(
        location.latitude, location.longitude, 1);
      if (addrList == null ) {
      } else {
        listscope: {
          if (addrList.size() > 0) {
            Address addr = addrList.get(0);
            address = addr.getAddressLine(0);
            break listscope;
          }

          address = null;
        }
      }
    } catch (IOException e) {
      log.debug(e.getMessage());
      return null;
    } catch (Exception e) {
      log.debug(e.getMessage());
      return null;
    }

    return address;
  }
}
