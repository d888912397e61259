/*
 * Immutable request bean pairing a transaction reference with signature bytes, created by Jackson
 * from the "reference" and "signature" properties. hashCode and equals both treat the array by
 * content, so the contract between them holds for two beans built from separate arrays with equal
 * bytes.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.transaction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Arrays;
import java.util.Objects;

/**
 * Approves a sign transaction with the signature of its data to sign. Equality compares the
 * signature by content.
 */
public class ApproveSignTransactionEventBean implements LoggableBean {

    private final String reference;
    /**
     * The array is stored and returned as the same object, so a caller changing it changes this
     * bean's equality and hash.
     */
    private final byte[] signature;

    @JsonCreator
    public ApproveSignTransactionEventBean(@JsonProperty("reference") String reference,
                                           @JsonProperty("signature") byte[] signature) {
        this.reference = reference;
        this.signature = signature;
    }

    public String getReference() {
        return reference;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode is needed because Objects.hash on the array itself would use its
        // identity; a null signature hashes to 0.
        return Objects.hash(reference, Arrays.hashCode(signature));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ApproveSignTransactionEventBean other = (ApproveSignTransactionEventBean) obj;
        return Objects.equals(reference, other.reference) && Arrays.equals(signature, other.signature);
    }
}
