/*
 * Checked exception carrying a message and optionally a cause, both passed straight to Exception.
 */
package com.ralvivia.frejaeid.commons.exception;

public class FrejaEidException extends Exception {

    public FrejaEidException(String msg) {
        super(msg);
    }

    public FrejaEidException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
