/*
 * Holds the four strings that describe one organisation id. Jackson builds it from JSON through
 * the annotated constructor, and the strings are then exposed read-only through getters. Equality
 * and hashing both use all four strings, and every field is final, so an instance can serve as a
 * map key or set element without its hash changing.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.organisationid;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Objects;

public class OrganisationIdBean implements LoggableBean {

    private final String relyingPartyId;
    private final String relyingPartyFriendlyName;
    private final String organisationIdTitle;
    private final String identifierName;

    /**
     * Under Jackson's default settings a property missing from the JSON arrives as null, and
     * nothing here rejects it, so any getter may return null.
     */
    @JsonCreator
    public OrganisationIdBean(@JsonProperty("relyingPartyId") String relyingPartyId,
                              @JsonProperty("relyingPartyFriendlyName") String relyingPartyFriendlyName,
                              @JsonProperty("organisationIdTitle") String organisationIdTitle,
                              @JsonProperty("identifierName") String identifierName) {
        super();
        this.relyingPartyId = relyingPartyId;
        this.relyingPartyFriendlyName = relyingPartyFriendlyName;
        this.organisationIdTitle = organisationIdTitle;
        this.identifierName = identifierName;
    }

    public String getRelyingPartyId() {
        return relyingPartyId;
    }

    public String getRelyingPartyFriendlyName() {
        return relyingPartyFriendlyName;
    }

    public String getOrganisationIdTitle() {
        return organisationIdTitle;
    }

    public String getIdentifierName() {
        return identifierName;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal beans always share a hash code,
        // and null fields hash without error.
        return Objects.hash(relyingPartyId, relyingPartyFriendlyName, organisationIdTitle, identifierName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        OrganisationIdBean other = (OrganisationIdBean) obj;
        // Each comparison goes through Objects.equals, so null on either side is handled: two
        // nulls match, but null against a value does not.
        if (!Objects.equals(relyingPartyId, other.relyingPartyId)) {
            return false;
        }
        if (!Objects.equals(relyingPartyFriendlyName, other.relyingPartyFriendlyName)) {
            return false;
        }
        if (!Objects.equals(organisationIdTitle, other.organisationIdTitle)) {
            return false;
        }
        if (!Objects.equals(identifierName, other.identifierName)) {
            return false;
        }
        return true;
    }

}
