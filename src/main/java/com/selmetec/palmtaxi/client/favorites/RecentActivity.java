/*
 * Lets the user pick a destination, either by typing an address with place autocompletion or by
 * tapping an address from recent orders, and returns it to the caller as the activity result.
 * onCreate builds and connects a Google API client that both the autocomplete adapter and the
 * place lookup share, then starts loading recent orders into the list. Both pick paths end in
 * finishWithResult, which packs coordinates, name and address into a result Intent.
 * getFavoriteFromIntent turns that Intent back into a Favorite, and back returns RESULT_CANCELED
 * with no data.
 */
package com.selmetec.palmtaxi.client.favorites;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.order.AddressAutoCompleteAdapter;
import com.selmetec.palmtaxi.client.view.DelayAutoCompleteTextView;
import com.selmetec.palmtaxi.sdk.Favorite;
import com.selmetec.palmtaxi.sdk.Order;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentActivity extends BaseActivity {

    /**
     * Used as the autocomplete threshold, so suggestions start only once two characters are typed.
     */
    private static final int MIN_TEXT_LENGTH_TO_LOOKUP = 2;

    /**
     * Extra keys written by finishWithResult and read by getFavoriteFromIntent; both sides must
     * use the same keys for the round trip to work.
     */
    private static final String RESULT_KEY_LATITUDE = "RESULT_KEY_LATITUDE";
    private static final String RESULT_KEY_LONGITUDE = "RESULT_KEY_LONGITUDE";
    private static final String RESULT_KEY_NAME = "RESULT_KEY_NAME";
    private static final String RESULT_KEY_ADDRESS = "RESULT_KEY_ADDRESS";

    /**
     * Keys of each row map in data. The first three feed the row layout through the SimpleAdapter,
     * and location is kept only for the list click handler.
     */
    private static final String ATTRIBUTE_IMAGE = "image";
    private static final String ATTRIBUTE_TITLE = "title";
    private static final String ATTRIBUTE_DETAIL = "detail";
    private static final String ATTRIBUTE_LOCATION = "location";

    @Bind(R.id.autocompleteTextView) DelayAutoCompleteTextView autoCompleteTextView;
    @Bind(R.id.progressBar) ProgressBar progressBar;

    @Bind(R.id.listView) ListView listView;

    /**
     * Connected in onCreate and disconnected in onDestroy; shared by the autocomplete adapter and
     * the getPlaceById lookup.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Backing list of the SimpleAdapter. Rows are appended in getRecent and read by position in
     * the list click handler, so list positions and indices here must stay aligned.
     */
    private ArrayList<Map<String, Object>> data = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);
        // Must run after setContentView so the bound fields exist before they are used below.
        ButterKnife.bind(this);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API);
        googleApiClient = builder.build();
        googleApiClient.connect();

        autoCompleteTextView.setSelectAllOnFocus(true);
        autoCompleteTextView.setThreshold(MIN_TEXT_LENGTH_TO_LOOKUP);
        // The adapter gets the last known location from the inherited locationManager along with
        // the shared API client.
        autoCompleteTextView.
                setAdapter(new AddressAutoCompleteAdapter(this, locationManager.getLastLocation(), googleApiClient));
        autoCompleteTextView.setLoadingIndicator(progressBar);
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The prediction's place id is used to fetch the full place, whose coordinates are
                // needed for the result.
                AutocompletePrediction place = (AutocompletePrediction) adapterView.getItemAtPosition(position);
                // The text is cleared and the dropdown closed before the lookup, and a progress
                // indicator is shown while it runs.
                autoCompleteTextView.setText("");
                autoCompleteTextView.dismissDropDown();
                autoCompleteTextView.showProgress();
                Places.GeoDataApi
                        .getPlaceById(googleApiClient, place.getPlaceId()).setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        // A failed or empty result leaves the activity open, hides the loading
                        // indicator and shows a message.
                        if (places.getStatus().isSuccess() && places.getCount() > 0) {
                            // Only the first place in the buffer is used.
                            final Place place = places.get(0);
                            finishWithResult(place.getLatLng(), place.getName(), place.getAddress());
                        } else {
                            progressBar.setVisibility(View.GONE);
                            showSnackbar(autoCompleteTextView, "Unable to find place");
                        }
                        // The buffer is released on both branches, after its data has already been
                        // copied into the result.
                        places.release();
                    }
                });
            }
        });

        // The keys and view ids are paired by position: image to imageView, title to
        // titleTextView, detail to detailTextView.
        String[] from = { ATTRIBUTE_IMAGE, ATTRIBUTE_TITLE, ATTRIBUTE_DETAIL};
        adapter = new SimpleAdapter(this, data, R.layout.item_favorite, from,
                new int[] { R.id.imageView, R.id.titleTextView, R.id.detailTextView });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> item = data.get(position);
                // The row's title and detail become the result's name and address, and its stored
                // location gives the coordinates.
                finishWithResult((LatLng) item.get(ATTRIBUTE_LOCATION), (CharSequence) item.get(ATTRIBUTE_TITLE), (CharSequence) item.get(ATTRIBUTE_DETAIL));
            }
        });

        getRecent();
    }

    @Override
    protected void onDestroy() {
        // Disconnects the API client opened in onCreate before the activity is torn down.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @OnClick(R.id.backImageView)
    public void back() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Coordinates are read from the extras bundle and default to 0.0 if absent; name and address
     * are read as string extras.
     */
    public static Favorite getFavoriteFromIntent(Intent data) {
        Favorite favorite = new Favorite();
        Bundle bundle = data.getExtras();
        favorite.lat = bundle.getDouble(RESULT_KEY_LATITUDE);
        favorite.lng = bundle.getDouble(RESULT_KEY_LONGITUDE);
        favorite.description = data.getStringExtra(RESULT_KEY_NAME);
        favorite.address = data.getStringExtra(RESULT_KEY_ADDRESS);
        return favorite;
    }

    /**
     * The coordinates go through a separate Bundle that putExtras merges into the Intent, so all
     * four values end up in the same extras that getFavoriteFromIntent reads.
     */
    private void finishWithResult(LatLng latLng, CharSequence name, CharSequence address) {
        Bundle bundle = new Bundle();
        bundle.putDouble(RESULT_KEY_LATITUDE, latLng.latitude);
        bundle.putDouble(RESULT_KEY_LONGITUDE, latLng.longitude);
        Intent data = new Intent();
        data.putExtra(RESULT_KEY_NAME, name);
        data.putExtra(RESULT_KEY_ADDRESS, address);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    private void getRecent() {
        // Loads only when data is empty, so calling this again after rows have arrived does
        // nothing.
        if (data.size() == 0) {
            new AsyncTask<Void, Void, PalmTaxiResponse<List<Order>>>() {
                @Override
                protected PalmTaxiResponse<List<Order>> doInBackground(Void... params) {
                    // Any exception becomes a null response, which onPostExecute treats like a
                    // failure: the list stays empty and no message is shown.
                    try {
                        return palmTaxi.getRecent();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(PalmTaxiResponse<List<Order>> recent) {
                    super.onPostExecute(recent);
                    if (recent != null && recent.isSuccess()) {
                        List<Order> items = recent.getData();
                        for (Order order : items) {
                            Map<String, Object> row = new HashMap<>();
                            // Each row is built from the order's destination coordinates and
                            // address.
                            LatLng latLng = new LatLng(order.order_dst_lat, order.order_dst_lng);
                            row.put(ATTRIBUTE_IMAGE, R.drawable.fav_recent);
                            // Every recent row carries the same fixed title; the destination
                            // address goes in the detail.
                            row.put(ATTRIBUTE_TITLE, "Адрес");
                            row.put(ATTRIBUTE_DETAIL, order.order_dst_address);
                            row.put(ATTRIBUTE_LOCATION, latLng);
                            data.add(row);
                        }
                        // The adapter is notified once, after all rows have been added.
                        adapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }
}
