package com.selmetec.palmtaxi.client.utils;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking nearby-places search; call it off the main thread. The service root is the
 * "palmtaxi.places" system property.
 */
public class NearbyPlaces {

    private static final String KEY = "YOUR_GOOGLE_PLACES_SERVER_KEY";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Places within radius metres of lat,lng; a null type means any type.
     */
    public PlacesList search(double lat, double lng, double radius, String type) throws IOException {
        String base = System.getProperty("palmtaxi.places", "https://maps.googleapis.com/maps/api/place/");
        HttpUrl.Builder url = HttpUrl.parse(base + "nearbysearch/json").newBuilder()
                .addQueryParameter("location", lat + "," + lng)
                .addQueryParameter("radius", String.valueOf((int) radius));
        if (type != null) {
            url.addQueryParameter("type", type);
        }
        url.addQueryParameter("key", KEY);

        try (Response response = CLIENT.newCall(new Request.Builder().url(url.build()).build()).execute()) {
            return new Gson().fromJson(response.body().charStream(), PlacesList.class);
        }
    }
}
