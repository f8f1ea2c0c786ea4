/*
 * Auth result that confirmClientAuth returns inside a PalmTaxiResponse: the token, client id and
 * phone, promo state, card and bonus. The fields and constructor are package-private, so only sdk
 * package code uses them; the int bonus argument is widened into the float client_bonus.
 */
package com.selmetec.palmtaxi.sdk;

import android.support.annotation.NonNull;

final class ClientToken {
    @NonNull
    String token = "";
    @NonNull
    String client_id = "";
    @NonNull
    String client_phone = "";
    @NonNull
    String promo = "";
    boolean promo_used = false;
    Card client_card;
    float client_bonus;

    ClientToken(@NonNull String token, @NonNull String clientId, @NonNull String phone, @NonNull String promo, boolean promoUsed, Card client_card, int bonus) {
        this.token = token;
        this.client_id = clientId;
        this.client_phone = phone;
        this.promo = promo;
        this.promo_used = promoUsed;
        this.client_card = client_card;
        this.client_bonus = bonus;
    }

}
