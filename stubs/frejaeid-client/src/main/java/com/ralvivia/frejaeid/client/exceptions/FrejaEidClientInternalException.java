package com.ralvivia.frejaeid.client.exceptions;

/**
 * Stand-in for the relying-party client library: the call failed on this side, in the settings,
 * the I/O or the TLS handshake, so the server gave no answer to read.
 */
public class FrejaEidClientInternalException extends Exception {

    public FrejaEidClientInternalException(String message) {
        super(message);
    }

    public FrejaEidClientInternalException(String message, Throwable cause) {
        super(message, cause);
    }
}
