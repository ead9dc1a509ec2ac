/*
 * Shows one location on a hybrid map with a marker. onCreate finds the map fragment and requests
 * the map asynchronously. onMapReady receives the map, turns on zoom, toolbar and compass
 * controls, and places an airplane marker at the intent's "lat" and "long" extras, titled with
 * "name". The camera then centres on that marker at zoom 12.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import au.com.norbeza.android.intellipilot.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity
implements OnMapReadyCallback {
    private GoogleMap map;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(true);
        map.getUiSettings().setCompassEnabled(true);

        // Place a marker at the position passed in the intent.
        Intent intent = getIntent();
        // A missing "lat" or "long" extra defaults to 0, so with neither extra the marker lands at
        // latitude 0, longitude 0.
        LatLng location = new LatLng(intent.getDoubleExtra("lat", 0),
                intent.getDoubleExtra("long", 0));
        BitmapDescriptor icon
            = BitmapDescriptorFactory.fromResource(R.drawable.airplane);
        map.addMarker(new MarkerOptions()
                .position(location)
                .title(intent.getStringExtra("name"))
                .icon(icon));

        // moveCamera jumps straight to the view with no animation.
        map.moveCamera(
            CameraUpdateFactory
                .newLatLngZoom(location, 12));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment
            = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady on this activity, so no map calls can be made
        // while onCreate runs.
        mapFragment.getMapAsync(this);
    }
}
