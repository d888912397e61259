/*
 * Enumerates the two outcomes, SUCCESS and ERROR.
 */
package com.ralvivia.frejaeid.mobilecommons.enums;

public enum EventResponseStatus {
    SUCCESS,
    ERROR
}
