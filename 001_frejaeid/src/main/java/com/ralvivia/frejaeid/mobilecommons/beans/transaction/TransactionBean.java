/*
 * Immutable description of one mobile transaction as Jackson reads it from JSON: the annotated
 * constructor maps each named property onto a final field, and the getters hand the values back
 * unchanged. Equality and hashing cover all eleven fields, so two transactions are equal only when
 * every field matches, including the ordered list of shared attributes. The class declares
 * Serializable for use with Java serialization.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.transaction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.mobilecommons.enums.register.RegistrationState;
import com.ralvivia.frejaeid.mobilecommons.enums.transaction.MobileTransactionStatus;
import com.ralvivia.frejaeid.mobilecommons.enums.transaction.MobileTransactionType;
import com.ralvivia.frejaeid.mobilecommons.enums.transaction.TransactionContext;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class TransactionBean implements Serializable{

    /**
     * Marked with SensitiveData, unlike the other fields, yet it still takes part in equals and
     * hashCode like every other field.
     */
    @SensitiveData
    private final String text;

    private final String reference;
    private final String relyingPartyId;
    private final String relyingPartyName;
    private final String title;
    private final MobileTransactionStatus status;
    private final MobileTransactionType type;
    private final RegistrationState minRegistrationLevel;
    /**
     * Kept as a primitive, so equals compares it with != and Objects.hash boxes it to a Long.
     */
    private final long expiryTime;
    /**
     * Stored as the very list passed in, not a copy, so the getter exposes that same list and
     * later changes to it alter the results of equals and hashCode.
     */
    private final List<ShareAttributeBean> shareAttributes;
    private final TransactionContext context;

    @JsonCreator
    public TransactionBean(
                           @JsonProperty("text") String text,
                           @JsonProperty("reference") String reference,
                           @JsonProperty("relyingPartyId") String relyingPartyId,
                           @JsonProperty("relyingPartyName") String relyingPartyName,
                           @JsonProperty("title") String title,
                           @JsonProperty("status") MobileTransactionStatus status,
                           @JsonProperty("type") MobileTransactionType type,
                           @JsonProperty("minRegistrationLevel") RegistrationState minRegistrationLevel,
                           @JsonProperty("expiryTime") long expiryTime,
                           @JsonProperty("shareAttributes") List<ShareAttributeBean> shareAttributes,
                           @JsonProperty("context") TransactionContext context) {
        this.text = text;
        this.reference = reference;
        this.relyingPartyId = relyingPartyId;
        this.relyingPartyName = relyingPartyName;
        this.title = title;
        this.status = status;
        this.type = type;
        this.minRegistrationLevel = minRegistrationLevel;
        this.expiryTime = expiryTime;
        this.shareAttributes = shareAttributes;
        this.context = context;
    }

    public List<ShareAttributeBean> getShareAttributes() {
        return shareAttributes;
    }

    public String getText() {
        return text;
    }

    public String getReference() {
        return reference;
    }

    public String getRelyingPartyId() {
        return relyingPartyId;
    }

    public String getRelyingPartyName() {
        return relyingPartyName;
    }

    public String getTitle() {
        return title;
    }

    public MobileTransactionStatus getStatus() {
        return status;
    }

    public MobileTransactionType getType() {
        return type;
    }

    public RegistrationState getMinRegistrationLevel() {
        return minRegistrationLevel;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public TransactionContext getContext() {
        return context;
    }

    @Override
    public int hashCode() {
        // The field set hashed here must stay the same as the one compared in equals, so that
        // equal beans keep equal hashes; adding a field means adding it in both places.
        return Objects.hash(text, reference, relyingPartyId, relyingPartyName, title, status, type,
                minRegistrationLevel, expiryTime, shareAttributes, context);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TransactionBean other = (TransactionBean) obj;
        // Comparing the primitive first rejects beans with different expiry times before any
        // object comparison; the String fields that follow go through Objects.equals, so null on
        // both sides counts as a match.
        if (expiryTime != other.expiryTime)
            return false;
        if (!Objects.equals(text, other.text))
            return false;
        if (!Objects.equals(reference, other.reference))
            return false;
        if (!Objects.equals(relyingPartyId, other.relyingPartyId))
            return false;
        if (!Objects.equals(relyingPartyName, other.relyingPartyName))
            return false;
        if (!Objects.equals(title, other.title))
            return false;
        // The enum fields are compared by identity, which is exact for enum constants and also
        // treats two nulls as equal.
        if (status != other.status)
            return false;
        if (type != other.type)
            return false;
        if (minRegistrationLevel != other.minRegistrationLevel)
            return false;
        // List equality checks the size and then each pair in order with
        // ShareAttributeBean.equals, so the same attributes in a different order make the
        // transactions unequal.
        if (!Objects.equals(shareAttributes, other.shareAttributes))
            return false;
        if (context != other.context)
            return false;
        return true;
    }

}
