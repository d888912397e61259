/*
 * Carries a transaction reference together with signature bytes, built by Jackson from the
 * "reference" and "signature" JSON properties through the annotated constructor. Equality and
 * hashing look at the contents of the signature array rather than its identity, so two beans
 * decoded from the same JSON compare equal.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.transaction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Arrays;
import java.util.Objects;

public class ApproveOrganisationIdTransactionEventBean implements LoggableBean {

    private final String reference;
    /**
     * The array passed to the constructor is kept as is and the getter returns that same instance,
     * so a change made through either reference also changes what equals and hashCode see.
     */
    private final byte[] signature;

    @JsonCreator
    public ApproveOrganisationIdTransactionEventBean(@JsonProperty("reference") String reference,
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
        // Arrays.hashCode hashes the byte contents, and gives 0 for a null array, so this stays
        // consistent with the Arrays.equals check in equals.
        return Objects.hash(reference, Arrays.hashCode(signature));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ApproveOrganisationIdTransactionEventBean other = (ApproveOrganisationIdTransactionEventBean) obj;
        if (!Objects.equals(this.reference, other.reference)) {
            return false;
        }
        if (!Arrays.equals(this.signature, other.signature)) {
            return false;
        }
        return true;
    }

}
