package com.ralvivia.frejaeid.mobileclient.exception;

import com.ralvivia.frejaeid.mobilecommons.enums.MobileEvent;

/**
 * The server sent no reply to an event in time.
 */
public class ConnectionTimeoutException extends MobileClientException {

    private final MobileEvent expectedEvent;

    public ConnectionTimeoutException(MobileEvent expectedEvent, String msg) {
        super(msg);
        this.expectedEvent = expectedEvent;
    }

    /**
     * The event whose reply did not come.
     */
    public MobileEvent getExpectedEvent() {
        return expectedEvent;
    }
}
