/*
 * Mutable response bean that a JSON reader fills through the no-arg constructor and setters. The
 * token key is a byte array, so equals and hashCode compare its contents rather than the array
 * reference.
 */
package com.ralvivia.frejaeid.mobilecommons.beans;

import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;

import java.util.Arrays;
import java.util.Objects;

/**
 * Parameters of a new token: its serial number, its OCRA key (encrypted with the session key, inside
 * the encrypted payload) and its OCRA suite.
 */
public class TokenParamResponseBean implements ResponseBean {

    private String serialNumber;
    /**
     * Masked with MASK_ALL when logged. The getter returns this same array and the setter stores
     * the caller's array, so later changes on either side show in the bean.
     */
    @SensitiveData
    private byte[] tokenKey;
    private String ocraSuite;

    public TokenParamResponseBean() {
    }

    public TokenParamResponseBean(String serialNumber, byte[] tokenKey, String ocraSuite) {
        this.serialNumber = serialNumber;
        this.tokenKey = tokenKey;
        this.ocraSuite = ocraSuite;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public byte[] getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(byte[] tokenKey) {
        this.tokenKey = tokenKey;
    }

    public String getOcraSuite() {
        return ocraSuite;
    }

    public void setOcraSuite(String ocraSuite) {
        this.ocraSuite = ocraSuite;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the bytes (0 for a null key); Objects.hash on the raw array would
        // use its identity and break the equals contract.
        return Objects.hash(serialNumber, Arrays.hashCode(tokenKey), ocraSuite);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final TokenParamResponseBean other = (TokenParamResponseBean) obj;
        // Arrays.equals compares byte by byte, and two null keys count as equal.
        return Objects.equals(serialNumber, other.serialNumber) && Arrays.equals(tokenKey, other.tokenKey)
                && Objects.equals(ocraSuite, other.ocraSuite);
    }
}
