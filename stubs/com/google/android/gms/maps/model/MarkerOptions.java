// Stand-in for the Google Maps Android API, holding only what MapsActivity calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
  private LatLng position;
  private String title;

  public MarkerOptions position(LatLng latLng) {
    position = latLng;
    return this;
  }

  public LatLng getPosition() {
    return position;
  }

  public MarkerOptions title(String text) {
    title = text;
    return this;
  }

  public String getTitle() {
    return title;
  }

  public MarkerOptions icon(BitmapDescriptor descriptor) {
    return this;
  }
}
