package com.selmetec.palmtaxi.client.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Blocking reverse geocoding; call it off the main thread.
 */
public class GeoCoder {

    public static class AddressDescription {
        public String address;
        public String area;
    }

    /**
     * The first address line becomes the address and the second the area. Null when the geocoder
     * fails or knows no address for the point.
     */
    public static AddressDescription getAddressFromLocation(Context context, LatLng latLng) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            AddressDescription description = new AddressDescription();
            if (address.getMaxAddressLineIndex() >= 0) {
                description.address = address.getAddressLine(0);
            }
            if (address.getMaxAddressLineIndex() >= 1) {
                description.area = address.getAddressLine(1);
            }
            return description;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
