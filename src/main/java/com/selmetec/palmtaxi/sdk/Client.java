/*
 * Client record from getClient; client_phone and client_fio may be null.
 */
package com.selmetec.palmtaxi.sdk;

import android.support.annotation.Nullable;

public class Client {
    public String client_id;

    @Nullable
    public String client_phone;

    @Nullable
    public String client_fio;
}
