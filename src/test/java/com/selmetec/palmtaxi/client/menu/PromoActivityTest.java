/*
 * Robolectric tests for entering a promo code on PromoActivity. The enter helper signs in with a
 * fresh phone, places the device near the centre and launches the screen. It then types the code,
 * presses Done and waits until the expected answer appears anywhere on screen. The tests then
 * check whether the screen closes and what bonus the SDK client reports.
 */
package com.selmetec.palmtaxi.client.menu;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selmetec.palmtaxi.Host;
import com.selmetec.palmtaxi.client.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    /** A signed-in client near the centre types the code and presses Done; the screen once the server has answered. */
    private static PromoActivity enter(String phone, String code, final String answer) throws Exception {
        Host.signIn(phone);
        Host.deviceAt(55.7558, 37.6173);
        final PromoActivity activity = Host.launch(PromoActivity.class, null);
        EditText field = (EditText) activity.findViewById(R.id.promoEditText);
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The wait ends only when the given answer text is on screen, and each test asserts that
        // text again before its other checks.
        Host.settleUntil(() -> Host.screen(activity).contains(answer));
        return activity;
    }

    @Test
    public void validCodeAddsItsBonusAndCloses() throws Exception {
        // The accepted code adds 100 bonus points, closes the screen and marks the promo as used.
        PromoActivity activity = enter("9167770021", "WELCOME", "Вам начислено 100 бонусов");

        assertTrue(Host.screen(activity).contains("Вам начислено 100 бонусов"));
        assertTrue(activity.isFinishing());
        assertEquals("100 бонусов", Host.palmTaxi().getBonusInfo());
        assertTrue(Host.palmTaxi().isPromoUsed());
    }

    @Test
    public void unknownCodeShowsTheServersDetail() throws Exception {
        // A rejected code shows the server's message, keeps the screen open and leaves the balance
        // at 0.
        PromoActivity activity = enter("9167770022", "NOSUCHCODE", "Промо-код не найден");

        assertTrue(Host.screen(activity).contains("Промо-код не найден"));
        assertFalse(activity.isFinishing());
        assertEquals("0 бонусов", Host.palmTaxi().getBonusInfo());
    }
}
