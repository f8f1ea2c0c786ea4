/*
 * Gateway reply whose Model object Jackson maps into a CardTransaction held in auth.
 */
package ru.quasavia.sdk.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonProperty;

import ru.quasavia.sdk.business.domain.model.BaseResponse;

public class CardsAuthResponse extends BaseResponse {
    @JsonProperty("Model")
    public CardTransaction auth;
}
