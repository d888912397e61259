package com.ralvivia.frejaeid.commons.enums;

/**
 * An address on which a service receives messages.
 */
public interface ServiceBusAddress {

    String getAddress();
}
