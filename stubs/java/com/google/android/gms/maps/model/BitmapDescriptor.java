// Stand-in for Google Play services' BitmapDescriptor: a marker image; the stand-in map draws markers as dots.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
