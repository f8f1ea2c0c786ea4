/*
 * Holds a phone number that validateAndCreate has checked against a region, stored as country code
 * plus national number digits with no plus sign. Instances come from that factory or from a
 * Parcel, and Parcelable support lets one pass between Android components.
 */
package com.selmetec.palmtaxi.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Represents validated Phone Number for
 * use in PalmTaxi API
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class ClientPhone implements Parcelable {
    String client_phone;

    protected ClientPhone(Parcel in) {
        // Reads the single string that writeToParcel writes, so the two must stay in step.
        client_phone = in.readString();
    }

    public static final Creator<ClientPhone> CREATOR = new Creator<ClientPhone>() {
        @Override
        public ClientPhone createFromParcel(Parcel in) {
            return new ClientPhone(in);
        }

        @Override
        public ClientPhone[] newArray(int size) {
            return new ClientPhone[size];
        }
    };

    /**
     * Validates phone number and creates {@link ClientPhone}
     * @param number number to validate
     * @param defaultRegion current region
     * @return valid PhoneNumber only (beyond global numbers for region)
     */

    public static ClientPhone validateAndCreate(@NonNull String number, @NonNull String defaultRegion) throws NumberParseException {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, defaultRegion);

        // Raw input that PhoneNumberUtils.isGlobalPhoneNumber accepts is rejected, as is any
        // number not valid for defaultRegion; both throw NumberParseException with NOT_A_NUMBER.
        if(PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber.getRawInput()) ||
                !phoneUtil.isValidNumberForRegion(phoneNumber, defaultRegion)) {
            throw new NumberParseException(NumberParseException.ErrorType.NOT_A_NUMBER, "not valid");
        }

        // Country code 7 and national number 123456789 give 7123456789.
        String value = "" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
        return new ClientPhone(value);
    }

    private ClientPhone(String phoneClientNumber) {
        this.client_phone = phoneClientNumber;
    }

    public String getPhoneNumber() {
        // Restores the plus sign, so the stored 7123456789 comes back as +7123456789.
        return "+" + client_phone;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(client_phone);
    }
}
