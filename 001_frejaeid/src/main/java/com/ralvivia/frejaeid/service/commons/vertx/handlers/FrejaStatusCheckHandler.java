/*
 * Answers a status-check request by passing it to the service-specific StatusCheckApi given at
 * construction and relaying its outcome through the reply message. Each call first resets the log
 * context with fresh request and session ids under the status-check flow. Without a
 * service-specific handler the reply fails with 501; a failed check fails with 500, and a
 * successful one replies with the FrejaStatusCheckResponse the handler produced.
 */
package com.ralvivia.frejaeid.service.commons.vertx.handlers;

import com.ralvivia.frejaeid.commons.enums.FrejaReplyErrorCode;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaStatusCheckResponse;
import com.ralvivia.frejaeid.service.commons.enums.FrejaEidServiceCommonsFlow;
import com.ralvivia.frejaeid.service.commons.service.api.StatusCheckApi;
import com.ralvivia.frejaeid.service.commons.service.info.api.MicroserviceInfoServiceApi;
import com.ralvivia.frejaeid.service.commons.service.info.impl.MicroserviceInfoService;
import com.ralvivia.frejaeid.service.commons.util.LogContext;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaAbstractHandler;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaReplyMessageApi;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

/**
 * Handler class for status check logic. Delegates the check to a service
 * specific handler, if one is provided.
 */
public class FrejaStatusCheckHandler extends FrejaAbstractHandler {

    /**
     * Reply error codes for status checks; getCode returns the number given to each constant.
     */
    private enum StatusCheckErrorCode implements FrejaReplyErrorCode {
        STATUS_CHECK_ERROR(500), STATUS_CHECK_NOT_AVAILABLE(501);

        private final int code;

        private StatusCheckErrorCode(int code) {
            this.code = code;
        }

        @Override
        public int getCode() {
            return code;
        }
    }

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(FrejaStatusCheckHandler.class);
    /**
     * May be null; handleStatusCheck then replies STATUS_CHECK_NOT_AVAILABLE and calls nothing.
     */
    private final StatusCheckApi serviceSpecificHandler;
    private final MicroserviceInfoServiceApi microserviceInfoService;

    public FrejaStatusCheckHandler(Vertx vertx, StatusCheckApi serviceSpecificHandler) {
        super(vertx);
        this.serviceSpecificHandler = serviceSpecificHandler;
        this.microserviceInfoService = new MicroserviceInfoService();
    }

    public <T extends FrejaRequest> void handleStatusCheck(T request,
            FrejaReplyMessageApi<FrejaStatusCheckResponse, FrejaReplyErrorCode> replyMessage) {
        setStatusCheckLogContext();
        // Used only to name the service in the failure messages.
        String microserviceName = microserviceInfoService.getMicroserviceName();
        if (serviceSpecificHandler == null) {
            replyMessage.fail(StatusCheckErrorCode.STATUS_CHECK_NOT_AVAILABLE,
                    "Status check not available for service: " + microserviceName);
        } else {
            // The reply is sent when the handler's future completes; every failure, whatever its
            // cause, becomes code 500, and the cause is not passed on.
            serviceSpecificHandler.handle(request).setHandler(statusCheckResult -> {
                Future<FrejaStatusCheckResponse> result = (Future) statusCheckResult;
                if (result.failed()) {
                    replyMessage.fail(StatusCheckErrorCode.STATUS_CHECK_ERROR, "ERROR for Status check on " + microserviceName);
                } else {
                    FrejaStatusCheckResponse statusCheckResponse = result.result();
                    replyMessage.reply(statusCheckResponse);
                }
            });
        }
    }

    private void setStatusCheckLogContext() {
        // Clearing first keeps values set by earlier work out of this check's log lines.
        LogContext.get().clear();
        LogContext.get().setFlow(FrejaEidServiceCommonsFlow.STATUS_CHECK.getFlowName());
        LogContext.get().setRequestId(LogContext.generateRandomRequestId());
        LogContext.get().setSessionId(LogContext.generateRandomSessionId());
    }

}
