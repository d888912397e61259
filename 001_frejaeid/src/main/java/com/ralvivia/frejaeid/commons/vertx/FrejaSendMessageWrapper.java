/*
 * Pairs a request with a success handler and an error handler. Subclasses supply the destination
 * address and the Class objects of the response and error code types, because generic type
 * arguments are erased at runtime.
 */
package com.ralvivia.frejaeid.commons.vertx;

import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;
import com.ralvivia.frejaeid.commons.enums.ServiceBusAddress;

/**
 * Wrapper for messages that are being sent to component and expecting to get
 * response.
 *
 */
public abstract class FrejaSendMessageWrapper<T extends ServiceBusAddress, U extends FrejaRequest, V extends FrejaResponse, Y extends FrejaReplyErrorCode> {

	/**
	 * Unlike the handlers, the request can be replaced through setRequest, so one wrapper can
	 * carry a different request while keeping its handlers.
	 */
	private U request;
	final private FrejaReplySuccessHandler<V> successHandler;
	final private FrejaReplyErrorHandler<Y> errorHandler;

	public FrejaSendMessageWrapper(U request, FrejaReplySuccessHandler<V> successHandler, FrejaReplyErrorHandler<Y> errorHandler) {
		this.request = request;
		this.successHandler = successHandler;
		this.errorHandler = errorHandler;
	}

	public abstract T getAddress();

	public U getRequest() {
		return request;
	}

	public void setRequest(U request) {
		this.request = request;
	}

	public FrejaReplySuccessHandler<V> getSuccessHandler() {
		return successHandler;
	}

	public FrejaReplyErrorHandler<Y> getErrorHandler() {
		return errorHandler;
	}

	public abstract Class<V> getResponseType();

	public abstract Class<Y> getErrorType();

}
