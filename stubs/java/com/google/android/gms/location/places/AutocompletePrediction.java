// Stand-in for Google Play services' AutocompletePrediction: a suggested place (name, address, id).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    /**
     * This ignores matchStyle, which the real class applies to the matched text.
     */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return place.name;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return place.address;
    }

    public String getPlaceId() {
        return place.id;
    }

    public AutocompletePrediction freeze() {
        return this;
    }
}
