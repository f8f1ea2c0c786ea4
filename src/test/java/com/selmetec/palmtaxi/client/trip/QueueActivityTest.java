/*
 * Follows an order from the not-found screen through the queue screen to the trip screen. The
 * business class chosen on the first screen and the minutes set on the second must both reach the
 * queued order on the server. The queue screen is launched with the exact intent the not-found
 * screen started, so its extras arrive as the app builds them.
 */
package com.selmetec.palmtaxi.client.trip;

import android.content.Intent;
import android.widget.SeekBar;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.sdk.Order;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueueActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void orderFromNotFoundIsQueuedForTheChosenTime() throws Exception {
        NotFoundActivity notFound = Host.launch(NotFoundActivity.class, NotFoundActivityTest.with(NotFoundActivityTest.placedOrder()));
        notFound.findViewById(R.id.radio_business).performClick();
        notFound.findViewById(R.id.queueLinearLayout).performClick();
        QueueActivity activity = Host.launch(QueueActivity.class, shadowOf(notFound).getNextStartedActivity());

        ((SeekBar) activity.findViewById(R.id.seekbar)).setProgress(10);
        // Progress 10 is shown as "10 мин" and is the search time the queued order gets.
        assertEquals("10 мин", Host.text(activity, R.id.seekbarValue));
        // Taken in seconds before the click, so 10 × 60 = 600 s added to any later time still
        // passes the check below.
        long before = System.currentTimeMillis() / 1000;
        activity.findViewById(R.id.queueButton).performClick();
        Host.settleWhileBusy();

        Intent trip = Host.nextStarted();
        assertEquals(TripActivity.class.getName(), trip.getComponent().getClassName());
        assertTrue(trip.getBooleanExtra(OrderWorkflowActivity.QUEUE_AUTO_KEY, false));
        Order queued = Host.palmTaxi().getOrder(trip.getLongExtra("ORDER_KEY", 0)).getData();
        assertEquals(Order.ORDER_STATUS_FREE, queued.order_status);
        assertEquals("business", queued.order_comfort_class);
        assertTrue(queued.order_life_time >= before + 600);
    }
}
