package com.ralvivia.frejaeid.commons.vertx;

import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;

/**
 * Handler errors during sending messages to the vertx event bus.
 *
 */
@FunctionalInterface
public interface FrejaReplyErrorHandler<T extends FrejaReplyErrorCode> {

	/**
	 * Receives a typed error code together with a free-text message.
	 */
	void handle(T code, String message);

}
