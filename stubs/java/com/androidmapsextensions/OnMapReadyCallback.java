// Stand-in for android-maps-extensions' OnMapReadyCallback: receives the map from MapView.getExtendedMapAsync.
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
