// Stand-in for the Google Maps Android API, holding only what MapsActivity calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
  /** The map handed to every getMapAsync callback. */
  public final GoogleMap map = new GoogleMap();

  /** A fragment declared in a layout must make a view. */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return new View(inflater.getContext());
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    callback.onMapReady(map);
  }
}
