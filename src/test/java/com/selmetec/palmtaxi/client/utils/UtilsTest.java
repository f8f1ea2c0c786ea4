/*
 * Pins the Utils helpers: metre distances and a box around a point, the earliest pickup one hour
 * ahead, local start of day, and the text formats for times and minutes. It also pins
 * Favorite.getLocation's rule for missing coordinates.
 */
package com.selmetec.palmtaxi.client.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selmetec.palmtaxi.sdk.Favorite;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static final LatLng CENTRE = new LatLng(55.7558, 37.6173);

    @Test
    public void distanceAndBoundsAreInMetres() {
        // 0.01° of latitude north of the centre must come out as 1113 m, within 3 m.
        assertEquals(1113, Utils.distanceBetween(CENTRE, new LatLng(55.7658, 37.6173)), 3);

        // The box must reach 1000 m, within 10 m, from the centre to each of its four sides along
        // the centre's own latitude and longitude.
        LatLngBounds bounds = Utils.toBounds(CENTRE, 1000);

        assertEquals(1000, Utils.distanceBetween(CENTRE, new LatLng(bounds.southwest.latitude, CENTRE.longitude)), 10);
        assertEquals(1000, Utils.distanceBetween(CENTRE, new LatLng(bounds.northeast.latitude, CENTRE.longitude)), 10);
        assertEquals(1000, Utils.distanceBetween(CENTRE, new LatLng(CENTRE.latitude, bounds.southwest.longitude)), 10);
        assertEquals(1000, Utils.distanceBetween(CENTRE, new LatLng(CENTRE.latitude, bounds.northeast.longitude)), 10);
    }

    @Test
    public void earliestPickupIsAnHourLaterAndWrapsPastMidnight() {
        // 23:30 plus one hour wraps to 00:30, and 9:05 gives 10:05.
        Timepoint evening = Utils.getMinTimePoint(23, 30), morning = Utils.getMinTimePoint(9, 5);

        assertEquals(0, evening.getHour());
        assertEquals(30, evening.getMinute());
        assertEquals(10, morning.getHour());
        assertEquals(5, morning.getMinute());
    }

    @Test
    public void dayStartsAtLocalMidnightAndTimesShowAsDayMonthHourMinute() {
        // Both values are seconds since the epoch; start is today's local midnight, at most one
        // day back.
        long start = Utils.getStartOfDay(), now = System.currentTimeMillis() / 1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start * 1000);

        assertTrue(start <= now && now - start < 24 * 60 * 60);
        assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND));
        // start + 18 h 45 min, that is 67500 s past midnight, prints as today's "dd.MM 18:45".
        assertEquals(new SimpleDateFormat("dd.MM").format(new Date()) + " 18:45",
                Utils.getStringFromTimestamp(start + 18 * 60 * 60 + 45 * 60));
        assertEquals("15 мин", Utils.getStringFromMinutes(15));
    }

    @Test
    public void favoriteWithoutCoordinatesHasNoLocation() {
        Favorite favorite = new Favorite();
        // A new Favorite has no location, but setting lng alone is enough for getLocation to
        // return one. Once lat is set, both values come back within 1e-9.
        assertNull(favorite.getLocation());

        favorite.lng = 37.6173;
        assertNotNull(favorite.getLocation());
        favorite.lat = 55.7558;
        assertEquals(55.7558, favorite.getLocation().getLatitude(), 1e-9);
        assertEquals(37.6173, favorite.getLocation().getLongitude(), 1e-9);
    }
}
