/*
 * Body that addCard posts: the card_crypto string and the holder name; the constructor is
 * package-private.
 */
package com.selmetec.palmtaxi.sdk;

public class NewCardRequest {
    public String card_crypto;
    public String card_holder;

    NewCardRequest(String cryptoCardData, String holder) {
        this.card_crypto = cryptoCardData;
        this.card_holder = holder;
    }
}
