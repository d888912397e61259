package com.ralvivia.frejaeid.service.commons.service.api;

import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaStatusCheckResponse;

import io.vertx.core.Future;

/**
 * All microservices must implement this api to support the common frejaeid service operation status check.
 *
 * @param <T> microservice specific {@link FrejaRequest}.
 *
 */
public interface StatusCheckApi<T extends FrejaRequest> {
    /**
     * Takes a microservice specific status check request and returns the response.
     *
     * @param request a micoservice specific {@link T}. Must not be null.
     * @return a {@link FrejaStatusCheckResponse}. Never null.
     */
    Future<FrejaStatusCheckResponse> handle(T request);
}
