/*
 * Unchecked counterpart of FrejaEidException; FrejaLogFactory throws it when no logger provider
 * can be created.
 */
package com.ralvivia.frejaeid.commons.exception;

public class FrejaEidRuntimeException extends RuntimeException {

    public FrejaEidRuntimeException(String msg) {
        super(msg);
    }

    public FrejaEidRuntimeException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

}
