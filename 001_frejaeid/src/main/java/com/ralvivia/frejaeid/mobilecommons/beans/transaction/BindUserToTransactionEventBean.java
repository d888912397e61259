/*
 * Immutable request bean carrying one transaction reference, built by Jackson from the "reference"
 * property; equality and hash code rest on that reference alone.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.transaction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Objects;

/**
 * Binds the signed-in user to the transaction with this reference.
 */
public class BindUserToTransactionEventBean implements LoggableBean {

    /**
     * Not checked here: a null or empty reference is stored as given.
     */
    private final String reference;

    @JsonCreator
    public BindUserToTransactionEventBean(@JsonProperty("reference") String reference) {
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
        // Two beans with null references compare equal.
        return Objects.equals(reference, ((BindUserToTransactionEventBean) obj).reference);
    }
}
