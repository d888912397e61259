/*
 * Immutable request bean that Jackson builds through the annotated constructor from the
 * "ocraResponse" property of a JSON object, with equality and hash code resting on that one
 * string.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.registration.token;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Objects;

/**
 * Request for a signing key, authorised by an OCRA response over the zero challenge.
 */
public class GetSigningKeyEventBean implements LoggableBean {

    /**
     * Held as the raw string; nothing in this bean checks its presence or its format.
     */
    private final String ocraResponse;

    @JsonCreator
    public GetSigningKeyEventBean(@JsonProperty("ocraResponse") String ocraResponse) {
        this.ocraResponse = ocraResponse;
    }

    public String getOcraResponse() {
        return ocraResponse;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ocraResponse);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Objects.equals treats two null responses as equal.
        return Objects.equals(ocraResponse, ((GetSigningKeyEventBean) obj).ocraResponse);
    }
}
