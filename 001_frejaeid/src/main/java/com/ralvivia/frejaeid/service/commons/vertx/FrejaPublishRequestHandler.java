/*
 * Callback for a published event-bus request that receives the request alone, with no way to
 * reply.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;

@FunctionalInterface
public interface FrejaPublishRequestHandler<T extends FrejaRequest> {
    void handle(T request);
}
