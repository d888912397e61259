package com.ralvivia.frejaeid.service.commons.vertx;

/**
 * Wraps blocking code to be executed.
 */
public interface FrejaBlockingCodeWithTimerIdWrapper {
    /**
     * Some code to be executed.
     */
    void executeBlockingCode(long timerId);
}
