package com.ralvivia.frejaeid.service.commons.vertx.handlers;

import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaCommonOperationRequest;
import com.ralvivia.frejaeid.service.commons.enums.FrejaEidServiceCommonsFlow;
import com.ralvivia.frejaeid.service.commons.service.info.api.MicroserviceInfoServiceApi;
import com.ralvivia.frejaeid.service.commons.service.info.impl.MicroserviceInfoService;
import com.ralvivia.frejaeid.service.commons.util.LogContext;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaAbstractHandler;

import io.vertx.core.Vertx;

/**
 * This class is used for handling common operations. Accepts requests with
 * specified hostname and service name. Wildcard "ALL" is also accepted.
 *
 * @param <T> Freja request object.
 *
 */
public abstract class FrejaCommonOperationHandler<T extends FrejaCommonOperationRequest> extends FrejaAbstractHandler {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(FrejaCommonOperationHandler.class);
    /**
     * Hostname.
     */
    protected final String hostname;
    /**
     * Wildcard for hostname or service name. Means operation is applied to all
     * instances or microservices.
     */
    private static final String ALL = "ALL";
    /**
     * Microservice name in which this class is used.
     */
    protected final String microserviceName;

    /**
     * Constructor for common operation handler.
     *
     * @param vertx Vertx object that initialized this handler.
     * @param hostname Hostname of instance.
     */
    public FrejaCommonOperationHandler(Vertx vertx, String hostname) {
        super(vertx);
        this.hostname = hostname;
        MicroserviceInfoServiceApi microserviceInfoService = new MicroserviceInfoService();
        // Lowercased once here so the service-name match in handleCommonOperation is
        // case-insensitive; the request's service name is lowercased to match.
        microserviceName = microserviceInfoService.getMicroserviceName().toLowerCase();
    }

    /**
     * Initial handling of message, based on hostname and service name
     * specified.
     *
     * @param request Freja common request.
     */
    public void handleCommonOperation(T request) {
        // The log context is reset before validation, so even the error for a rejected request is
        // logged under fresh request and session ids.
        setCommonOperationLogContext();
        if (request.getHostname() == null || request.getHostname().isEmpty() || request.getServiceName() == null || request.getServiceName().isEmpty()) {
            LOG.error("Hostname or service name not specified.");
            return;
        }
        String serviceName = request.getServiceName().toLowerCase();
        // Hostname matching is case-sensitive, unlike the service name, so the wildcard must be
        // sent as upper-case "ALL" here.
        if (request.getHostname().equals(ALL) || request.getHostname().equals(hostname)) {
            // Both hostname and service name must match; otherwise the request is dropped without
            // any log line.
            if (serviceName.equals(ALL.toLowerCase()) || serviceName.equals(microserviceName)) {
                handleRequest(request);
            }
        }
    }

    protected abstract void handleRequest(T request);

    protected void setCommonOperationLogContext() {
        // Cleared first so that values left by an earlier message are not carried into this
        // operation's logs.
        LogContext.get().clear();
        LogContext.get().setRequestId(LogContext.generateRandomRequestId());
        LogContext.get().setSessionId(LogContext.generateRandomSessionId());
        LogContext.get().setFlow(getLogFlow().getFlowName());
    }

    protected abstract FrejaEidServiceCommonsFlow getLogFlow();

}
