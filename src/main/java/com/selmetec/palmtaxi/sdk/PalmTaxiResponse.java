/*
 * Wraps one server reply: an HTTP code, a status, optional problem fields and a typed payload.
 * Negative status values mark client-side failures such as timeouts or network errors. getDetail
 * turns a reply into user-facing text and prefers the server's detail over a local string
 * resource.
 */
package com.selmetec.palmtaxi.sdk;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;

public class PalmTaxiResponse<T> {

    /**
     * getDetail compares these negative codes with status, not with httpCode.
     */
    static final int ERROR_HTTP_CODE_FORMAT = -1;
    static final int ERROR_HTTP_CODE_TIMEOUT = -2;
    static final int ERROR_HTTP_CODE_NETWORK = -3;
    static final int ERROR_HTTP_CODE_RUNTIME = -4;
    static final int ERROR_HTTP_CODE_UNKNOWN = -5;



   @Expose
    int httpCode;

    @Expose
    private int status;
    @Expose
    private String type;
    @Expose
    private String uri;
    @Expose
    private String detail;
    private T data;

    PalmTaxiResponse(){ }

    PalmTaxiResponse(int httpCode, int status) {
        this.httpCode = httpCode;
        this.status = status;
    }

    /**
     * isError looks at httpCode while isSuccess looks at status, so both can be false, for example
     * when httpCode is 200 and status is 0.
     */
    public boolean isError() {
        return httpCode != 200;
    }
    public boolean isSuccess() {return status == 200;}

    public int getStatus() {
        return status;
    }

    @NonNull
    public String getDetail(@NonNull Resources resources) {
        String extDetail = "";
        if(detail != null && detail.length() > 0) {
            extDetail = detail;
        }  else if (isError()) {

            int resource = R.string.palmtaxi_error_unknown;

            if(status < 0) {
                switch (status) {
                    case ERROR_HTTP_CODE_FORMAT:
                        resource = R.string.palmtaxi_error_format;
                        break;
                    case ERROR_HTTP_CODE_RUNTIME:
                        resource = R.string.palmtaxi_error_format;
                        break;
                    case ERROR_HTTP_CODE_NETWORK:
                        resource = R.string.palmtaxi_error_network;
                        break;
                    case ERROR_HTTP_CODE_TIMEOUT:
                        resource = R.string.palmtaxi_error_timeout;
                        break;
                    case ERROR_HTTP_CODE_UNKNOWN:
                        resource = R.string.palmtaxi_error_format;
                        break;
                }
            } else if(status >= 400 && status < 500) {
                resource = R.string.palmtaxi_error_wrong_request;
            } else if (status >= 500) {
                resource = R.string.palmtaxi_error_server_error;
            }

            extDetail = resources.getString(resource);

        }

        return extDetail;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getUri() {
        return uri;
    }

    @Nullable
    public T getData() {
        return data;
    }
}
