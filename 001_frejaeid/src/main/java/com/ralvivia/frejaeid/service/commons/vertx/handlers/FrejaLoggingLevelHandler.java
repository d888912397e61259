/*
 * Applies a log-level change to this process: the inherited handleCommonOperation first keeps only
 * requests whose host and service match this instance or are "ALL", then handleRequest maps the
 * requested level name to a LogLevel and sets it, with the log context tagged by the
 * change-log-level flow.
 */
package com.ralvivia.frejaeid.service.commons.vertx.handlers;

import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.service.commons.beans.commonoperations.FrejaChangeLoggingLevelRequest;
import com.ralvivia.frejaeid.service.commons.enums.FrejaEidServiceCommonsFlow;
import com.ralvivia.frejaeid.service.commons.util.FrejaLoggerInitializator;

import io.vertx.core.Vertx;

/**
 * Freja logging level handler used for receiving changed logging level.
 */
public class FrejaLoggingLevelHandler extends FrejaCommonOperationHandler<FrejaChangeLoggingLevelRequest> {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(FrejaLoggingLevelHandler.class);

    public FrejaLoggingLevelHandler(Vertx vertx, String hostname) {
        super(vertx, hostname);
    }

    @Override
    protected void handleRequest(FrejaChangeLoggingLevelRequest frejaChangeLoggingLevelRequest) {
        // Logged before the level is changed, so whether this line appears depends on the old
        // level, not the requested one.
        LOG.info("Changing log level for service: {} on host: {} to level: {}", microserviceName, hostname,
                frejaChangeLoggingLevelRequest.getLogLevel());
        FrejaLoggerInitializator.setLoggingLevel(FrejaLoggerInitializator.LogLevel.getByLogLevelName(frejaChangeLoggingLevelRequest.getLogLevel()));
    }

    @Override
    protected FrejaEidServiceCommonsFlow getLogFlow() {
        return FrejaEidServiceCommonsFlow.CHANGE_LOG_LEVEL;
    }

}
