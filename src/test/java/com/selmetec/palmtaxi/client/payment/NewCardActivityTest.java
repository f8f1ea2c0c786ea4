/*
 * Tests NewCardActivity, the add-card form. enter() fills and submits the form, and cards() reads
 * the client's cards from the server. For cards that go through 3-D Secure, passThreeDs acts as
 * the browser. It posts the form the screen loaded into its WebView to the ACS and can forge the
 * PaRes in the ACS answer. It posts that answer on to TermUrl, fires the WebViewClient callbacks
 * for that URL, and passes the answer's body to the page's JavaScript interface. Tests cover
 * rejected numbers, a card added at once, one added after 3-D Secure, and a failed check.
 */
package com.selmetec.palmtaxi.client.payment;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.sdk.Card;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewCardActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Fills the form as a user would and presses the button. */
    private NewCardActivity enter(String number) throws Exception {
        NewCardActivity activity = Host.launch(NewCardActivity.class, null);
        activity.cardNumberEditText.setText(number);
        activity.expireEditText.setText("1230");
        activity.cvcEditText.setText("123");
        activity.cardholderEditText.setText("IVAN PETROV");
        activity.findViewById(R.id.buttonGo).performClick();
        Host.settleWhileBusy();
        return activity;
    }

    private static List<Card> cards() {
        return Host.palmTaxi().getCards().getData();
    }

    /** Submits the page's form as the browser would; returns the page answered. */
    private static String submit(String page) throws Exception {
        // The form's action is the first quoted value after "action=" inside the first form tag.
        Matcher action = Pattern.compile("<form[^>]*action=['\"]([^'\"]*)").matcher(page);
        assertTrue(page, action.find());
        StringBuilder form = new StringBuilder();
        // Within one tag, name must come before value. For example, name="MD" value="a b" gives
        // "MD=a+b&", values URL-encoded as UTF-8.
        Matcher input = Pattern.compile("<input[^>]*?name=['\"](\\w+)['\"][^>]*?value=['\"]([^'\"]*)").matcher(page);
        while (input.find()) form.append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), "UTF-8")).append('&');
        // Posts the built body to the action URL and returns the page sent back.
        return Host.post(action.group(1), form.toString());
    }

    /** Runs the screen's 3-D Secure: the ACS form it loaded, the ACS's answer sent on to TermUrl, that page read back. */
    private static void passThreeDs(NewCardActivity activity, boolean forge) throws Exception {
        WebView web = activity.webView;
        assertEquals(View.VISIBLE, web.getVisibility());
        // The screen loaded the WebView with HTML data, not a URL; that HTML is the form bound for
        // the ACS.
        String acsPage = submit(shadowOf(web).getLastLoadData().data);
        // The PaRes value's word characters are replaced with "forged", so the server is expected
        // to fail the check.
        if (forge) acsPage = acsPage.replaceFirst("name=\"PaRes\" value=\"\\w+", "name=\"PaRes\" value=\"forged");
        // The ACS page's form action is the TermUrl, read first so the callbacks below get the
        // same URL.
        Matcher termUrl = Pattern.compile("action=\"([^\"]*)").matcher(acsPage);
        assertTrue(termUrl.find());
        String answer = submit(acsPage);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Starting the TermUrl page must hide the WebView.
        client.onPageStarted(web, termUrl.group(1), null);
        assertEquals(View.GONE, web.getVisibility());
        client.onPageFinished(web, termUrl.group(1));
        // Finishing the TermUrl page must load a javascript: URL that calls
        // JSRESPONSE.parseResponse. The test then calls that interface itself with what lies
        // between the answer's body tags.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.JSRESPONSE.parseResponse("));
        ((NewCardActivity.ResponseJavaScriptInterface) shadowOf(web).getJavascriptInterface("JSRESPONSE"))
                .parseResponse(answer.replaceAll("(?s).*<body>(.*)</body>.*", "$1"));
        Host.settle(200);
    }

    @Test
    public void cardCheckRefusesInvalidNumbers() throws Exception {
        Host.signIn("9007770001");
        for (String number : new String[]{"4111111111111112", "4222222222222"}) {
            NewCardActivity activity = enter(number);
            // Each number must turn the field red and keep the screen open; the number is the
            // assert message.
            assertEquals(number, Color.RED, activity.cardNumberEditText.getCurrentTextColor());
            assertFalse(activity.isFinishing());
        }
        // Neither rejected number may reach the server.
        assertTrue(cards().isEmpty());
    }

    @Test
    public void cardNotStartingWithFourIsAddedAndShownMasked() throws Exception {
        Host.signIn("9007770002");
        NewCardActivity activity = enter("5555555555554444");

        // The field is reformatted into groups of four digits joined by dashes.
        assertEquals("5555-5555-5555-4444", activity.cardNumberEditText.getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // getCardInfo keeps the first and last four digits, with the middle masked.
        assertEquals("5555 **** 4444", Host.palmTaxi().getCardInfo());
        Card card = cards().get(0);
        // The server keeps the first six and last four digits, and expiry "1230" comes back as
        // "12/30".
        assertEquals("555555******4444 MasterCard 12/30 IVAN PETROV",
                card.card_number + " " + card.card_type + " " + card.card_valid + " " + card.card_holder);
    }

    @Test
    public void visaCardIsAddedAfterThreeDs() throws Exception {
        Host.signIn("9007770003");
        NewCardActivity activity = enter("4111111111111111");
        // Right after submit the card isn't stored yet, since it waits for 3-D Secure.
        assertTrue(cards().isEmpty());

        passThreeDs(activity, false);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals("411111******1111", cards().get(0).card_number);
    }

    @Test
    public void failedThreeDsShowsTheServersReasonAndAddsNothing() throws Exception {
        Host.signIn("9007770004");
        NewCardActivity activity = enter("4111111111111111");

        passThreeDs(activity, true);

        // On a failed check the screen stays open, shows the server's reason, and no card is
        // stored.
        assertFalse(activity.isFinishing());
        assertEquals("Карта не прошла проверку 3-D Secure",
                Host.text(activity, R.id.snackbar_text));
        assertTrue(cards().isEmpty());
    }
}
