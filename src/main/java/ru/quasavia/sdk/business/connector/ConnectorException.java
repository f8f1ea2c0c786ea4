package ru.quasavia.sdk.business.connector;

/**
 * The gateway could not be reached or its reply could not be read.
 */
public class ConnectorException extends Exception {
    public ConnectorException(Throwable cause) {
        super(cause);
    }
}
