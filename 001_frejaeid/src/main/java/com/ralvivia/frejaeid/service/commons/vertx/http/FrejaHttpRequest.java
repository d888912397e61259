/*
 * Base request bean that carries the incoming HTTP headers; the Jackson annotation keeps them out
 * of JSON serialization and deserialization.
 */
package com.ralvivia.frejaeid.service.commons.vertx.http;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;

import io.vertx.core.MultiMap;

/**
 * Freja wrapper around HttpRequest, created for HTTP requests.
 *
 */
public class FrejaHttpRequest implements FrejaRequest {

    @JsonIgnore
    private MultiMap headers;

    public MultiMap getHeaders() {
        return headers;
    }

    public void setHeaders(MultiMap headers) {
        this.headers = headers;
    }

}
