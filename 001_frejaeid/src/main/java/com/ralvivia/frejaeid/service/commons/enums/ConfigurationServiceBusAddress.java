/*
 * Holds the one event bus address used to request configuration reads. getAddress returns the
 * address string unchanged, and the path carries a version segment.
 */
package com.ralvivia.frejaeid.service.commons.enums;

import com.ralvivia.frejaeid.commons.enums.ServiceBusAddress;

/**
 * All service bus addresses for the Configuration Service.
 *
 */
public enum ConfigurationServiceBusAddress implements ServiceBusAddress {
    CONFIGURATION_READ("configurationService/1.0/configuration/read");


    private final String address;

    ConfigurationServiceBusAddress(final String address) {
        this.address = address;
    }


    @Override
    public String getAddress() {
        return address;
    }
}
