/*
 * Fetches a microservice's configuration over the event bus and validates it before handing it
 * out. getConfiguration asks the subclass for its subconfiguration path and sends a request
 * through the Vert.x wrapper. On reply it runs the subclass's validation. The returned future
 * completes with the bean only when validation reports no errors. It fails when validation finds
 * errors or when the configuration service replies with an error.
 */
package com.ralvivia.frejaeid.service.commons.service.configuration.impl;

import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.service.commons.beans.configuration.ConfigurationMessageWrapper;
import com.ralvivia.frejaeid.service.commons.beans.configuration.ConfigurationRequest;
import com.ralvivia.frejaeid.service.commons.beans.configuration.ConfigurationResponse;
import com.ralvivia.frejaeid.service.commons.service.configuration.api.ConfigurationServiceApi;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaVertxWrapper;

import io.vertx.core.Future;

import java.util.Iterator;
import java.util.List;

/**
 * Abstract implementation of {@link ConfigurationServiceApi}
 *
 * @param <T> microservice specific configuration response which will be used to configure microservice specific features
 */
public abstract class AbstractConfigurationService<T extends ConfigurationResponse> implements ConfigurationServiceApi<T> {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(AbstractConfigurationService.class);

    protected FrejaVertxWrapper frejaVertx;
    /**
     * Response class handed to the message wrapper together with the request.
     */
    private final Class<T> clazz;

    protected AbstractConfigurationService(final FrejaVertxWrapper frejaVertx, final Class<T> clazz) {
        this.frejaVertx = frejaVertx;
        this.clazz = clazz;
    }

    /**
     * Path of this microservice's part of the configuration. It is read once per getConfiguration
     * call and logged on request and on reply.
     */
    protected abstract String getSubconfigurationPath();

    @Override
    public Future<T> getConfiguration() {
        Future<T> future = Future.future();
        String configurationPath = getSubconfigurationPath();
        LOG.info("Requesting configuration from configuration path {}", configurationPath);

        // The second handler turns an error reply into a failed future whose message holds both
        // the error code and the error message.
        frejaVertx.sendMessage(new ConfigurationMessageWrapper(clazz, new ConfigurationRequest(configurationPath),
                settingsResponse -> {
            LOG.info(settingsResponse, "Received configuration from configuration path " + configurationPath);
            try {

                // The bean is delivered only after validation succeeds. A failed validation passes
                // its message, the list of bad parameters, on as the failure cause.
                validateConfiguration((T) settingsResponse)
                        .setHandler(validationResult -> {
                            if (validationResult.succeeded()) {
                                future.complete((T) settingsResponse);
                            } else {
                                future.fail(validationResult.cause());
                            }});
            } catch (ClassCastException cce) {
                // A ClassCastException inside the reply handler fails the future instead of
                // escaping the handler.
                future.fail(cce);
            }
        }, (errorCode, errorMessage) -> future.fail("Failed to get settings from configuration service. " +
                "Got error code " + errorCode + " and error message " + errorMessage + ".")));
        return future;
    }

    private Future<String> validateConfiguration(final T configurationBean) {
        List<String> configurationErrors = validateConfigurationAndReturnListOfErrors(configurationBean);
        // A null list is treated like an empty one; both mean the bean is valid.
        if (configurationErrors != null && !configurationErrors.isEmpty()) {
            String errorMessage = createErrorMessage(configurationErrors);
            return Future.failedFuture(errorMessage);
        } else {
            return Future.succeededFuture();
        }
    }

    /**
     * Joins the names with commas and ends with a period. For [url, port] the result is "Missing
     * or invalid configuration parameters: url, port.". It is only called with a non-empty list.
     */
    private String createErrorMessage(final List<String> parameterNames) {
        StringBuilder sb = new StringBuilder("Missing or invalid configuration parameters: ");
        Iterator<String> iterator = parameterNames.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) {
                sb.append(", ");
            } else {
                sb.append(".");
            }
        }
        return sb.toString();
    }

    /**
     * Subclass hook that returns the names of missing or invalid parameters. Null or an empty list
     * means valid.
     */
    protected abstract List<String> validateConfigurationAndReturnListOfErrors(T configurationBean);
}
