package com.ralvivia.frejaeid.service.commons.vertx;

/**
 * Wraps blocking code to be executed.
 */
public interface FrejaBlockingCodeWrapper {

    /**
     * Some code to be executed.
     */
    void executeBlockingCode();
}
