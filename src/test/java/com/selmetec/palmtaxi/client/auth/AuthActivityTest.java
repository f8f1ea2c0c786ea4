package com.selmetec.palmtaxi.client.auth;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.map.MapActivity;
import com.selmetec.palmtaxi.client.splash.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** Types the digits into the sign-in screen's phone field. */
    private static AuthActivity typePhone(String digits) throws Exception {
        AuthActivity auth = Host.launch(AuthActivity.class, null);
        EditText field = (EditText) auth.findViewById(R.id.phone_number_editText);
        for (char c : digits.toCharArray())
            field.append(String.valueOf(c));
        // Waits until the field is enabled again; settleUntil fails the test after fifteen
        // seconds.
        Host.settleUntil(() -> field.isEnabled());
        return auth;
    }

    /** The code screen the app opened after requesting the SMS, with the code typed on its pin view. */
    private static ConfirmActivity enterCode(String code) throws Exception {
        Intent intent = Host.nextStarted();
        assertEquals(ConfirmActivity.class.getName(), intent.getComponent().getClassName());
        ConfirmActivity confirm = Host.launch(ConfirmActivity.class, intent);
        View pin = confirm.findViewById(R.id.pin_code_view);
        // KEYCODE_0 to KEYCODE_9 are consecutive, so the digit '7' becomes KEYCODE_0 + 7, that is
        // KEYCODE_7.
        for (char c : code.toCharArray())
            pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        View label = confirm.findViewById(R.id.wrong_code_text_view);
        // Either outcome ends the wait: the wrong-code label appears, or the app starts its next
        // screen. Peeking leaves that started intent in place for the test to read.
        Host.settleUntil(() -> label.isShown() || shadowOf(Host.app()).peekNextStartedActivity() != null);
        Host.settle(100);
        return confirm;
    }

    @Test
    public void phoneAndSmsCodeSignInAndOpenTheMap() throws Exception {
        assertTrue(Host.screen(typePhone("9167770001")).contains("Код отправлен в SMS"));
        enterCode(Host.server().lastCode("+79167770001"));

        assertTrue(Host.palmTaxi().isAuthorised());
        Intent splash = Host.nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Host.launch(SplashActivity.class, splash);
        Host.settle(800);
        // Robolectric only records started intents, so Splash is launched by hand; after 800 ms of
        // looper time it must have started the map.
        assertEquals(MapActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongCodeShowsTheError() throws Exception {
        typePhone("9167770002");
        String code = Host.server().lastCode("+79167770002");
        // Changes only the first digit, so the code is surely wrong: 1234 becomes 2234, and 5678
        // becomes 1678.
        ConfirmActivity confirm = enterCode((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));

        assertFalse(Host.palmTaxi().isAuthorised());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.wrong_code_text_view).getVisibility());
        assertTrue(Host.screen(confirm).contains("Неверный код подтверждения"));
        assertNull(Host.nextStarted());
    }

    @Test
    public void invalidNumberIsMarkedAndNoSmsIsRequested() throws Exception {
        AuthActivity auth = typePhone("0001112233");

        assertEquals(View.VISIBLE, auth.findViewById(R.id.invalid_number_text_view).getVisibility());
        // lastCode gives null because no SMS was requested for this number.
        assertNull(Host.server().lastCode("+70001112233"));
        assertNull(Host.nextStarted());
    }
}
