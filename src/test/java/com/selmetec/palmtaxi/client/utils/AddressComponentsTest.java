/*
 * Checks how an address string splits into a base address and four labelled parts read by index 1
 * to 4, and how getFullAddress joins them back. Absent parts are left out together with their
 * labels. Null and empty input give empty parts, and a Parcel round trip keeps the address.
 */
package com.selmetec.palmtaxi.client.utils;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddressComponentsTest {

    private static final String FULL = "ул. Тверская, 7, корп. 2, подъезд 3, уточнение: код 15, ещё уточнение: у арки";

    @Test
    public void fullAddressSplitsIntoItsPartsAndJoinsBack() {
        AddressComponents parts = new AddressComponents(FULL);

        assertEquals("ул. Тверская, 7", parts.baseAddress);
        assertEquals("2", parts.getComponentWithIndex(1));
        assertEquals("3", parts.getComponentWithIndex(2));
        assertEquals("код 15", parts.getComponentWithIndex(3));
        assertEquals("у арки", parts.getComponentWithIndex(4));
        // The third address has only parts 2 and 4, so the joined text must skip the other labels
        // too.
        for (String address : new String[]{FULL, "ул. Тверская, 7", "ул. Тверская, 7, подъезд 3, ещё уточнение: у арки"})
            assertEquals(address, new AddressComponents(address).getFullAddress());

        // setBaseAddress swaps only the base and keeps all four parts.
        parts.setBaseAddress("Арбат, 1");
        assertEquals("Арбат, 1, корп. 2, подъезд 3, уточнение: код 15, ещё уточнение: у арки", parts.getFullAddress());
    }

    @Test
    public void noAddressGivesEmptyParts() {
        for (String address : new String[]{null, ""}) {
            AddressComponents parts = new AddressComponents(address);
            assertEquals("", parts.baseAddress);
            for (int i = 1; i <= 4; i++)
                assertEquals("", parts.getComponentWithIndex(i));
            assertEquals("", parts.getFullAddress());
        }
    }

    @Test
    public void partsSurviveAParcel() {
        Parcel parcel = Parcel.obtain();
        new AddressComponents(FULL).writeToParcel(parcel, 0);
        // Rewinds to where writing began, because the read must start from the first written
        // value.
        parcel.setDataPosition(0);

        assertEquals(FULL, AddressComponents.CREATOR.createFromParcel(parcel).getFullAddress());
    }
}
