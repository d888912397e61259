package com.ralvivia.frejaeid.commons.vertx;

/**
 * Handler of successful responses for sending messages to vertx event bus.
 *
 */
@FunctionalInterface
public interface FrejaReplySuccessHandler<T extends FrejaResponse> {

	/**
	 * Receives the reply already typed as V of the sending wrapper.
	 */
	void handle(T response);

}
