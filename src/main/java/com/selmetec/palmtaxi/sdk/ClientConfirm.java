/*
 * Pairs the digits-only phone string copied from a ClientPhone at construction with a confirmation
 * code.
 */
package com.selmetec.palmtaxi.sdk;

import android.support.annotation.NonNull;

public class ClientConfirm {
    public String client_phone;
    public String code;

    public ClientConfirm(@NonNull ClientPhone clientPhone, @NonNull String code) {
        this.client_phone = clientPhone.client_phone;
        this.code = code;
    }
}
