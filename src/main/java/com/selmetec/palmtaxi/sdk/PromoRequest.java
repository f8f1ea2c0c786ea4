/*
 * Request body carrying a promo code and the client's position.
 */
package com.selmetec.palmtaxi.sdk;

public class PromoRequest {
    public String promo;
    public double lat;
    public double lng;

    PromoRequest(String promo, double lat, double lng) {
        this.promo = promo;
        this.lat = lat;
        this.lng = lng;
    }
}
