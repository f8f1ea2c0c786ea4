/*
 * Robolectric tests for the invite-sharing screen. The open helper signs in, launches
 * SocialActivity into the field that share uses, and returns the invite link built from the SDK
 * client's promo code. The share helper clicks one button, settles briefly and returns the intent
 * it started. The first test checks the text and link carried by each share route. The second
 * makes Robolectric check intents against installed apps, so sharing to an absent app shows its
 * package name.
 */
package com.selmetec.palmtaxi.client.menu;

import android.content.Intent;
import android.net.Uri;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialActivityTest {

    private SocialActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    private Intent share(int button) throws Exception {
        activity.findViewById(button).performClick();
        Host.settle(100);
        return Host.nextStarted();
    }

    private String open(String phone) throws Exception {
        Host.signIn(phone);
        activity = Host.launch(SocialActivity.class, null);
        // The link is the fixed invite prefix followed by the client's promo code, so each phone
        // gets its own link.
        return "https://app.example/invite/promocode/" + Host.palmTaxi().getPromo();
    }

    @Test
    public void sharesTheInviteLinkWithTheClientsPromoCode() throws Exception {
        String link = open("9167770023");
        assertTrue(Host.screen(activity).contains("Поделись промо-кодом: " + Host.palmTaxi().getPromo()));

        // This share is an ACTION_SEND aimed at a fixed package, with the link as plain text.
        Intent vk = share(R.id.vkShare);
        assertEquals(Intent.ACTION_SEND, vk.getAction());
        assertEquals("com.vkontakte.android", vk.getPackage());
        assertEquals(link, vk.getStringExtra(Intent.EXTRA_TEXT));

        // This share opens a web sharer with the link appended as the u query value, without
        // encoding.
        assertEquals(Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + link), share(R.id.fbShare).getData());

        Intent instagram = share(R.id.igShare);
        // The image stream comes from the app's own FileProvider authority, and the link travels
        // in EXTRA_TEXT.
        assertEquals("com.selmetec.palmtaxi.client.fileprovider", ((Uri) instagram.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals(link, instagram.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void appThatIsNotInstalledIsNamed() throws Exception {
        open("9167770025");
        // checkActivities(true) makes starting an intent that no installed activity resolves fail,
        // so the package-targeted share cannot start.
        shadowOf(Host.app()).checkActivities(true);

        share(R.id.okShare);

        assertTrue(Host.screen(activity).contains("Не найден пакет ru.ok.android"));
    }
}
