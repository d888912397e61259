/*
 * Immutable error body that Jackson reads through the annotated constructor from the "code" and
 * "message" properties; it defines no equality of its own, so two instances compare by identity.
 */
package com.ralvivia.frejaeid.service.commons.vertx.http;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The {"code","message"} body of a failed HTTP reply, as written by FrejaHttpReplyMessage.fail.
 */
public class InternalHttpError {

    private final int code;
    private final String message;

    @JsonCreator
    public InternalHttpError(@JsonProperty("code") int code, @JsonProperty("message") String message) {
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
