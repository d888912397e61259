package com.ralvivia.frejaeid.service.commons.service.sharedmap.impl;

import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.service.commons.service.sharedmap.api.SharedMapServiceApi;

import io.vertx.core.Future;
import io.vertx.core.shareddata.SharedData;

/**
 * Service that is responsible for operations on the shared map.
 */
public class SharedMapService implements SharedMapServiceApi {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(SharedMapService.class);

    private final SharedData sharedData;
    /**
     * Every instance uses this one cluster-wide map name, so a key put through one instance can be
     * removed through any other.
     */
    private static final String SHARED_MAP_NAME = "bigDataSharedMap";

    public SharedMapService(final SharedData sharedData) {
        this.sharedData = sharedData;
    }

    /**
     * Put data in the shared map.
     *
     * @param key     - key in the shared map;
     * @param message - data that will be put to the shared map;
     * @return asynchronous result of the operation if it was succeeded or not;
     */
    @Override
    public Future<Void> put(final String key, final String message) {
        // The future completes only after both asynchronous steps, getting the map and then the
        // put. The map is fetched again on every call.
        final Future<Void> future = Future.future();

        sharedData.getClusterWideMap(SHARED_MAP_NAME, getSharedMapResult -> {
            if (getSharedMapResult.succeeded()) {
                getSharedMapResult.result().put(key, message, putInSharedMapResult -> {
                    if (putInSharedMapResult.succeeded()) {
                        future.complete();
                    } else {
                        LOG.error("Failed to put data in the shared map.", putInSharedMapResult.cause());
                        // The cause is only logged; the failed future carries just this message,
                        // not the original exception.
                        future.fail("Failed to put data in the shared map.");
                    }
                });
            } else {
                LOG.error("Failed to get vertx shared map.", getSharedMapResult.cause());
                future.fail("Failed to get vertx shared map.");
            }
        });

        return future;
    }

    /**
     * Remove data from the shared map.
     *
     * @param key - key in the shared map;
     * @return asynchronous result with the removed data if the operation succeeded;
     */
    @Override
    public Future<String> remove(final String key) {
        // Completes with the removed value; Vert.x yields null when the key had no mapping.
        final Future<String> future = Future.future();

        sharedData.<String, String>getClusterWideMap(SHARED_MAP_NAME, getSharedMapResult -> {
            if (getSharedMapResult.succeeded()) {
                // The remove both reads and deletes the entry, so a second remove for the same key
                // gets no value.
                getSharedMapResult.result().remove(key, removeFromSharedMapResult -> {
                    if (removeFromSharedMapResult.succeeded()) {
                        future.complete(removeFromSharedMapResult.result());
                    } else {
                        LOG.error("Failed to get data from the shared map.", removeFromSharedMapResult.cause());
                        future.fail("Failed to get data from the shared map.");
                    }
                });
            } else {
                LOG.error("Failed to get vertx shared map.", getSharedMapResult.cause());
                future.fail("Failed to get vertx shared map.");
            }
        });

        return future;
    }
}
