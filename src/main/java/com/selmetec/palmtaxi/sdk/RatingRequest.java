/*
 * Request body for rateOrder carrying the star count.
 */
package com.selmetec.palmtaxi.sdk;

public class RatingRequest {
    public int stars;

    RatingRequest(int stars) {
        this.stars = stars;
    }
}
