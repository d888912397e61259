/*
 * Mutable response bean around one registration id: the no-argument constructor and the setter let
 * it be created empty and filled later, while the one-argument constructor fills it at once.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.registration.account;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

import java.util.Objects;

/**
 * Returns the registrationId of the new account, which the token parameter request must repeat.
 */
public class RegisterAccountEventResponseBean implements ResponseBean {

    /**
     * Stays null after the no-argument constructor until setRegistrationId is called.
     */
    private String registrationId;

    public RegisterAccountEventResponseBean() {
    }

    public RegisterAccountEventResponseBean(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    @Override
    public int hashCode() {
        // Hash and equals both use only this id, so two responses with the same id, or both null,
        // are equal and hash alike.
        return Objects.hash(registrationId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(registrationId, ((RegisterAccountEventResponseBean) obj).registrationId);
    }
}
