// Stand-in for the Google Maps Android API, holding only what MapsActivity calls.
package com.google.android.gms.maps;

public final class UiSettings {
  public void setZoomControlsEnabled(boolean enabled) {
  }

  public void setMapToolbarEnabled(boolean enabled) {
  }

  public void setCompassEnabled(boolean enabled) {
  }
}
