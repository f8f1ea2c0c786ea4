package com.selmetec.palmtaxi.client.utils;

import java.util.List;

/**
 * Reply of the nearby-places search; field names are the JSON keys.
 */
public class PlacesList {
    public String status;
    public List<Place> results;
}
