/*
 * Tests TimeActivity, the pickup time chooser. in() gives the moment a given time from now, cut to
 * the whole minute. pick() sets the picker's hour and minute to that moment and presses Done. The
 * screen must start one hour ahead and return the chosen moment in seconds. It must refuse times
 * under one or over twelve hours away with a range message and stay open.
 */
package com.selmetec.palmtaxi.client.order;

import android.app.Activity;
import android.widget.TimePicker;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeActivityTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 60 * 60 * 1000;

    /** The time of day that many milliseconds from now, to the minute. */
    private static Calendar in(long millis) {
        Calendar at = Calendar.getInstance();
        // Integer division drops seconds and milliseconds: 10:15:42.300 becomes 10:15:00.000, the
        // moment a picker set to 10:15 stands for.
        at.setTimeInMillis((System.currentTimeMillis() + millis) / 60000 * 60000);
        return at;
    }

    private static void pick(TimeActivity activity, Calendar at) throws Exception {
        TimePicker picker = (TimePicker) activity.findViewById(R.id.timePicker);
        picker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(at.get(Calendar.MINUTE));
        activity.findViewById(R.id.doneButton).performClick();
        Host.settle(500);
    }

    @Test
    public void returnsTheChosenTime() throws Exception {
        TimeActivity activity = Host.launch(TimeActivity.class, null);
        Calendar at = in(2 * HOUR);
        pick(activity, at);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Seconds are already zero, so dividing the milliseconds by 1000 must match the returned
        // timestamp exactly.
        assertEquals(at.getTimeInMillis() / 1000, TimeActivity.getTimestampFromIntent(shadowOf(activity).getResultIntent()));
    }

    @Test
    public void offersAnHourFromNowAndRefusesLessThanOneOrMoreThanTwelveHours() throws Exception {
        // The launch can cross a minute boundary, so the time an hour ahead is taken before and
        // after, and either is accepted.
        Calendar before = in(HOUR);
        TimeActivity activity = Host.launch(TimeActivity.class, null);
        Calendar after = in(HOUR);
        TimePicker picker = (TimePicker) activity.findViewById(R.id.timePicker);
        int shown = picker.getCurrentHour() * 60 + picker.getCurrentMinute();
        assertTrue(shown == before.get(Calendar.HOUR_OF_DAY) * 60 + before.get(Calendar.MINUTE)
                || shown == after.get(Calendar.HOUR_OF_DAY) * 60 + after.get(Calendar.MINUTE));

        // Half an hour and thirteen hours both fall outside one to twelve hours. The same activity
        // is reused, so each refusal must leave it open for the next pick.
        for (long millis : new long[]{HOUR / 2, 13 * HOUR}) {
            pick(activity, in(millis));
            assertFalse(activity.isFinishing());
            assertTrue(Host.screen(activity).contains("Выберите значение между"));
        }
    }
}
