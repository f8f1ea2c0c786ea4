// Stand-in for android-maps-extensions' MarkerOptions: the settings of a marker to add.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {
    LatLng position;
    int clusterGroup;
    Object data;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    // Not kept: the map view draws every marker as a dot.
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions clusterGroup(int clusterGroup) {
        this.clusterGroup = clusterGroup;
        return this;
    }

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }
}
