/*
 * Adapts a Vert.x HttpServerResponse to the reply-message interface that request handlers use. A
 * success serializes the response object to JSON and ends the response with status 200; a failure
 * ends it with status 400 and a hand-built {"code","message"} JSON body, with any cause text
 * appended to the message. Every reply or fail ends the response, so each instance answers one
 * request once.
 */
package com.ralvivia.frejaeid.service.commons.vertx.http;

import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;
import com.ralvivia.frejaeid.commons.vertx.FrejaResponse;
import com.ralvivia.frejaeid.service.commons.enums.HttpStatusCode;
import com.ralvivia.frejaeid.service.commons.service.json.JsonService;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaReplyMessageApi;

import io.vertx.core.http.HttpServerResponse;

/**
 * Freja wrapper around HttpServerResponse, created for reply to HTTP request.
 *
 * @param <T> the type that correspond to a FrejaResponse.
 * @param <U> the type that correspond to a {@link FrejaReplyErrorCode}.
 */
public class FrejaHttpReplyMessage<T extends FrejaResponse, U extends FrejaReplyErrorCode> implements FrejaReplyMessageApi<T, U> {

    private final JsonServiceApi jsonService = new JsonService();

    private final HttpServerResponse httpResponse;

    public FrejaHttpReplyMessage(HttpServerResponse httpResponse) {
        this.httpResponse = httpResponse;
    }

    @Override
    public void reply(T frejaResponse) {
        String jsonResponse = jsonService.serializeToJson(frejaResponse);
        httpResponse.setStatusCode(HttpStatusCode.OK.getCode());
        httpResponse.end(jsonResponse);
    }

    @Override
    public void fail(U errorCode, String message) {
        fail(errorCode, message, null);
    }

    @Override
    public void fail(U errorCode, String message, String causedByMessage) {
        fail(errorCode.getCode(), message, causedByMessage);
    }

    /**
     * Package-private so the HTTP wrapper can fail with a raw int code, as when a request body
     * cannot be deserialized; the HTTP status is 400 whatever the code.
     */
    void fail(int errorCode, String message, String causedByMessage) {
        if (causedByMessage != null) {
            // The cause is appended directly, with no separator, before escaping.
            message += causedByMessage;
        }
        httpResponse.setStatusCode(400);
        httpResponse.end("{\"code\": " + errorCode + ",\"message\":\"" + escapeJson(message) + "\"}");
    }

    // Escapes characters that would break the hand-built JSON string value.
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    @Override
    public void replyWithBigData(T frejaResponse) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
