/*
 * Checks card handling through CardFactory: a number is accepted only with a valid Luhn checksum
 * and 13 to 19 digits, partial or malformed input is refused without throwing, and the
 * pipe-separated cryptogram exposes only the first six and last four digits, expiry and card type
 * while the rest is encrypted. Both helpers build a card from a number; the second also passes
 * expiry "1230" and code "987" and splits the cryptogram made for key "pk_test".
 */
package ru.quasavia.sdk;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardCheckTest {

    private static boolean valid(String number) {
        return CardFactory.create(number).isValidNumber();
    }

    private static String[] fields(String number) {
        // The pipe is escaped because split takes a regex, and a bare | would split between every
        // character.
        return CardFactory.create(number, "1230", "987").cardCryptogram("pk_test").split("\\|");
    }

    @Test
    public void numberPassesOnlyWithLuhnChecksumAndThirteenToNineteenDigits() {
        assertTrue(valid("4111111111111111"));
        assertFalse(valid("4111111111111112"));
        assertTrue(valid("4222222222222"));
        assertTrue(valid("6250941006528599"));
        assertTrue(valid("4000000000000000006"));
        // Too short at 12 digits; the next number is too long at 20.
        assertFalse(valid("411111111117"));
        assertFalse(valid("40000000000000000002"));
    }

    @Test
    public void partialOrMalformedNumbersAreRefusedWithoutThrowing() {
        for (String number : new String[]{null, "", "4", "4111 1111 1111 1111", "4111-1111-1111-1111", "411111111111111a",
                "-4111111111111111"}) {
            assertFalse(number, valid(number));
        }
        // Too few digits make cardCryptogram return null rather than a partial cryptogram, and so
        // does a null number.
        assertNull(CardFactory.create("4111", "1230", "987").cardCryptogram("pk_test"));
        assertNull(CardFactory.create(null, "1230", "987").cardCryptogram("pk_test"));
    }

    @Test
    public void cryptogramShowsOnlyMaskedPartsAndEncryptsTheRest() {
        String cryptogram = CardFactory.create("4111111111111111", "1230", "987").cardCryptogram("pk_test");
        String[] f = cryptogram.split("\\|");

        assertArrayEquals(new String[]{"01", "pk_test", "411111", "1111", "1230", "Visa"}, java.util.Arrays.copyOf(f, 6));
        assertEquals(7, f.length);
        // The seventh field is Base64 and decodes to 256 bytes.
        assertEquals(256, Base64.decode(f[6], Base64.DEFAULT).length);
        assertFalse(cryptogram.contains("4111111111111111"));
        // A second cryptogram of the same card differs in its encrypted field, so the encryption
        // is randomised rather than deterministic.
        assertNotEquals(f[6], fields("4111111111111111")[6]);
    }

    @Test
    public void cardTypeFollowsTheNumbersPrefix() {
        // The list probes range edges: 2221 and 2720 are MasterCard, 2200 to 2204 are Mir while
        // 2205 is Unknown, and 5018, 6062 and 6759 prefixes are Maestro.
        String[][] types = {{"4276380000000001", "Visa"}, {"5105105105105100", "MasterCard"},
                {"2221000000000009", "MasterCard"}, {"2720990000000007", "MasterCard"}, {"2200000000000004", "Mir"},
                {"2204990000000000", "Mir"}, {"6759649826438453", "Maestro"}, {"5018000000000009", "Maestro"},
                {"378282246310005", "AmericanExpress"}, {"341111111111111", "AmericanExpress"},
                {"3530111333300000", "JCB"}, {"3589000000000000", "JCB"}, {"6062826786276634", "Maestro"},
                {"2205000000000000", "Unknown"}, {"9112000000000000", "Unknown"}};
        for (String[] type : types) {
            assertEquals(type[0], type[1], fields(type[0])[5]);
        }
    }
}
