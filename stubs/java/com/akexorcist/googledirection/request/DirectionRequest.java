// Stand-in for the googledirection library's request chain: routes computed from the two points, no server.
package com.akexorcist.googledirection.request;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Info;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class DirectionRequest {
    /** Urban driving speed, metres per second (30 km/h). */
    private static final double SPEED = 30 / 3.6;

    private LatLng from, to;
    private boolean alternatives;

    public DirectionRequest from(LatLng origin) {
        from = origin;
        return this;
    }

    public DirectionRequest to(LatLng destination) {
        to = destination;
        return this;
    }

    public DirectionRequest alternativeRoute(boolean alternative) {
        alternatives = alternative;
        return this;
    }

    /** Calls back on the main looper with the straight way and, with alternatives, two detours; there is no raw body. */
    public void execute(final DirectionCallback callback) {
        List<Route> routes = new ArrayList<>();
        routes.add(route("Прямой путь", 0));
        if (alternatives) {
            routes.add(route("Объезд слева", 0.25));
            routes.add(route("Объезд справа", -0.25));
        }
        final Direction direction = new Direction("OK", routes);
        new Handler(Looper.getMainLooper()).post(() -> callback.onDirectionSuccess(direction, null));
    }

    /** The way from -> via -> to in 20 steps; via is the midpoint moved sideways by offset times the straight length. */
    private Route route(String summary, double offset) {
        double k = Math.cos(Math.toRadians(from.latitude));
        LatLng via = new LatLng((from.latitude + to.latitude) / 2 + (to.longitude - from.longitude) * k * offset,
                (from.longitude + to.longitude) / 2 - (to.latitude - from.latitude) / k * offset);
        ArrayList<LatLng> points = new ArrayList<>();
        float[] step = new float[1];
        double metres = 0;
        for (int i = 0; i <= 20; i++) {
            LatLng a = i <= 10 ? from : via, b = i <= 10 ? via : to;
            double t = i <= 10 ? i / 10.0 : (i - 10) / 10.0;
            LatLng point = new LatLng(a.latitude + (b.latitude - a.latitude) * t, a.longitude + (b.longitude - a.longitude) * t);
            if (i > 0) {
                LatLng prev = points.get(i - 1);
                Location.distanceBetween(prev.latitude, prev.longitude, point.latitude, point.longitude, step);
                metres += step[0];
            }
            points.add(point);
        }
        long seconds = Math.round(metres / SPEED);
        String km = String.format(Locale.ROOT, "%.1f км", metres / 1000);
        Info distance = new Info(String.valueOf(Math.round(metres)), metres < 1000 ? Math.round(metres) + " м" : km);
        Info duration = new Info(String.valueOf(seconds), Math.max(1, Math.round(seconds / 60.0)) + " мин.");
        // The summary names the way and its length, which the taxi server reads to price the route.
        return new Route(summary + ", " + km, Collections.singletonList(new Leg(points, distance, duration)));
    }
}
