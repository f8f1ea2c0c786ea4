/*
 * Lets the user choose the destination for an order received in the intent, and then passes the
 * updated order to OrderDetailActivity. There are four ways to choose: typed search with Places
 * autocomplete, a favourite, a precise-address screen, or map lookup. Every way fills the shared
 * fields latlng, address and name and then calls next(), which writes them into the order. The map
 * stays fixed on the pickup point. The autocomplete adapter fetches predictions on the filter
 * thread, near the device's last known location. Each row then loads its Place details and caches
 * them, and the item-click handler needs that cache to resolve a tapped row.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.client.favorites.FavoriteActivity;
import com.selmetec.palmtaxi.client.utils.AddressComponents;
import com.selmetec.palmtaxi.client.utils.Utils;
import com.selmetec.palmtaxi.client.view.DelayAutoCompleteTextView;
import com.selmetec.palmtaxi.sdk.Order;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinishPointActivity extends BaseActivity implements OnMapReadyCallback {
	
	private static final int MIN_TEXT_LENGTH_TO_LOOKUP = 2;
	/**
	 * Radius given to Utils.toBounds to build the autocomplete search bounds around the device's
	 * last known position.
	 */
	private static final float ADDRESS_SEARCH_RADIUS = 50_000;
	
	@Bind(R.id.toolbar)			RelativeLayout toolbar;
	@Bind(R.id.map_view) 		MapView 		  	  mapView;
	@Bind(R.id.addressLayout) 	RelativeLayout 		  addressRelativeLayout;	
	@Bind(R.id.addressTextView) TextView 		  	  addressTextView;
	@Bind(R.id.areaTextView)    TextView 		  	  areaTextView;
	@Bind(R.id.autocompleteTextView)
	DelayAutoCompleteTextView autoCompleteTextView;
	@Bind(R.id.progressBar) 	ProgressBar   		  progressBar;
	@Bind(R.id.bubbleLayout) 	LinearLayout   		  bubbleLayout;
	@Bind(R.id.autocompleteLayout) RelativeLayout 	  autocompleteLayout;
	
	private GoogleMap 		 	googleMap;
	private Order 				order;
	/**
	 * The chosen destination. The item-click handler and onActivityResult fill these fields, and
	 * next() reads them.
	 */
	private String 			 	name;
	private String 			 	address;
	private LatLng 			 	latlng;
	private GoogleApiClient  	googleApiClient;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_point);
		ButterKnife.bind(this);
		// MapView needs the activity's lifecycle calls forwarded to it, starting with onCreate and
		// the saved state. The overrides below forward the rest.
		mapView.onCreate(savedInstanceState);
		mapView.setClickable(false);
		mapView.getExtendedMapAsync(this);
		
		addressRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// Vertical distance from the bubble up to the toolbar. For example, with the
				// toolbar at y 0 and the bubble at y 300 the offset is -300, so the bubble slides
				// up 300 px while it fades out.
				final float offset = toolbar.getY() - bubbleLayout.getY();

				bubbleLayout.animate().translationY(offset).alpha(0.0f).withEndAction(new Runnable() {
					
					@Override public void run() {
						bubbleLayout.setVisibility(View.GONE);
						// After the animation getY() includes the offset, so subtracting it
						// returns translationY to 0. In the example, 0 + 300 - 300 gives back the
						// bubble's resting position, ready for onBackClick to show it again.
						bubbleLayout.setY(bubbleLayout.getY() - offset);
						// Restores full opacity, because the animation left it at zero and the
						// bubble would otherwise reappear invisible.
						bubbleLayout.setAlpha(1.0f);
						autocompleteLayout.setVisibility(View.VISIBLE);
						
						// Prefills the field with the last chosen name. Select-all on focus lets
						// new typing replace it.
						if (name != null) {
							autoCompleteTextView.setText(name);
						}
						
						autoCompleteTextView.setFocusable(true);
						autoCompleteTextView.setFocusableInTouchMode(true);
						autoCompleteTextView.requestFocus();
						showSoftKeyboard(autoCompleteTextView);
					}
				}).setDuration(ANIMATION_DURATION).start();
			}
		});
		
		// The order is updated in place by next(). onMapReady, onAccurateAddressClick and
		// setPlaceDistance also read it.
		order = getIntent().getParcelableExtra(Order.ORDER_PARCELABLE_KEY);
		
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
		builder.addApi(Places.GEO_DATA_API).addApi(Places.PLACE_DETECTION_API);
		googleApiClient = builder.build();
		// The client is disconnected in onDestroy. The adapter uses it both for predictions and
		// for place lookups.
		googleApiClient.connect();
		
		autoCompleteTextView.setSelectAllOnFocus(true);
		autoCompleteTextView.setThreshold(MIN_TEXT_LENGTH_TO_LOOKUP);
		autoCompleteTextView.setAdapter(new AddressAutoCompleteAdapter(this)); 
		autoCompleteTextView.setLoadingIndicator(progressBar);
		
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				AddressAutoCompleteAdapter adapter = (AddressAutoCompleteAdapter)adapterView.getAdapter();
				final AutocompletePrediction prediction = (AutocompletePrediction) adapterView.getItemAtPosition(position);
				// A Place is found only if getView has already loaded details for that row. Before
				// that, place is null and the tap does nothing.
				Place place = adapter.getPlaceById(prediction.getPlaceId());
				
				if (place != null) {
					latlng  = place.getLatLng();
					address = place.getAddress().toString();
					name 	= place.getName().toString();
					next();
				}
			}		 
		});
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
                mapView.onDestroy();
                // Pairs with the connect() call in onCreate.
                googleApiClient.disconnect();
	} 
	
	    @Override
    protected void onPause() {
                super.onPause();
                mapView.onPause();
    }

    @Override
    protected void onResume() {
                super.onResume();
                mapView.onResume();
    }

    @Override
    public void onLowMemory() {
                super.onLowMemory();
                mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                mapView.onSaveInstanceState(outState);
    }
	
	@Override public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		// With scrolling disabled and the map not clickable, the camera stays on the pickup point
		// set next.
		this.googleMap.getUiSettings().setScrollGesturesEnabled(false);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(order.order_src_lat, order.order_src_lng), DEFAULT_ZOOM_LEVEL));
	}
	
	@OnClick(R.id.backImageView)
	public void onBackClick() {
		// Resets the search UI back to the bubble. next() calls this too, so the bubble returns
		// after every choice.
		autoCompleteTextView.setText("");
		autoCompleteTextView.dismissDropDown();
		hideSoftKeyboard();
		autocompleteLayout.setVisibility(View.GONE);
		bubbleLayout.setVisibility(View.VISIBLE);
	}
	
	@OnClick(R.id.backButton) public void back() {
		finish();
	}
	
	@OnClick(R.id.accurateImageView)
	public void onAccurateAddressClick() {
		// The precise-address screen is prefilled with the order's current destination, not a
		// value chosen here. Request code 100 identifies its result.
		AddressComponents components = new AddressComponents(order.order_dst_address);
		LatLng loc = new LatLng(order.order_dst_lat, order.order_dst_lng);
		AccurateAddressActivity.startForResult(this, components, loc, AccurateAddressActivity.STYLE_TO, 100);
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and leave the previous choice unchanged.
		if (Activity.RESULT_OK == resultCode) {
			// The location is read with FavoriteActivity's helper for every OK result, including
			// request 100.
			latlng  = FavoriteActivity.getLocationFromIntent(data);
			if (requestCode == 100) {
				AddressComponents components = AccurateAddressActivity.getAddressComponentsFromIntent(data);
				
				address = components.getFullAddress();
				// No name comes back from this screen, so the title text in next() is set empty.
				name    = "";
			} else {				
				// Request code 0 is used by both favourites and map lookup, so both results are
				// read in the favourites format.
				address = FavoriteActivity.getAddressFromIntent(data);
				name    = FavoriteActivity.getNameFromIntent(data);	
			}
			next();	
		}
	}
	
	@OnClick(R.id.favoriteButton) public void onFavoriteClick() {
		FavoriteActivity.startForResult(this, 0);
	}
	
	public void onMapClick(View view) {
		MapLookupActivity.startForResult(this, latlng, 0);
	}
	
	private final class AddressAutoCompleteAdapter extends BaseAdapter implements Filterable {
		
		private static final String TAG = "Adater";
		
		/**
		 * Replaced as a whole list on each successful publish, never edited in place.
		 */
		private List<AutocompletePrediction> mResults;
		private final Context mContext;
		/**
		 * Place details by place id, filled in getView's callback. Nothing removes entries, so
		 * they outlive the search that loaded them.
		 */
		private Map<String, Place> mPlaces;
		
		public AddressAutoCompleteAdapter(Context context) {
			super();
			mContext = context;
			mResults = new ArrayList<AutocompletePrediction>();
			mPlaces  = new HashMap<String, Place>();
		}
		
		public Place getPlaceById(String id) {
			return mPlaces.get(id);
		}
		
		@Override public int getCount() {
			return mResults.size();
		}

		@Override public AutocompletePrediction getItem(int index) {
			return mResults.get(index);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, and inflates a new one only when none is.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_address_dropdown, parent, false);
			}
			
			AutocompletePrediction item = getItem(position);
			
			TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
			nameTextView.setText(item.getPrimaryText(null));
			
			TextView addressTextView = (TextView)convertView.findViewById(R.id.addressTextView);
			addressTextView.setText(item.getSecondaryText(null));

			final String placeId = item.getPlaceId();
			Place place = mPlaces.get(placeId);
			TextView distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);
			
			if (place == null) {
				// Place details are loaded asynchronously; the row is redrawn once they arrive
				distanceTextView.setText("");
				// A row redrawn before the reply arrives starts another lookup for the same id.
				// The later put then overwrites the cached entry.
				PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(googleApiClient, placeId);
				placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {

					@Override public void onResult(PlaceBuffer places) {
						if (places.getStatus().isSuccess() && places.getCount() > 0) {
							// freeze() copies the place out of the buffer so it survives the
							// release below.
							Place place = places.get(0).freeze();
							mPlaces.put(placeId, place);
							// Redrawing calls getView again, which now finds the cached place and
							// shows its distance.
							notifyDataSetChanged();
						}
						places.release();
					}
				});
			} else {
				setPlaceDistance(distanceTextView, place);
			}
			
			return convertView;
		}

		private void setPlaceDistance(TextView view, Place place) {
			LatLng pos = place.getLatLng();
			float result[] = new float[1];
			// Distance in metres from the place to the order's pickup point. Dividing by 1000
			// gives kilometres with two decimals in the default locale, so 2500 m shows as 2.50.
			Location.distanceBetween(pos.latitude, pos.longitude, order.order_src_lat, order.order_src_lng, result);
			view.setText(String.format("%.2f км", result[0] / 1000));
		}
		
		@Override public Filter getFilter() {
			Filter filter = new Filter() {

				// Runs on the filter's worker thread. A null constraint returns zero results,
				// which publishResults treats as nothing found.
				@Override protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						List<AutocompletePrediction> predictions = makeAutocomplete(constraint.toString());
						filterResults.values = predictions;
						filterResults.count  = predictions.size();
					}
					return filterResults;
				}

				@Override protected void publishResults(CharSequence constraint, FilterResults results) {
					// When nothing is found the adapter is invalidated and mResults keeps the
					// previous list.
					if (results != null && results.count > 0) {
						mResults = (List<AutocompletePrediction>) results.values;
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}};
				return filter;
		}
		
		// Blocking call; runs on the filter's worker thread
		private List<AutocompletePrediction> makeAutocomplete(String match) {
			// The search is centred on the device's last known location, not on the order's pickup
			// point.
			Location location = locationManager.getLastLocation();
			LatLngBounds bounds = Utils.toBounds(new LatLng(location.getLatitude(), location.getLongitude()), ADDRESS_SEARCH_RADIUS);
			
			// A null filter asks for predictions of every type. await() blocks this worker thread
			// until the reply arrives.
			PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi.getAutocompletePredictions(googleApiClient, match, bounds, null);
			AutocompletePredictionBuffer autocompletePredictions = results.await();
			List<AutocompletePrediction> data = new ArrayList<AutocompletePrediction>(); 
			
			Status status = autocompletePredictions.getStatus();
			if (status.isSuccess()) {
				for (int i = 0; i < autocompletePredictions.getCount(); i++) {
					// Each prediction is frozen, because the buffer is released before the list is
					// used.
					data.add(autocompletePredictions.get(i).freeze());
				}
			} else {
				// A failed status is only logged. The empty list that results makes publishResults
				// invalidate the adapter.
				Log.d(TAG, status.getStatusMessage());
			}
			
			autocompletePredictions.release();

			return data;
		}
	} 

	
	public void next() { 
		// The labels are updated even when latlng or address is missing, so the screen still shows
		// the attempted choice.
		addressTextView.setText(name);
		areaTextView.setText(address);
		onBackClick();

		if (latlng != null && address != null) {
			// Coordinates are narrowed from double to float when stored in the order.
			order.order_dst_lat     = (float)latlng.latitude;
			order.order_dst_lng     = (float)latlng.longitude;
			order.order_dst_address = address;
			
			Intent intent = new Intent(this, OrderDetailActivity.class);
	    	intent.putExtra(Order.ORDER_PARCELABLE_KEY, order);	    	
	    	// This activity is not finished, so going back from OrderDetailActivity returns here.
	    	startActivity(intent);
		}
	}
}
