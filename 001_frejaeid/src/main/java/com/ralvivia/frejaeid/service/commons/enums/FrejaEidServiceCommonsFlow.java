/*
 * Names the metrics flows for the shared management operations. Each constant maps to a camel-case
 * flow name that getFlowName returns unchanged.
 */
package com.ralvivia.frejaeid.service.commons.enums;

/**
 * Flows for metrics on frejaeid-service-commons level
 *
 */
public enum FrejaEidServiceCommonsFlow implements FrejaEidFlow {
    EVENT_BUS_ADDRESS_CHECK("eventBusAddressCheck"),
    CHANGE_LOG_LEVEL("changeLogLevel"),
    STATUS_CHECK("statusCheck");

    private final String flowName;

    FrejaEidServiceCommonsFlow(final String flowName) {
        this.flowName = flowName;
    }

    @Override
    public String getFlowName() {
        return flowName;
    }
}
