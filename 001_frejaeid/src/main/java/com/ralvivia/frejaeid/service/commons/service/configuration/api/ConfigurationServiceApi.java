package com.ralvivia.frejaeid.service.commons.service.configuration.api;

import com.ralvivia.frejaeid.service.commons.beans.configuration.ConfigurationResponse;

import io.vertx.core.Future;

/**
 * All client microservices must implement this api to support the common
 * frejaeid service operation configuration read.
 *
 */
public interface ConfigurationServiceApi<T extends ConfigurationResponse> {
    /**
     * Reads the microservice specific configuration, delivering the settings to be used by the
     * microservice itself.
     *
     * @return a micoservice specific {@link T}. Must not be null.
     */
    Future<T> getConfiguration();
}
