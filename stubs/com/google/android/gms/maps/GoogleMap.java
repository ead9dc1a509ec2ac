// Stand-in for the Google Maps Android API, holding only what MapsActivity calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
  public static final int MAP_TYPE_HYBRID = 4;

  private final UiSettings uiSettings = new UiSettings();
  private int mapType;
  /** The last marker added. */
  public MarkerOptions marker;
  /** The last camera move. */
  public CameraUpdate camera;

  public void setMapType(int type) {
    mapType = type;
  }

  public int getMapType() {
    return mapType;
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void addMarker(MarkerOptions options) {
    marker = options;
  }

  public void moveCamera(CameraUpdate update) {
    camera = update;
  }
}
