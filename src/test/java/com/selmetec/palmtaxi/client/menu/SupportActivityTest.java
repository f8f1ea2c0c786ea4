/*
 * Robolectric test that the two contact buttons on the support screen start a dial intent and a
 * mail intent with the support phone and address. The tap helper finds views whose text contains
 * the label, clicks the first one and returns the intent that the click started.
 */
package com.selmetec.palmtaxi.client.menu;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selmetec.palmtaxi.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    private static Intent tap(SupportActivity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the label, ignoring case, and get(0) throws
        // if no view shows it.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return Host.nextStarted();
    }

    @Test
    public void buttonsOpenTheDialerAndTheMailAppAtTheSupportContact() throws Exception {
        // Unlike the other menu tests, this class starts no server and signs nobody in.
        SupportActivity activity = Host.launch(SupportActivity.class, null);

        Intent call = tap(activity, "Позвонить в поддержку"), mail = tap(activity, "Написать в поддержку");

        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:+78000000000"), call.getData());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@service.example"), mail.getData());
    }
}
