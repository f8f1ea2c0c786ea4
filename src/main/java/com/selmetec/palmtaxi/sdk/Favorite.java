/*
 * Carries a saved client address between screens as a Parcelable and turns its coordinates into a
 * platform Location. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so the two must change together.
 */
package com.selmetec.palmtaxi.sdk;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved address of the client; field names are the JSON keys. An id of 0 is not yet on the server.
 */
public class Favorite implements Parcelable {

    public int id;
    public double lat;
    public double lng;
    public String description;
    public String address;

    /**
     * Leaves id at 0, so a new instance counts as not yet on the server until an id is assigned.
     */
    public Favorite() {
    }

    private Favorite(Parcel in) {
        id = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
        description = in.readString();
        address = in.readString();
    }

    /**
     * Null when the favorite has no coordinates (both 0).
     */
    public Location getLocation() {
        // Both values exactly 0 count as unset, so a real point at latitude 0, longitude 0 also
        // reads as having no coordinates.
        if (lat == 0 && lng == 0) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(description);
        dest.writeString(address);
    }

    public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {
        @Override
        public Favorite createFromParcel(Parcel in) {
            return new Favorite(in);
        }

        @Override
        public Favorite[] newArray(int size) {
            return new Favorite[size];
        }
    };
}
