/*
 * Common reply shape that Jackson fills from the JSON keys Success and Message. Subclasses add a
 * Model payload, and the two-argument constructor lets client code build a failed reply itself.
 */
package ru.quasavia.sdk.business.domain.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Gateway reply. message is null unless the call failed.
 */
public class BaseResponse {
    @JsonProperty("Success")
    public boolean success;
    @JsonProperty("Message")
    public String message;

    public BaseResponse() {
    }

    public BaseResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{success=" + success + ", message='" + message + "'}";
    }
}
