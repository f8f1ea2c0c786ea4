/*
 * Builds the request bodies for card authorisation, one-stage payment and 3-D Secure confirmation,
 * and sends each through post. post writes the body as JSON, reads the reply into the given
 * response class and turns any I/O or parse failure into a ConnectorException. auth and charge
 * pass that exception on to the caller, while payConfirm turns it into a failed BaseResponse.
 */
package ru.quasavia.sdk.business.connector.billing;

import android.content.Context;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.quasavia.sdk.business.connector.ConnectorException;
import ru.quasavia.sdk.business.domain.model.BaseResponse;
import ru.quasavia.sdk.business.domain.model.billing.CardsAuthResponse;
import ru.quasavia.sdk.business.domain.model.billing.CardsChargeResponse;

/**
 * Blocking JSON calls to the card gateway, whose base address is the system property
 * "quasavia.gateway". Call it off the UI thread.
 */
public class BillingConnector {
    /**
     * Unknown reply fields are ignored, so extra keys from the gateway don't make parsing fail;
     * all calls share this one mapper.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Two-stage authorisation. A reply whose auth has a paReq asks for 3-D Secure.
     */
    public CardsAuthResponse auth(Context context, String publicId, String accountId, String currency, String description, String cardholderName, double amount, String invoiceId, String email) throws ConnectorException {
        return post("cards/auth", payment(publicId, accountId, currency, description, cardholderName, amount, invoiceId, email), CardsAuthResponse.class);
    }

    /**
     * One-stage payment. A reply whose transaction has a paReq asks for 3-D Secure.
     */
    public CardsChargeResponse charge(Context context, String publicId, String accountId, String currency, String description, String cardholderName, double amount, String invoiceId, String email) throws ConnectorException {
        return post("cards/charge", payment(publicId, accountId, currency, description, cardholderName, amount, invoiceId, email), CardsChargeResponse.class);
    }

    /**
     * Completes 3-D Secure with the PaRes that the ACS returned. Never returns null: a failed call
     * is a response with success false and a message.
     */
    public BaseResponse payConfirm(Context context, String publicId, String transactionId, String paRes) {
        // A LinkedHashMap keeps insertion order, so the JSON keys go out in the order they are
        // put.
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("PublicId", publicId);
        body.put("TransactionId", transactionId);
        body.put("PaRes", paRes);
        try {
            return post("cards/confirm", body, BaseResponse.class);
        } catch (ConnectorException e) {
            // The message ends with the cause's toString, that is, the class name of the
            // underlying I/O exception followed by its own message.
            return new BaseResponse(false, "ConnectionFailed: " + e.getCause());
        }
    }

    /**
     * Shared body of auth and charge; only the path and the reply type differ between the two
     * calls.
     */
    private static Map<String, Object> payment(String publicId, String accountId, String currency, String description, String cardholderName, double amount, String invoiceId, String email) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("PublicId", publicId);
        body.put("AccountId", accountId);
        body.put("Currency", currency);
        body.put("Description", description);
        // The cardholder name goes out under the key "Name".
        body.put("Name", cardholderName);
        body.put("Amount", amount);
        body.put("InvoiceId", invoiceId);
        body.put("Email", email);
        return body;
    }

    private static <T> T post(String path, Object body, Class<T> type) throws ConnectorException {
        try {
            // The path is appended as it is, so the base address must end with "/".
            URL url = new URL(System.getProperty("quasavia.gateway", "https://gateway.example/") + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod("POST");
                // Needed before getOutputStream so that the request can carry a body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(MAPPER.writeValueAsBytes(body));
                out.close();
                // For an HTTP error status getInputStream throws an IOException, so an error reply
                // becomes a ConnectorException instead of being parsed.
                InputStream in = connection.getInputStream();
                try {
                    return MAPPER.readValue(in, type);
                } finally {
                    in.close();
                }
            } finally {
                // Runs after the reply is read and also after a failure.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Jackson's parse errors are IOExceptions too, so an unreadable reply also ends up
            // here.
            throw new ConnectorException(e);
        }
    }
}
