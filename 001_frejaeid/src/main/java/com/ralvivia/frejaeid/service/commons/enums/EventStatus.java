package com.ralvivia.frejaeid.service.commons.enums;

/**
 * Status of an event or job.
 *
 */
public enum EventStatus {
    /**
     * There are only two outcomes, with no pending or partial state.
     */
    SUCCESS,
    ERROR
}
