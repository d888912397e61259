package com.ralvivia.frejaeid.client.enums;

/**
 * Stand-in for the relying-party client library: error codes the API server answers with.
 */
public enum FrejaEidErrorCode {
    INVALID_REQUEST(4000, "Invalid request."),
    UNKNOWN_RELYING_PARTY(4001, "Unknown relying party.");

    private final int code;
    private final String message;

    FrejaEidErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
