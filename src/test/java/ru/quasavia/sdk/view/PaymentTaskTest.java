/*
 * Runs PaymentTask inside a Robolectric activity against the local test server and records what it
 * reports. The amount picks the server's answer: 500 approves, 0 is declined, and 1500 and 2000
 * open a 3-D Secure dialog. The dialog's WebView loads nothing here, so the tests post the
 * challenge to the ACS themselves. They then feed the returned page through the WebView client and
 * the JavaScript bridge, in that order, to finish the flow.
 */
package ru.quasavia.sdk.view;

import com.selmetec.palmtaxi.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import ru.quasavia.sdk.PaymentWidget;
import ru.quasavia.sdk.business.domain.model.BaseResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTaskTest {

    /** What a task reported: "success", "error: <message>", or null while it has not reported. */
    static class Outcome implements PaymentTaskListener, ChargeTaskListener {
        String said;

        @Override
        public void success(BaseResponse response) {
            said = "success";
        }

        @Override
        public void error(BaseResponse response) {
            said = "error: " + response.message;
        }

        /** Runs the looper until the task reports or its 3-D Secure dialog shows. */
        String await() throws Exception {
            // && binds tighter than ||, so waiting ends on a result or a shown ThreeDsDialog;
            // callers get null while the challenge is pending and call await again after answering
            // it.
            Host.settleUntil(() -> said != null
                    || ShadowDialog.getLatestDialog() instanceof ThreeDsDialog && ShadowDialog.getLatestDialog().isShowing());
            return said;
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private Outcome pay(double amount) throws Exception {
        Outcome outcome = new Outcome();
        new PaymentTask(Robolectric.buildActivity(PaymentWidget.class).setup().get(), "pk_test", "client-1", "RUB",
                "Поездка", "IVAN PETROV", amount, "order-7", null, null, null).run(outcome);
        outcome.await();
        return outcome;
    }

    /** The 3-D Secure dialog now open, with its challenge loaded. */
    static ThreeDsDialog dialog() throws InterruptedException {
        ThreeDsDialog dialog = (ThreeDsDialog) ShadowDialog.getLatestDialog();
        // Gives the dialog time to load its challenge before the showing check.
        Host.settle(50);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The page the ACS answers for this PaReq; fetched here because the WebView loads nothing under Robolectric. */
    static String acs(ThreeDsDialog dialog, String paReq) throws Exception {
        // The form sends MD as the dialog's transaction id and TermUrl as the URL-encoded return
        // URL.
        return Host.post(dialog.acsUrl, "PaReq=" + paReq + "&MD=" + dialog.transactionId
                + "&TermUrl=" + URLEncoder.encode(dialog.webView.returnUrl, "UTF-8"));
    }

    /** The ACS page heads for the return URL: the client asks for its HTML and the JS bridge hands it over. */
    static void answer(ThreeDsDialog dialog, String html) {
        ChallengeWebView web = dialog.webView;
        // Starting a load of the return URL is what makes the client inject the JavaScript that
        // extracts the page; the assertion checks that the injection happened.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.returnUrl, null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.ChallengeHtml.processHTML("));
        ((ChallengeJsInterface) shadowOf(web).getJavascriptInterface("ChallengeHtml")).processHTML(html);
    }

    @Test
    public void approvedChargeReportsSuccess() throws Exception {
        assertEquals("success", pay(500).said);
    }

    @Test
    public void chargeConfirmedThroughThreeDsReportsSuccess() throws Exception {
        Outcome outcome = pay(1500);
        // Null shows the charge is waiting on 3-D Secure rather than finished.
        assertEquals(null, outcome.said);
        ThreeDsDialog dialog = dialog();

        answer(dialog, acs(dialog, dialog.paReq));

        assertEquals("success", outcome.await());
        // Reporting success also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void declinedChargeReportsTheGatewaysReason() throws Exception {
        assertEquals("error: Неверная сумма", pay(0).said);
    }

    @Test
    public void failedChallengeReportsAnError() throws Exception {
        Outcome outcome = pay(2000);
        ThreeDsDialog dialog = dialog();
        // A forged PaReq makes the ACS page fail the check.
        answer(dialog, acs(dialog, "forged"));
        assertEquals("error: 3-D Secure не пройден", outcome.await());

        outcome = pay(2000);
        // A page carrying no PaRes or MD gives a different error, which names those missing
        // fields.
        answer(dialog(), "<html><body><p>Операция отклонена</p></body></html>");
        assertEquals("error: AuthorizationFailed: PaRes or MD not found", outcome.await());
    }
}
