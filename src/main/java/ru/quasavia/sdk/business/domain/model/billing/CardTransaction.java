/*
 * Data holder for a card transaction in a billing reply, bound by Jackson 1.x to PascalCase JSON
 * keys. Unknown keys are skipped when reading, and null strings are left out when writing.
 */
package ru.quasavia.sdk.business.domain.model.billing;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardTransaction {
    @JsonProperty("AcsUrl")
    public String acsUrl;
    @JsonProperty("CardHolderMessage")
    public String cardHolderMessage;
    @JsonProperty("PaReq")
    public String paReq;
    @JsonProperty("TransactionId")
    public int transactionId;

    @Override
    public String toString() {
        // Only cardHolderMessage appears in the text.
        return "CardTransaction{," +
                "cardHolderMessage='" + cardHolderMessage +
                "}";
    }
}
