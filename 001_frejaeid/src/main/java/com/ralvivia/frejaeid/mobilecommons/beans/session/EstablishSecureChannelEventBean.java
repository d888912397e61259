/*
 * Request carrying one byte array, named as Diffie-Hellman parameters, for setting up a secure
 * channel. equals and hashCode go through Arrays.equals and Arrays.hashCode, so two beans holding
 * separate arrays with the same bytes are equal.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.session;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

import java.util.Arrays;

public class EstablishSecureChannelEventBean implements LoggableBean {

    private byte[] dhParameters;

    public EstablishSecureChannelEventBean() {
    }

    /**
     * Keeps a reference to the caller's array rather than a copy. Later changes to that array show
     * through the getter and change the hash.
     */
    public EstablishSecureChannelEventBean(byte[] dhParameters) {
        this.dhParameters = dhParameters;
    }

    public byte[] getDhParameters() {
        return dhParameters;
    }

    public void setDhParameters(byte[] dhParameters) {
        this.dhParameters = dhParameters;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(dhParameters);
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
        final EstablishSecureChannelEventBean other = (EstablishSecureChannelEventBean) obj;
        if (!Arrays.equals(this.dhParameters, other.dhParameters)) {
            return false;
        }
        return true;
    }

}
