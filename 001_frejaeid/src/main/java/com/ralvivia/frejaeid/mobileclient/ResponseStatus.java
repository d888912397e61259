/*
 * Outcome of a MobileClientApi operation: either success or error.
 */
package com.ralvivia.frejaeid.mobileclient;

public enum ResponseStatus {

    SUCCESS, ERROR;
}
