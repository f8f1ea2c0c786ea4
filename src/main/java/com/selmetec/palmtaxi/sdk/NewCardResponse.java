/*
 * Result of adding a card: result and secure flags, plus a Payload3DS holding TermUrl, AcsUrl, MD
 * and PaReq strings.
 */
package com.selmetec.palmtaxi.sdk;

public class NewCardResponse {
    public boolean result;
    public boolean secure;
    public Payload3DS message;

    public class Payload3DS{
        public String TermUrl;
        public String AcsUrl;
        public String MD;
        public String PaReq;
    }
}
