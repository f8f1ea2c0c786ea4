/*
 * Types an 11-digit string one character at a time into PhoneEditText and checks its listener.
 * onTextChanged runs for each accepted edit, and onPhoneEntered runs once, with the 10-digit
 * number, when the tenth digit arrives.
 */
package com.selmetec.palmtaxi.client.view;

import com.selmetec.palmtaxi.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhoneEditTextTest {

    @Test
    public void reportsEveryEditAndTheNumberOnceAllTenDigitsAreIn() {
        final List<String> edits = new ArrayList<>(), numbers = new ArrayList<>();
        PhoneEditText field = new PhoneEditText(Host.app(), Robolectric.buildAttributeSet().build());
        field.setOnPhoneEnteredListener(new PhoneEditText.OnPhoneEnteredListener() {
            @Override
            public void onPhoneEntered(String phoneNumber) {
                numbers.add(phoneNumber);
            }

            @Override
            public void onTextChanged(CharSequence text) {
                edits.add(text.toString());
            }
        });

        // The eleventh digit is rejected: only 10 edits are reported and the text stays at 10
        // digits.
        for (char c : "91612345678".toCharArray())
            field.append(String.valueOf(c));

        assertEquals(10, edits.size());
        // Index 8 is the ninth edit, "916123456", made before the number is complete.
        assertEquals("916123456", edits.get(8));
        assertEquals(Arrays.asList("9161234567"), numbers);
        assertEquals("9161234567", field.getText().toString());
    }
}
