/*
 * Plain row data that fragments fill and the list adapter draws.
 */
package com.selmetec.palmtaxi.client.favorites;

import android.location.Location;

public class FavoriteModel {
    int id;
    String title, detail;
    int resource;
    Location location;
}
