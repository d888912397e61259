package com.ralvivia.frejaeid.service.commons.beans.commonoperations;

import java.util.Objects;

/**
 * Asks the addressed host and service to log at the given level, a LogLevel name such as DEBUG.
 */
public class FrejaChangeLoggingLevelRequest extends FrejaCommonOperationRequest {

    private String logLevel;

    public FrejaChangeLoggingLevelRequest() {
    }

    public FrejaChangeLoggingLevelRequest(String hostname, String serviceName, String logLevel) {
        super(hostname, serviceName);
        this.logLevel = logLevel;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), logLevel);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(this.logLevel, ((FrejaChangeLoggingLevelRequest) obj).logLevel);
    }
}
