/*
 * Immutable request bean with a single transaction reference, created by Jackson from the
 * "reference" property; equality and hash code depend on that reference only.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.transaction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Objects;

/**
 * Asks for the data to sign of the transaction with this reference.
 */
public class GetDataToSignForReferenceEventBean implements LoggableBean {

    /**
     * No validation happens here; whatever string the JSON carries, null included, is kept.
     */
    private final String reference;

    @JsonCreator
    public GetDataToSignForReferenceEventBean(@JsonProperty("reference") String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public int hashCode() {
        return Objects.hash(reference);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Null equals null through Objects.equals.
        return Objects.equals(reference, ((GetDataToSignForReferenceEventBean) obj).reference);
    }
}
