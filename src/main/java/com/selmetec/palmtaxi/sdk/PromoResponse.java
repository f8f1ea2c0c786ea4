/*
 * Promo reply; firePromo adds promo_sum to the client's bonuses.
 */
package com.selmetec.palmtaxi.sdk;

public class PromoResponse {
    public int promo_sum;
}
