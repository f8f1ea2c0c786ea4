/*
 * Supplies address suggestions for an autocomplete dropdown from Google Places. The filter's
 * performFiltering runs on a worker thread and calls makeAutocomplete, which blocks on a
 * predictions request limited to a box around mCenter; publishResults then swaps in the new list.
 * getView shows each prediction's two text lines and, the first time a place ID is seen, fetches
 * the place's details asynchronously into mPlaces. When that fetch finishes, the adapter
 * refreshes, and the next getView shows the place's distance from mCenter in kilometres.
 */
package com.selmetec.palmtaxi.client.order;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.utils.Utils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressAutoCompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * A 50 km radius in metres, turned by Utils.toBounds into the search box around mCenter.
     */
    private static final float ADDRESS_SEARCH_RADIUS = 50 * 1000f;

    private static final String TAG = "Adater";

    private final Context mContext;
    private List<AutocompletePrediction> mResults;
    /**
     * Place details keyed by place ID. They are filled by getView callbacks and never cleared, so
     * they carry over from one search to the next.
     */
    private Map<String, Place> mPlaces;
    private GoogleApiClient mClient;

    /**
     * Used for both the search box and the distance, and read without a null check, so it must be
     * non-null whenever either runs.
     */
    private Location mCenter;

    public AddressAutoCompleteAdapter(Context context, Location location, GoogleApiClient client) {
        mContext = context;
        mResults = new ArrayList<>();
        mPlaces = new HashMap<>();
        mCenter = location;
        mClient = client;
    }

    @Override
    public int getCount() {
        return mResults.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row view is reused; a new one is inflated only when none is given.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_address_dropdown, parent, false);
        }

        // Primary and secondary text are the suggestion's name and address lines; passing null
        // applies no style to matched characters.
        final AutocompletePrediction item = getItem(position);
        ((TextView) convertView.findViewById(R.id.nameTextView)).setText(item.getPrimaryText(null));
        ((TextView) convertView.findViewById(R.id.addressTextView)).setText(item.getSecondaryText(null));
        final String placeId = item.getPlaceId();

        Place place = mPlaces.get(placeId);
        TextView distanceTextView = ((TextView) convertView.findViewById(R.id.distanceTextView));
        // Clears the distance first, because a recycled row may still show another place's value,
        // then requests the details.
        if (place == null) {
            distanceTextView.setText("");
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mClient, placeId);
            placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                @Override
                public void onResult(PlaceBuffer places) {
                    // Only a successful, non-empty result is cached. freeze copies the place out
                    // of the buffer so it stays usable after release. On failure nothing is
                    // cached, so the next getView for that ID asks again.
                    if (places.getStatus().isSuccess() && places.getCount() > 0) {
                        Place place = places.get(0).freeze();
                        mPlaces.put(placeId, place);
                        // The refresh redraws the rows; this time getView finds the cached place
                        // and shows the distance.
                        notifyDataSetChanged();
                    }
                    // The buffer is released on every path, success or not.
                    places.release();
                }
            });
        } else {
            setPlaceDistance(distanceTextView, place);
        }


        return convertView;
    }

    private void setPlaceDistance(TextView view, Place place) {
        LatLng latlng = place.getLatLng();
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]. Example: 2345.6 m is
        // shown as "2.35 км", with the decimal separator of the default locale.
        Location.distanceBetween(
                latlng.latitude, latlng.longitude,
                mCenter.getLatitude(), mCenter.getLongitude(), results);
        view.setText(String.format("%.2f км", results[0] / 1000.0f));
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint gives empty results with count 0, which publishResults treats
                // as no match.
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    List<AutocompletePrediction> predictions = makeAutocomplete(constraint.toString());
                    filterResults.values = predictions;
                    filterResults.count = predictions.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // For an empty or failed search mResults keeps the old list; the adapter only
                // reports the data as invalidated.
                if (results != null && results.count > 0) {
                    // The values are always the list built in performFiltering, so the unchecked
                    // cast holds.
                    mResults = (List<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private List<AutocompletePrediction> makeAutocomplete(String match) {
        LatLngBounds bounds = Utils.toBounds(
                new LatLng(mCenter.getLatitude(), mCenter.getLongitude()), ADDRESS_SEARCH_RADIUS);
        PendingResult<AutocompletePredictionBuffer> pendingResults =
                Places.GeoDataApi.getAutocompletePredictions(mClient, match, bounds, null);

        // await blocks the calling thread, which here is the filter's worker thread rather than
        // the UI thread.
        AutocompletePredictionBuffer buffer = pendingResults.await();

        ArrayList<AutocompletePrediction> list = new ArrayList<>();
        Status status = buffer.getStatus();
        if (status.isSuccess()) {
            for (int i = 0; i < buffer.getCount(); ++i) {
                // Each prediction is frozen so it stays usable after the buffer is released below.
                list.add(buffer.get(i).freeze());
            }
        } else {
            // On failure the status message is logged and an empty list is returned.
            Log.d(TAG, status.getStatusMessage());
        }
        buffer.release();
        return list;
    }

}
