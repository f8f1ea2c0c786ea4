/*
 * Builds card objects from digits, expiry and CVV, which can check the number and produce a
 * cryptogram string. The first six and last four digits, the expiry and the brand go into the
 * cryptogram in clear text, and the full number, expiry and CVV only in its RSA-encrypted part.
 */
package ru.quasavia.sdk;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class CardFactory {
    /**
     * The gateway's RSA-2048 public key (X.509, base64). Only the gateway can read a cryptogram.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqu1WmKpo78i/b/7MhrT7lnyQLt+oVRKE4ba1bJXF5qgugsSOjDgaeplWWNbEIB/sL4litwlvcvv9huYJrPbBvgH6sXrbDhO+Ry+rJPZI9BMQfFXwQrzjZjdpQfJYs4x8Y6iwnr8oKll/KeATMsrW3oYTq1xruUpB5iRlS/RFs3scyGwuzN08v1+HI1Eb3KzymSTEUlOzel5oSY0I++8fzsIvDXMoJbBZgh7XcS7UP3APJAGrf/wDZCKAkCztRbatpIcRi9Yv4Y0Vd7TP08sdif0bN0BLHNVMwhHlKX4Pq/FZIXbSXTugUzVLDnX9e4W29VPi5ZIImBzUpDlCie7SOQIDAQAB";

    /**
     * Expiry and CVV stay null, which is enough for isValidNumber.
     */
    public static ICard create(String number) {
        return create(number, null, null);
    }

    public static ICard create(String number, String expiryMMYY, String cvv) {
        return new Card(number, expiryMMYY, cvv);
    }

    private static class Card implements ICard {
        private final String number;
        private final String expiry;
        private final String cvv;

        Card(String number, String expiry, String cvv) {
            this.number = number;
            this.expiry = expiry;
            this.cvv = cvv;
        }

        @Override
        public boolean isValidNumber() {
            // Accepts only 13 to 19 digits, so spaces or dashes in the number fail here.
            if (number == null || !number.matches("[0-9]{13,19}")) {
                return false;
            }
            int sum = 0;
            // Luhn check from the rightmost digit: every second digit is doubled, less 9 when
            // above 9. For 4111111111111111, eight plain ones give 8, seven doubled ones give 14
            // and the doubled 4 gives 8, a sum of 30, so the number is valid.
            for (int i = 0; i < number.length(); i++) {
                int d = number.charAt(number.length() - 1 - i) - '0';
                sum += i % 2 == 0 ? d : (d * 2 > 9 ? d * 2 - 9 : d * 2);
            }
            return sum % 10 == 0;
        }

        @Override
        public String cardCryptogram(String publicId) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT))));
                // Any failure here or in the substrings below, such as a number shorter than six
                // digits, makes the method return null.
                byte[] data = cipher.doFinal((number + "@" + expiry + "@" + cvv).getBytes("UTF-8"));
                return "01|" + publicId + "|" + number.substring(0, 6) + "|" + number.substring(number.length() - 4)
                        + "|" + expiry + "|" + type() + "|" + Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Checks run in order and the first match wins. Example: 2200... has prefixes 22 and 2200,
         * outside both MasterCard ranges, so it is Mir; 5011... has prefix 50 and is Maestro.
         */
        private String type() {
            int p2 = Integer.parseInt(number.substring(0, 2));
            int p4 = Integer.parseInt(number.substring(0, 4));
            if (number.startsWith("4")) return "Visa";
            if (p2 >= 51 && p2 <= 55 || p4 >= 2221 && p4 <= 2720) return "MasterCard";
            if (p4 >= 2200 && p4 <= 2204) return "Mir";
            if (p2 == 50 || p2 >= 56 && p2 <= 69) return "Maestro";
            if (p2 == 34 || p2 == 37) return "AmericanExpress";
            if (p4 >= 3528 && p4 <= 3589) return "JCB";
            return "Unknown";
        }
    }
}
