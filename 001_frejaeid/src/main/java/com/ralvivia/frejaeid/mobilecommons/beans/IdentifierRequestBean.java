package com.ralvivia.frejaeid.mobilecommons.beans;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

/**
 * Request that names which kind of update it carries (a {@code UpdateTokenDetailsEventIdentifier}
 * name).
 */
public class IdentifierRequestBean implements LoggableBean {

    private String requestIdentifier;

    public IdentifierRequestBean() {
    }

    public IdentifierRequestBean(String requestIdentifier) {
        this.requestIdentifier = requestIdentifier;
    }

    public String getRequestIdentifier() {
        return requestIdentifier;
    }

    public void setRequestIdentifier(String requestIdentifier) {
        this.requestIdentifier = requestIdentifier;
    }
}
