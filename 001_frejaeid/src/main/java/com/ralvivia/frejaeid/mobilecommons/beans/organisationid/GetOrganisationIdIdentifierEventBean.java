package com.ralvivia.frejaeid.mobilecommons.beans.organisationid;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

/**
 * Request of the getOrganisationIdIdentifier event.
 */
public class GetOrganisationIdIdentifierEventBean implements LoggableBean {
}
