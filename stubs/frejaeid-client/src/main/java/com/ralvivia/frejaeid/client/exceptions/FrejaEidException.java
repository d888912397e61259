package com.ralvivia.frejaeid.client.exceptions;

/**
 * Stand-in for the relying-party client library: the API server answered with an error code.
 */
public class FrejaEidException extends Exception {

    private final int errorCode;

    public FrejaEidException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
