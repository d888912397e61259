package com.ralvivia.frejaeid.mobileclient.exception;

import com.ralvivia.frejaeid.commons.exception.FrejaEidRuntimeException;

/**
 * Unchecked failure of the mobile client: a connection, crypto or event that could not be completed.
 */
public class MobileClientException extends FrejaEidRuntimeException {

    public MobileClientException(String msg) {
        super(msg);
    }

    public MobileClientException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    /**
     * The message is taken from the cause, as RuntimeException(Throwable) does.
     */
    public MobileClientException(Throwable throwable) {
        super(throwable == null ? null : throwable.toString(), throwable);
    }
}
