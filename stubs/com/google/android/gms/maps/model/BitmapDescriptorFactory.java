// Stand-in for the Google Maps Android API, holding only what MapsActivity calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
  public static BitmapDescriptor fromResource(int resourceId) {
    return new BitmapDescriptor();
  }
}
