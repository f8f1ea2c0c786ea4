package com.selmetec.palmtaxi.client.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Geo and time helpers. Distances are in metres, timestamps in Unix seconds.
 */
public final class Utils {

    private static final double EARTH_RADIUS = 6371009;

    public static float distanceBetween(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * A square whose sides lie radius metres north, south, east and west of the center.
     */
    public static LatLngBounds toBounds(LatLng center, float radius) {
        double lat = Math.toDegrees(radius / EARTH_RADIUS);
        double lng = lat / Math.cos(Math.toRadians(center.latitude));
        return new LatLngBounds(new LatLng(center.latitude - lat, center.longitude - lng),
                new LatLng(center.latitude + lat, center.longitude + lng));
    }

    // For example "14.03 18:45" in local time.
    public static String getStringFromTimestamp(long seconds) {
        return new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    public static String getStringFromMinutes(int minutes) {
        return minutes + " мин";
    }

    /**
     * The earliest pickup time: one hour after hour:minute, wrapping past midnight.
     */
    public static Timepoint getMinTimePoint(int hour, int minute) {
        return new Timepoint((hour + 1) % 24, minute);
    }

    // Today's local midnight in Unix seconds.
    public static long getStartOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }
}
