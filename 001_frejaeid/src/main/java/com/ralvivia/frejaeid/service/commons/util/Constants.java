/*
 * Holds shared placeholder strings; the class cannot be instantiated.
 */
package com.ralvivia.frejaeid.service.commons.util;

public class Constants {

    public static final String UNDEFINED_TAG = "undefined";
    public static final String NOT_APPLICABLE = "N/A";

    private Constants() {
    }
}
