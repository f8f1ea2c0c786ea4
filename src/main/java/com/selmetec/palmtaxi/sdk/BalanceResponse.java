/*
 * Payload of getClientBalance, holding the client's balance as a float.
 */
package com.selmetec.palmtaxi.sdk;

public class BalanceResponse {
    public float client_balance;

    public BalanceResponse() {
    }
}
