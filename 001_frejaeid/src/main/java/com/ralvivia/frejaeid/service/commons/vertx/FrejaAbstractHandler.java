/*
 * Gives handler classes two wrappers, one for the event bus and one for HTTP. Both are built on
 * the given Vertx instance during construction and share one JSON service, so subclasses can use
 * them as soon as the super constructor returns.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;
import com.ralvivia.frejaeid.service.commons.service.json.JsonService;
import com.ralvivia.frejaeid.service.commons.vertx.http.FrejaHttpVertxWrapper;

import io.vertx.core.Vertx;

public class FrejaAbstractHandler {

    protected FrejaVertxWrapper frejaVertx;
    protected FrejaHttpVertxWrapper frejaHttpVertx;

    public FrejaAbstractHandler(Vertx vertx) {
        // A single JSON service instance is passed to both wrappers.
        JsonServiceApi jsonService = new JsonService();
        this.frejaVertx = new FrejaVertxWrapper(vertx, jsonService);
        this.frejaHttpVertx = new FrejaHttpVertxWrapper(vertx, jsonService);
    }

}
