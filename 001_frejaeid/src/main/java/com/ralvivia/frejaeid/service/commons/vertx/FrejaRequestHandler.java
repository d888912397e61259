/*
 * Callback for an event-bus request that gets the request and an object for answering it with a
 * response or an error.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;
import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;
import com.ralvivia.frejaeid.commons.vertx.FrejaResponse;

@FunctionalInterface
public interface FrejaRequestHandler<T extends FrejaRequest, U extends FrejaResponse, V extends FrejaReplyErrorCode> {
    void handle(T request, FrejaReplyMessageApi<U, V> replyMessage);
}
