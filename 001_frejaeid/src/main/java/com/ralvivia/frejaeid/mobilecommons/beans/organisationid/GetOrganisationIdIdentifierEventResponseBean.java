package com.ralvivia.frejaeid.mobilecommons.beans.organisationid;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

/**
 * Response of the getOrganisationIdIdentifier event.
 */
public class GetOrganisationIdIdentifierEventResponseBean implements ResponseBean {
}
