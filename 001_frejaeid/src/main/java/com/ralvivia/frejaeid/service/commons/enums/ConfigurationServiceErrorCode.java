/*
 * Defines the reply error codes of the configuration service. Its one constant, INTERNAL_ERROR,
 * carries the numeric code 0, which getCode returns.
 */
package com.ralvivia.frejaeid.service.commons.enums;

import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;

/**
 * All {@link FrejaReplyErrorCode}s used by the configuration service.
 *
 */
public enum ConfigurationServiceErrorCode implements FrejaReplyErrorCode {
    INTERNAL_ERROR(0);
    private final int code;

    ConfigurationServiceErrorCode(final int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }
}
