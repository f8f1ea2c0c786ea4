// Stand-in for android-maps-extensions' Polyline: a line kept in the in-memory map.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Polyline {
    private final GoogleMap map;
    final List<LatLng> points;
    int color;
    float width;
    private Object data;

    Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = options.points;
        color = options.color;
        width = options.width;
    }

    public void remove() {
        map.polylines.remove(this);
        map.changed();
    }

    public void setColor(int color) {
        this.color = color;
        map.changed();
    }

    public void setWidth(float width) {
        this.width = width;
        map.changed();
    }

    /**
     * The z-index is ignored here. The real polyline uses it to order drawing.
     */
    public void setZIndex(float zIndex) {
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
