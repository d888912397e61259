package com.ralvivia.frejaeid.service.commons.enums;

/**
 * HTTP status codes that services answer with on success.
 */
public enum HttpStatusCode {
    OK(200), NO_CONTENT(204);

    private final int code;

    HttpStatusCode(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
