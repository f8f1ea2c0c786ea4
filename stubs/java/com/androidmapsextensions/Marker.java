// Stand-in for android-maps-extensions' Marker: a marker kept in the in-memory map.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class Marker {
    private final GoogleMap map;
    private final int clusterGroup;
    private LatLng position;
    private Object data;

    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        clusterGroup = options.clusterGroup;
        position = options.position;
        data = options.data;
    }

    public void remove() {
        map.markers.remove(this);
        map.changed();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.changed();
    }

    /** Moves at once; the stand-in does not animate. */
    public void animatePosition(LatLng position) {
        setPosition(position);
    }

    // The map view draws every marker as a dot, so the icon, texts and info window are not kept.
    public void setIcon(BitmapDescriptor icon) {
    }

    public void setTitle(String title) {
    }

    public void setSnippet(String snippet) {
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getClusterGroup() {
        return clusterGroup;
    }
}
