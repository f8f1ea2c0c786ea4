/*
 * Lets the user search for an address with Google Places autocomplete and hands the chosen place
 * back to the calling activity. A caller opens it with startForResult, optionally seeding the text
 * box. onCreate connects a GoogleApiClient, and the text box is focused with the keyboard only
 * once that client connects. Picking a suggestion fetches the place by id; on success the screen
 * finishes with RESULT_OK and an intent carrying the name, address and coordinates, which callers
 * read with the static get…FromIntent helpers.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.view.DelayAutoCompleteTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

public class AddressLookupActivity extends BaseActivity {
	/**
	 * The keys are private, so callers must write and read these extras only through the static
	 * helpers below; RESULT_KEY_ADDRESS also carries the address passed in.
	 */
	private static final String RESULT_KEY_LATITUDE = "RESULT_KEY_LATITUDE";
	private static final String RESULT_KEY_LONGITUDE = "RESULT_KEY_LONGITUDE";
	private static final String RESULT_KEY_ADDRESS = "RESULT_KEY_ADDRESS";
	private static final String RESULT_KEY_NAME = "RESULT_KEY_NAME";
	private static final int MIN_TEXT_LENGTH_TO_LOOKUP = 2;

	@Bind(R.id.autocompleteTextView)
	DelayAutoCompleteTextView autoCompleteTextView;
	@Bind(R.id.progressBar)
	ProgressBar progressBar;

	private GoogleApiClient googleApiClient;

	/**
	 * A null or empty address adds no extra, so onCreate leaves the text box as the layout defines
	 * it.
	 */
	public static void startForResult(Activity activity, @Nullable String currentAddress, int requestCode) {
		Intent intent = new Intent(activity, AddressLookupActivity.class);
		if (currentAddress != null && currentAddress.length() > 0) {
			intent.putExtra(RESULT_KEY_ADDRESS, currentAddress);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_lookup);
		// Binding must follow setContentView, because the views are looked up in the layout just
		// set.
		ButterKnife.bind(this);

		// set up places autocomplete API for the activity
		GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(this);
		googleApiClientBuilder.addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API);
		googleApiClientBuilder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			// Enabling, focusing and opening the keyboard happen only here, so typing starts once
			// the Places client the adapter uses is connected.
			@Override public void onConnected(Bundle bundle) {
				autoCompleteTextView.setEnabled(true);
				autoCompleteTextView.setFocusable(true);
				autoCompleteTextView.setFocusableInTouchMode(true);
				autoCompleteTextView.requestFocus();
				showSoftKeyboard(autoCompleteTextView);
			}

			@Override public void onConnectionSuspended(int i) {
			}
		});
		googleApiClientBuilder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			@Override public void onConnectionFailed(ConnectionResult connectionResult) {
				// connection failure -> finish the activity
				finish();
			}
		});
		googleApiClient = googleApiClientBuilder.build();
		googleApiClient.connect();

		// init autocompleter
		autoCompleteTextView.setSelectAllOnFocus(true);
		autoCompleteTextView.setThreshold(MIN_TEXT_LENGTH_TO_LOOKUP);
		// The adapter gets this same client and the last known location from locationManager, so
		// suggestions are fetched through the connection opened above.
		autoCompleteTextView.setAdapter(new AddressAutoCompleteAdapter(this, locationManager.getLastLocation(), googleApiClient));
		autoCompleteTextView.setLoadingIndicator(progressBar);
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				final AutocompletePrediction place = (AutocompletePrediction) adapterView.getItemAtPosition(position);
				autoCompleteTextView.setText("");
				autoCompleteTextView.dismissDropDown();
				autoCompleteTextView.showProgress();
				// A prediction carries only a place id, so this second request is needed to get
				// the coordinates and full address.
				Places.GeoDataApi.getPlaceById(googleApiClient, place.getPlaceId()).setResultCallback(new ResultCallback<PlaceBuffer>() {
					@Override public void onResult(PlaceBuffer places) {
						// Only the first place in the buffer is used; a failed status or an empty
						// buffer keeps the screen open with a message so the user can search
						// again.
						if (places.getStatus().isSuccess() && places.getCount() > 0) {
							final Place addressPlace = places.get(0);
							final LatLng location = addressPlace.getLatLng();
							Intent resultIntent = new Intent();
							resultIntent.putExtra(RESULT_KEY_NAME, addressPlace.getName());
							resultIntent.putExtra(RESULT_KEY_ADDRESS, addressPlace.getAddress());
							putLocationToIntent(resultIntent, location);
							setResult(RESULT_OK, resultIntent);
							finish();
						} else {
							showSnackbar(autoCompleteTextView, "Unable to find place");
						}
						// Release runs on both branches, after every value needed from the Place
						// has been copied into the result intent.
						places.release(); // release the buffer
					}
				});
			}
		});

		final Intent intent = getIntent();
		// Seeds the text box with the address passed to startForResult, so the user can edit the
		// current address instead of retyping it.
		if (intent.hasExtra(RESULT_KEY_ADDRESS)) {
			autoCompleteTextView.setText(intent.getStringExtra(RESULT_KEY_ADDRESS));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client connected in onCreate is let go with the activity.
		googleApiClient.disconnect();
	}

	@OnClick(R.id.backImageView)
	public void onBackClick() {
		// RESULT_CANCELED is set before onBackPressed finishes the activity, so the caller gets a
		// cancel with no data intent.
		hideSoftKeyboard();
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * Latitude and longitude are stored as two separate doubles; getLocationFromIntent reads back
	 * the same two keys.
	 */
	public static void putLocationToIntent(Intent intent, LatLng location) {
		Bundle bundle = new Bundle();
		bundle.putDouble(RESULT_KEY_LATITUDE, location.latitude);
		bundle.putDouble(RESULT_KEY_LONGITUDE, location.longitude);
		intent.putExtras(bundle);
	}

	@Nullable
	public static LatLng getLocationFromIntent(Intent intent) {
		LatLng latLng = null;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			latLng = new LatLng(
					bundle.getDouble(RESULT_KEY_LATITUDE),
					bundle.getDouble(RESULT_KEY_LONGITUDE)
			);
		}
		return latLng;
	}

	@Nullable
	public static String getNameFromIntent(Intent intent) {
		String name = null;
		if (intent.hasExtra(RESULT_KEY_NAME)) {
			name = intent.getStringExtra(RESULT_KEY_NAME);
		}
		return name;
	}

	@Nullable
	public static String getAddressFromIntent(Intent intent) {
		String address = null;
		if (intent.hasExtra(RESULT_KEY_ADDRESS)) {
			address = intent.getStringExtra(RESULT_KEY_ADDRESS);
		}
		return address;
	}

}
