// Stand-in for Google Play services' UiSettings: takes the map's control flags; the stand-in map has no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }
}
