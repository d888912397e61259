package com.ralvivia.frejaeid.commons.enums;

/**
 * An address served over HTTP rather than the event bus.
 */
public interface HttpServiceAddress extends ServiceBusAddress {
}
