/*
 * Response holding only the registration id for an account restore. There are no equals, hashCode
 * or toString overrides, so two instances compare by identity even when they hold the same id.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.restore;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

public class RestoreAccountEventResponseBean implements ResponseBean {

    private String registrationId;

    public RestoreAccountEventResponseBean(final String registrationId) {
        this.registrationId = registrationId;
    }

    public RestoreAccountEventResponseBean() {
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

}
