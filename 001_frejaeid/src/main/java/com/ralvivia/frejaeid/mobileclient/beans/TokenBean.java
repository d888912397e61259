/*
 * Holds a token's key material. The ocraSuite string, key bytes and PIN hash bytes are fixed at
 * construction, and a private key can be set afterwards. toString prints the byte arrays as Base64
 * and leaves the private key out.
 */
package com.ralvivia.frejaeid.mobileclient.beans;

import java.security.PrivateKey;

import javax.xml.bind.DatatypeConverter;

public class TokenBean {
    private final String       ocraSuite;
    private final byte[]       tokenKey;
    private final byte[]       pinHashBytes;
    /**
     * Not final, and null until setPrivateKey is called.
     */
    private       PrivateKey   privateKey;

    public TokenBean(String ocraSuite, byte[] tokenKey, byte[] pinHashBytes) {
        this.ocraSuite = ocraSuite;
        this.tokenKey = tokenKey;
        this.pinHashBytes = pinHashBytes;
    }

    public String getOcraSuite() {
        return ocraSuite;
    }

    /**
     * Returns the stored array itself, and the constructor keeps the caller's array, so changing
     * either array changes this bean.
     */
    public byte[] getTokenKey() {
        return tokenKey;
    }

    public byte[] getPinHashBytes() {
        return pinHashBytes;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    public String toString() {
        return "TokenBean{" +
                "ocraSuite=" + ocraSuite +
                ", tokenKey=" + DatatypeConverter.printBase64Binary(tokenKey) +
                ", pinHashBytes=" + DatatypeConverter.printBase64Binary(pinHashBytes) +
                '}';
    }
}
