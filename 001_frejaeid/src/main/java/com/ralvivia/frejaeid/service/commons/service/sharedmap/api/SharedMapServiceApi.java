package com.ralvivia.frejaeid.service.commons.service.sharedmap.api;

import io.vertx.core.Future;

/**
 * Service that is responsible for operations on the shared map.
 */
public interface SharedMapServiceApi {

    /**
     * Put data in the shared map.
     *
     * @param key     - key in the shared map;
     * @param message - data that will be put to the shared map;
     * @return asynchronous result of the operation;
     */
    Future<Void> put(String key, String message);

    /**
     * Remove data from the shared map.
     *
     * @param key - key in the shared map;
     * @return asynchronous result of the operation;
     */
    Future<String> remove(String key);
}
