/*
 * Wraps the list of organisation ids read from the JSON "organisations" property, and gives the
 * wrapper value equality based on that list alone.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.organisationid;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

import java.util.List;
import java.util.Objects;

public class GetOrganisationIdsEventResponseBean implements ResponseBean {

    private final List<OrganisationIdBean> organisations;

    @JsonCreator
    public GetOrganisationIdsEventResponseBean(@JsonProperty("organisations") List<OrganisationIdBean> organisations) {
        super();
        // The list is stored as given, not copied, so later changes through the caller's reference
        // show up in this bean and in its hash code.
        this.organisations = organisations;
    }

    public List<OrganisationIdBean> getOrganisations() {
        return organisations;
    }

    @Override
    public int hashCode() {
        return Objects.hash(organisations);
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
        GetOrganisationIdsEventResponseBean other = (GetOrganisationIdsEventResponseBean) obj;
        // List equality follows element order, so the same organisations in another order make two
        // beans unequal, while two null lists compare equal.
        if (!Objects.equals(organisations, other.organisations)) {
            return false;
        }
        return true;
    }

}
