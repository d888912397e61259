/*
 * The reply side a request handler receives: send a response directly or as shared-map data, or
 * fail the request with a typed error code and a message.
 */
package com.ralvivia.frejaeid.service.commons.vertx;

import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;
import com.ralvivia.frejaeid.commons.vertx.FrejaResponse;

public interface FrejaReplyMessageApi<T extends FrejaResponse, U extends FrejaReplyErrorCode> {

    void reply(T frejaResponse);

    void replyWithBigData(T frejaResponse);

    void fail(U errorCode, String message);

    void fail(U errorCode, String message, String causedByMessage);
}
