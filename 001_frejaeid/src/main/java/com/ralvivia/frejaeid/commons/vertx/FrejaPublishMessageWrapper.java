package com.ralvivia.frejaeid.commons.vertx;

import com.ralvivia.frejaeid.commons.enums.ServiceBusAddress;

/**
 * Wrapper for messages that are being published to component without expecting
 * response.
 *
 */
public abstract class FrejaPublishMessageWrapper<T extends ServiceBusAddress, U extends FrejaRequest> {

	/**
	 * Fixed at construction, and there are no reply handlers because no response is awaited.
	 */
	private final U request;

	public FrejaPublishMessageWrapper(U request) {
		this.request = request;
	}

	/**
	 * Each subclass chooses the destination address.
	 */
	public abstract T getAddress();

	public U getRequest() {
		return request;
	}

}
