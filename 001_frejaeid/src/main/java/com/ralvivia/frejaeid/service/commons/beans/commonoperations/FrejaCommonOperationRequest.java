/*
 * Mutable request addressed by a host name and a service name, with a no-argument constructor and
 * setters so it can be created empty and filled later, and a two-argument constructor for direct
 * use. Equality and hash code cover both names and form the base that
 * FrejaChangeLoggingLevelRequest extends with its level.
 */
package com.ralvivia.frejaeid.service.commons.beans.commonoperations;

import com.ralvivia.frejaeid.commons.vertx.FrejaRequest;

import java.util.Objects;

/**
 * Common operation addressed to a host and a service; either may be the wildcard "ALL".
 */
public class FrejaCommonOperationRequest implements FrejaRequest {

    /**
     * Both names stay null after the no-argument constructor until set.
     */
    private String hostname;
    private String serviceName;

    public FrejaCommonOperationRequest() {
    }

    public FrejaCommonOperationRequest(String hostname, String serviceName) {
        this.hostname = hostname;
        this.serviceName = serviceName;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostname, serviceName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof keeps a subclass from equalling this class;
        // FrejaChangeLoggingLevelRequest.equals depends on this check before it casts obj to its
        // own type.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final FrejaCommonOperationRequest other = (FrejaCommonOperationRequest) obj;
        return Objects.equals(this.hostname, other.hostname) && Objects.equals(this.serviceName, other.serviceName);
    }
}
