// Stand-in for android-maps-extensions' MapView: a plain view that draws the map's lines and markers as dots.
package com.androidmapsextensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null)
            map = new GoogleMap(this);
        for (OnMapReadyCallback callback : waiting)
            getExtendedMapAsync(callback);
        waiting.clear();
    }

    /** Hands the map over on the main looper, once onCreate has made it. */
    public void getExtendedMapAsync(final OnMapReadyCallback callback) {
        if (map == null)
            waiting.add(callback);
        else
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /**
     * These lifecycle methods are empty here. The real MapView needs each of them forwarded to it,
     * and uses them to pause, free or save the map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** A tap on a clickable map view is a map click at the camera target. */
    @Override
    public boolean performClick() {
        super.performClick();
        // This passes the camera target. The real map hands its click listener the point the user
        // tapped.
        if (map != null && isClickable())
            map.clickMap(map.getCameraPosition().target);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffe8e4d8);
        if (map == null)
            return;
        for (Polyline line : map.polylines) {
            paint.setColor(line.color);
            paint.setStrokeWidth(line.width);
            float[] from = null;
            for (LatLng point : line.points) {
                float[] to = map.toScreen(point);
                if (from != null)
                    canvas.drawLine(from[0], from[1], to[0], to[1], paint);
                from = to;
            }
        }
        paint.setColor(0xffd84315);
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null)
                continue;
            float[] p = map.toScreen(marker.getPosition());
            canvas.drawCircle(p[0], p[1], 6 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
