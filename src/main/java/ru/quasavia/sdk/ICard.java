package ru.quasavia.sdk;

/**
 * Card data entered by the user.
 */
public interface ICard {
    /**
     * Digits only, 13 to 19 of them, with a valid Luhn checksum. Never throws.
     */
    boolean isValidNumber();

    /**
     * "01|publicId|first6|last4|expiry MMYY|type|base64 of the RSA-encrypted number@expiry@cvv",
     * or null if the card data cannot be encrypted.
     */
    String cardCryptogram(String publicId);
}
