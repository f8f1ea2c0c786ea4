package com.selmetec.palmtaxi.client.utils;

import java.util.List;

/**
 * One nearby-places search result; field names are the JSON keys.
 */
public class Place {

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }

    public String name;
    public String vicinity;
    public Geometry geometry;
    public List<String> types;

    /**
     * True for towns, districts and other administrative areas, which are not places to go to.
     */
    public boolean isAdminArea() {
        if (types != null) {
            for (String type : types) {
                if (type.equals("political") || type.startsWith("locality") || type.startsWith("sublocality")
                        || type.startsWith("administrative_area")) {
                    return true;
                }
            }
        }
        return false;
    }
}
