package com.selmetec.palmtaxi.client.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An address as a base address plus four refinements. The full form appends each non-empty
 * refinement with its label, for example "ул. Тверская, 7, корп. 2, подъезд 3"; parsing takes the
 * labelled parts off the end again, and a string without them is all base address.
 */
public class AddressComponents implements Parcelable {

    // Labels of component1 to component4, after the hints of the four fields.
    private static final String[] LABELS = {"корп.", "подъезд", "уточнение:", "ещё уточнение:"};

    public String baseAddress;
    public String component1;
    public String component2;
    public String component3;
    public String component4;

    // Null and "" give an empty base address and empty components.
    public AddressComponents(String address) {
        parseAddress(address);
    }

    private AddressComponents(Parcel in) {
        baseAddress = in.readString();
        component1 = in.readString();
        component2 = in.readString();
        component3 = in.readString();
        component4 = in.readString();
    }

    public void parseAddress(String address) {
        String rest = address == null ? "" : address;
        String[] parts = new String[LABELS.length];
        for (int i = LABELS.length - 1; i >= 0; i--) {
            String marker = ", " + LABELS[i] + " ";
            int index = rest.lastIndexOf(marker);
            parts[i] = index < 0 ? "" : rest.substring(index + marker.length());
            rest = index < 0 ? rest : rest.substring(0, index);
        }
        baseAddress = rest;
        component1 = parts[0];
        component2 = parts[1];
        component3 = parts[2];
        component4 = parts[3];
    }

    public void setBaseAddress(String address) {
        baseAddress = address;
    }

    // Index 1 to 4.
    public String getComponentWithIndex(int index) {
        return new String[]{component1, component2, component3, component4}[index - 1];
    }

    public String getFullAddress() {
        StringBuilder builder = new StringBuilder(baseAddress == null ? "" : baseAddress);
        for (int i = 0; i < LABELS.length; i++) {
            String part = getComponentWithIndex(i + 1);
            if (part != null && part.length() > 0) {
                builder.append(", ").append(LABELS[i]).append(' ').append(part);
            }
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseAddress);
        dest.writeString(component1);
        dest.writeString(component2);
        dest.writeString(component3);
        dest.writeString(component4);
    }

    public static final Creator<AddressComponents> CREATOR = new Creator<AddressComponents>() {
        @Override
        public AddressComponents createFromParcel(Parcel in) {
            return new AddressComponents(in);
        }

        @Override
        public AddressComponents[] newArray(int size) {
            return new AddressComponents[size];
        }
    };
}
