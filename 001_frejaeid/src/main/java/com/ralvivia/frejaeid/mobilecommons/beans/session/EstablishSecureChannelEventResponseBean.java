/*
 * Response to secure-channel setup carrying two byte arrays: the DH parameters and a variant. Both
 * arrays are compared by content, so separate arrays with the same bytes make equal beans.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.session;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

import java.util.Arrays;

public class EstablishSecureChannelEventResponseBean implements ResponseBean {

    private byte[] dhParameters;
    private byte[] variant;

    public EstablishSecureChannelEventResponseBean() {
    }

    /**
     * Stores both arrays by reference, without copying.
     */
    public EstablishSecureChannelEventResponseBean(byte[] dhParameters, byte[] variant) {
        this.dhParameters = dhParameters;
        this.variant = variant;
    }

    public byte[] getDhParameters() {
        return dhParameters;
    }

    public void setDhParameters(byte[] dhParameters) {
        this.dhParameters = dhParameters;
    }

    public byte[] getVariant() {
        return variant;
    }

    public void setVariant(byte[] variant) {
        this.variant = variant;
    }

    @Override
    public int hashCode() {
        // Combines the two content hashes as 31 times the first plus the second, so the field
        // order matters. A null array hashes to 0; for example, both null gives 31*0+0 = 0.
        return 31 * Arrays.hashCode(dhParameters) + Arrays.hashCode(variant);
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
        final EstablishSecureChannelEventResponseBean other = (EstablishSecureChannelEventResponseBean) obj;
        if (!Arrays.equals(this.dhParameters, other.dhParameters)) {
            return false;
        }
        if (!Arrays.equals(this.variant, other.variant)) {
            return false;
        }
        return true;
    }
}
