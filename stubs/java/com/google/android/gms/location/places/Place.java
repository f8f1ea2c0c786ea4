// Stand-in for Google Play services' Place: one entry of the place list stubs/places.json.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    String id;
    String name;
    String address;
    double lat;
    double lng;

    private Place() {
    }

    public Place freeze() {
        return this;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }
}
