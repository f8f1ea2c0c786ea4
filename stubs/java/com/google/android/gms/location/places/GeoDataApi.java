// Stand-in for Google Play services' GeoDataApi: suggestions and details from the classpath resource /stubs/places.json.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class GeoDataApi {
    private static List<Place> places;

    GeoDataApi() {
    }

    /**
     * The place list is read once and reused for every query. The real API asks Google's servers
     * on each request.
     */
    private static synchronized List<Place> places() {
        if (places == null)
            places = Arrays.asList(new Gson().fromJson(new InputStreamReader(
                    GeoDataApi.class.getResourceAsStream("/stubs/places.json"), StandardCharsets.UTF_8), Place[].class));
        return places;
    }

    /** The places whose name or address contains the query, ignoring case; the bounds and filter are ignored. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        String match = query.toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> found = new ArrayList<>();
        for (Place place : places())
            if (place.name.toLowerCase(Locale.ROOT).contains(match) || place.address.toLowerCase(Locale.ROOT).contains(match))
                found.add(new AutocompletePrediction(place));
        return new PendingResult<>(new AutocompletePredictionBuffer(found));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (Place place : places())
            if (Arrays.asList(placeIds).contains(place.id))
                found.add(place);
        return new PendingResult<>(new PlaceBuffer(found));
    }
}
