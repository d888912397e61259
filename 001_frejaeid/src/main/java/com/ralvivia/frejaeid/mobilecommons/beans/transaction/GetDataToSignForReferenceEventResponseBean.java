/*
 * Immutable response bean holding the raw bytes of the data to sign, built by Jackson from the
 * "dataToSign" property; equality and hash code compare those bytes by content.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.transaction;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

import java.util.Arrays;

/**
 * The bytes the user signs to approve a sign or organisation id transaction.
 */
public class GetDataToSignForReferenceEventResponseBean implements ResponseBean {

    /**
     * Stored and returned as the same array object, so changing the returned array changes this
     * bean.
     */
    private final byte[] dataToSign;

    @JsonCreator
    public GetDataToSignForReferenceEventResponseBean(@JsonProperty("dataToSign") byte[] dataToSign) {
        this.dataToSign = dataToSign;
    }

    public byte[] getDataToSign() {
        return dataToSign;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode matches Arrays.equals below: two beans built from separate arrays with
        // equal bytes hash alike, and a null array hashes to 0.
        return Arrays.hashCode(dataToSign);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Arrays.equals(dataToSign, ((GetDataToSignForReferenceEventResponseBean) obj).dataToSign);
    }
}
