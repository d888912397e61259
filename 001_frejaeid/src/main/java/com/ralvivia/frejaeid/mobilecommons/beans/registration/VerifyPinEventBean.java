/*
 * Immutable one-field request that Jackson builds through the annotated constructor from the
 * "response" property; equality and hash follow that string alone.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.registration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Objects;

/**
 * Proof of the pin: the OCRA response computed with the pin hash.
 */
public class VerifyPinEventBean implements LoggableBean {

    /**
     * Has no SensitiveData mark, so it is logged unmasked.
     */
    private final String response;

    @JsonCreator
    public VerifyPinEventBean(@JsonProperty("response") String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public int hashCode() {
        return Objects.hash(response);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // The cast cannot fail because the getClass check has already ruled out other types; two
        // null responses count as equal.
        return Objects.equals(response, ((VerifyPinEventBean) obj).response);
    }
}
