package com.selmetec.palmtaxi.sdk;

/**
 * Body of the push token call; the field name is the JSON key.
 */
public class TokenRequest {
    public String token;

    TokenRequest(String token) {
        this.token = token;
    }
}
