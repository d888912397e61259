/*
 * Lists the event bus addresses of the shared management operations: status check, log level
 * change and event bus check. Each constant returns its address string unchanged through
 * getAddress.
 */
package com.ralvivia.frejaeid.service.commons.enums;

import com.ralvivia.frejaeid.commons.enums.ServiceBusAddress;

/**
 * All common microservice bus addresses.
 *
 */
public enum CommonOperationsBusAddress implements ServiceBusAddress {
    STATUS_CHECK("manage/statusCheck"),
    CHANGE_LOG_LEVEL("manage/changeLogLevel"),
    EVENT_BUS_ADDRESS_CHECK("manage/eventBusCheck");

    private final String address;

    CommonOperationsBusAddress(final String address) {
        this.address = address;
    }

    @Override
    public String getAddress() {
        return address;
    }
}
