/*
 * Receives the final challenge outcome: an error with code, message and URL, or success.
 */
package ru.quasavia.sdk.view;

interface AuthListener {
    void onError(int resultCode, String message, String url);
    void onSuccess(String transactionId, String paRes);
}
