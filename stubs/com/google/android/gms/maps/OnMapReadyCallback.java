// Stand-in for the Google Maps Android API, holding only what MapsActivity calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
  void onMapReady(GoogleMap googleMap);
}
