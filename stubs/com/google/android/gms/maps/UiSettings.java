// Stand-in for the Google Maps Android API, holding only what MapsActivity calls.
package com.google.android.gms.maps;

public final class UiSettings {
  private boolean zoomControls;
  private boolean mapToolbar;
  private boolean compass;

  public void setZoomControlsEnabled(boolean enabled) {
    zoomControls = enabled;
  }

  public boolean isZoomControlsEnabled() {
    return zoomControls;
  }

  public void setMapToolbarEnabled(boolean enabled) {
    mapToolbar = enabled;
  }

  public boolean isMapToolbarEnabled() {
    return mapToolbar;
  }

  public void setCompassEnabled(boolean enabled) {
    compass = enabled;
  }

  public boolean isCompassEnabled() {
    return compass;
  }
}
