package com.ralvivia.frejaeid.service.commons.enums;

/**
 * All possible relying party ids with which a user can create a relation
 * to an identity stored in Freja eID.
 *
 */
public enum RelyingPartyId {
    /**
     * getRelyingPartyId returns the lower-case string, not the constant name that name() gives.
     */
    MY_PAGES("my_pages"),
    FREJA_EID("freja_eid");

    private final String relyingPartyId;

    RelyingPartyId(final String relyingPartyId) {
        this.relyingPartyId = relyingPartyId;
    }

    public String getRelyingPartyId() {
        return relyingPartyId;
    }

}
