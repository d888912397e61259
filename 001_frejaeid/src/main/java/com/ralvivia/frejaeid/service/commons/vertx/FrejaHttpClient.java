/*
 * Creates one Vert.x HTTP client from the given options at construction and exposes it only to
 * subclasses and classes in the same package.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpClientOptions;

public class FrejaHttpClient {

    private final HttpClient httpClient;

    public FrejaHttpClient(Vertx vertx, HttpClientOptions httpClientOptions) {
        this.httpClient = vertx.createHttpClient(httpClientOptions);
    }

    protected HttpClient getHttpClient() {
        return httpClient;
    }
}
