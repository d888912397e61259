/*
 * Describes one read of configuration over the event bus. It always targets the CONFIGURATION_READ
 * address and sends a ConfigurationRequest. It reports the response type chosen by the caller and
 * ConfigurationServiceErrorCode for errors, while the superclass holds the request and both
 * handlers.
 */
package com.ralvivia.frejaeid.service.commons.beans.configuration;

import com.ralvivia.frejaeid.commons.vertx.FrejaReplyErrorHandler;
import com.ralvivia.frejaeid.commons.vertx.FrejaReplySuccessHandler;
import com.ralvivia.frejaeid.commons.vertx.FrejaSendMessageWrapper;
import com.ralvivia.frejaeid.service.commons.enums.ConfigurationServiceBusAddress;
import com.ralvivia.frejaeid.service.commons.enums.ConfigurationServiceErrorCode;

public class ConfigurationMessageWrapper<T extends ConfigurationResponse> extends
        FrejaSendMessageWrapper<ConfigurationServiceBusAddress, ConfigurationRequest, T, ConfigurationServiceErrorCode> {

    /**
     * Supplied by the caller, for example LogSettings.class, because the type argument T is erased
     * at runtime and getResponseType must still return a concrete class.
     */
    private final Class<T> clazz;

    public ConfigurationMessageWrapper(Class<T> clazz,
                                       ConfigurationRequest request,
                                       FrejaReplySuccessHandler<T> successHandler,
                                       FrejaReplyErrorHandler<ConfigurationServiceErrorCode> errorHandler) {
        super(request, successHandler, errorHandler);
        this.clazz = clazz;
    }

    @Override
    public ConfigurationServiceBusAddress getAddress() {
        return ConfigurationServiceBusAddress.CONFIGURATION_READ;
    }

    @Override
    public Class<T> getResponseType() {
        return clazz;
    }

    @Override
    public Class<ConfigurationServiceErrorCode> getErrorType() {
        return ConfigurationServiceErrorCode.class;
    }
}
