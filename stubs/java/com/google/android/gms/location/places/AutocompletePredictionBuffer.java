// Stand-in for Google Play services' AutocompletePredictionBuffer: the suggestions for a typed text.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class AutocompletePredictionBuffer {
    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    /**
     * This always reports success (code 0), whatever the query.
     */
    public Status getStatus() {
        return new Status(0, null);
    }

    public int getCount() {
        return predictions.size();
    }

    public AutocompletePrediction get(int index) {
        return predictions.get(index);
    }

    public void release() {
    }
}
