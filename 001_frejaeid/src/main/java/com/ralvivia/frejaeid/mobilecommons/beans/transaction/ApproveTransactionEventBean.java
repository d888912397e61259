/*
 * Immutable request bean pairing a transaction reference with the response string that approves
 * it, built by Jackson from the "reference" and "response" properties. Equality and hash code use
 * both fields, so the same response for another reference makes a different bean.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.transaction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Objects;

/**
 * Approves a login transaction with the OTP: the OCRA response over the hex challenge of its text.
 */
public class ApproveTransactionEventBean implements LoggableBean {

    private final String reference;
    /**
     * Compared as exact text; no check of length or digits is made here.
     */
    private final String response;

    @JsonCreator
    public ApproveTransactionEventBean(@JsonProperty("reference") String reference,
                                       @JsonProperty("response") String response) {
        this.reference = reference;
        this.response = response;
    }

    public String getReference() {
        return reference;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public int hashCode() {
        return Objects.hash(reference, response);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ApproveTransactionEventBean other = (ApproveTransactionEventBean) obj;
        // Both fields must match, and null equals null in either field.
        return Objects.equals(reference, other.reference) && Objects.equals(response, other.response);
    }
}
