// Stand-in for the googledirection library's Leg: a route's points with their distance and duration.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class Leg {
    private final ArrayList<LatLng> directionPoint;
    private final Info distance;
    private final Info duration;

    public Leg(ArrayList<LatLng> directionPoint, Info distance, Info duration) {
        this.directionPoint = directionPoint;
        this.distance = distance;
        this.duration = duration;
    }

    /**
     * Returns the constructor's list; the library's Leg decodes it from its steps.
     */
    public ArrayList<LatLng> getDirectionPoint() {
        return directionPoint;
    }

    public Info getDistance() {
        return distance;
    }

    public Info getDuration() {
        return duration;
    }
}
