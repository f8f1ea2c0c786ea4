/*
 * Lets the user pick a point by panning a map, reverse-geocodes the map centre after each camera
 * move, and returns the coordinates with the found address lines to the caller. A caller starts it
 * through startForResult, and onCreate chooses the starting position. Once the map is ready the
 * camera moves there, which fires onCameraChange and the first lookup. latLng is shared by the
 * camera listener, the background task and onDone, while name and address hold the text of the
 * last lookup shown.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.favorites.FavoriteActivity;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class MapLookupActivity extends BaseActivity implements
        OnMapReadyCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener {

    private static final String RESULT_KEY_LATITUDE = "RESULT_KEY_LATITUDE";
    private static final String RESULT_KEY_LONGITUDE = "RESULT_KEY_LONGITUDE";

    private static final String RESULT_KEY_NAME = "RESULT_KEY_NAME";
    private static final String RESULT_KEY_ADDRESS = "RESULT_KEY_ADDRESS";

    @Bind(R.id.toolbar) RelativeLayout toolbar;
    @Bind(R.id.mapView) MapView mapView;
    @Bind(R.id.addressTextView) TextView addressTextView;
    @Bind(R.id.areaTextView) TextView areaTextView;
    @Bind(R.id.progressBar) ProgressBar progressBar;
    @Bind(R.id.doneButton) Button doneButton;

    private GoogleMap googleMap;

    /**
     * Current map centre: first the requested or last known location, then replaced on every
     * camera change.
     */
    private LatLng latLng;

    private String name;
    private String address;

    /**
     * With a null latLng the intent carries no coordinates; the result comes back to the caller
     * with requestCode.
     */
    public static void startForResult(Activity context, LatLng latLng, int requestCode) {
        Intent intent = new Intent(context, MapLookupActivity.class);
        if (latLng != null) {
            Bundle bundle = new Bundle();
            bundle.putDouble(RESULT_KEY_LATITUDE, latLng.latitude);
            bundle.putDouble(RESULT_KEY_LONGITUDE, latLng.longitude);
            intent.putExtras(bundle);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_lookup);

        // Falls back to the inherited location manager when the intent yields no location; latLng
        // may still be null, and onMapClick then leaves the camera alone.
        latLng = FavoriteActivity.getLocationFromIntent(getIntent());
        if (latLng == null) {
            latLng = locationManager.getLastLatLng();
        }

        // Views are bound before mapView is touched, and mapView.onCreate gets the saved state
        // before the map is requested.
        ButterKnife.bind(this);
        mapView.onCreate(savedInstanceState);
        mapView.getExtendedMapAsync(this);
    }

    @OnClick(R.id.backButton) public void back() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * This and the following lifecycle callbacks are passed on to the MapView, which relies on
     * them to run its map.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * After turning off the my-location button and registering both listeners, it reuses
     * onMapClick to centre on the start point, so the first camera change starts the first lookup.
     */
    @Override public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.setOnCameraChangeListener(this);
        onMapClick(latLng);
    }

    /**
     * Recentres on the tapped point at the inherited default zoom, and the resulting camera change
     * starts a new lookup; null is ignored.
     */
    @Override public void onMapClick(LatLng ll) {
        if (ll != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, DEFAULT_ZOOM_LEVEL));
        }
    }

    /**
     * The field is set before the task starts so that the newest task can recognise itself as
     * current when it finishes.
     */
    @Override public void onCameraChange(CameraPosition cameraPosition) {
        this.latLng = cameraPosition.target;
        // reverse-geocode the new map center off the UI thread
        new AsyncTask<Context, Void, Address>() {

            // Clears the old address and disables done, so a stale address cannot be returned
            // while the lookup runs.
            @Override protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                addressTextView.setText("");
                doneButton.setEnabled(false);
            }

            // Asks the Geocoder for at most one address; an IOException or an empty list both give
            // null.
            @Override protected Address doInBackground(Context... contexts) {
                Address address = null;
                Geocoder geocoder = new Geocoder(contexts[0]);
                try {
                    List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        address = addresses.get(0);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return address;
            }

            @Override protected void onPostExecute(Address value) {
                super.onPostExecute(value);
                // A later camera move has queued its own lookup, which alone may show its result.
                if (cameraPosition.target != latLng) {
                    return;
                }
                address = name = "";
                if (value != null) {
                    if (value.getMaxAddressLineIndex() >= 0) {
                        address = value.getAddressLine(0);
                    }
                    if (value.getMaxAddressLineIndex() >= 1) {
                        name = value.getAddressLine(1);
                    }
                }

                progressBar.setVisibility(View.GONE);
                addressTextView.setText(address);
                areaTextView.setText(name);
                doneButton.setEnabled(!address.isEmpty());
            }
        }.execute(MapLookupActivity.this);
    }

    /**
     * Returns the current centre plus the name and address from the last lookup shown, as
     * RESULT_OK; done is only enabled after a lookup found an address.
     */
    @OnClick(R.id.doneButton) public void onDone() {
        Bundle bundle = new Bundle();
        bundle.putDouble(RESULT_KEY_LATITUDE, latLng.latitude);
        bundle.putDouble(RESULT_KEY_LONGITUDE, latLng.longitude);
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY_NAME, name);
        intent.putExtra(RESULT_KEY_ADDRESS, address);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
