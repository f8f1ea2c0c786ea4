/*
 * Drives ChargeTask against the local test server, which starts once for the class, and reuses
 * PaymentTaskTest's outcome recorder and 3-D Secure helpers, so the same amounts pick the same
 * server answers.
 */
package ru.quasavia.sdk.view;

import com.selmetec.palmtaxi.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.quasavia.sdk.PaymentWidget;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChargeTaskTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private PaymentTaskTest.Outcome authorize(double amount) throws Exception {
        PaymentTaskTest.Outcome outcome = new PaymentTaskTest.Outcome();
        new ChargeTask(Robolectric.buildActivity(PaymentWidget.class).setup().get(), "pk_test", "client-1", "RUB",
                "Поездка", "IVAN PETROV", amount, "order-8", null, null, null).run(outcome);
        outcome.await();
        return outcome;
    }

    @Test
    public void approvedAndDeclinedAuthorisationsReport() throws Exception {
        assertEquals("success", authorize(700).said);
        // The server declines a negative amount, and its message reaches the listener's error
        // call.
        assertEquals("error: Неверная сумма", authorize(-5).said);
    }

    @Test
    public void authorisationConfirmedThroughThreeDsReportsSuccess() throws Exception {
        // An amount of 5000 leads to 3-D Secure, so await returns once the dialog shows, with no
        // outcome yet.
        PaymentTaskTest.Outcome outcome = authorize(5000);
        ThreeDsDialog dialog = PaymentTaskTest.dialog();

        PaymentTaskTest.answer(dialog, PaymentTaskTest.acs(dialog, dialog.paReq));

        assertEquals("success", outcome.await());
    }
}
