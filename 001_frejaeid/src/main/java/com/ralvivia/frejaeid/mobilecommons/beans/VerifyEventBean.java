/*
 * Mutable request bean built either with the six-argument constructor or by a JSON reader through
 * the no-arg constructor and setters. Equality and hash cover all six fields, and a null field
 * equals only another null.
 */
package com.ralvivia.frejaeid.mobilecommons.beans;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.mobilecommons.enums.MobileOs;

import java.util.Objects;

/**
 * Proof that a new token works: the OCRA response, the Base64 pin hash, and the device's push
 * notification id, OS, language and name.
 */
public class VerifyEventBean implements LoggableBean {

    private String response;
    /**
     * Masked with the default MASK_ALL when the bean is logged; the other fields carry no
     * annotation and are logged unmasked.
     */
    @SensitiveData
    private String pinHash;
    private String notificationId;
    private MobileOs os;
    private LanguageCode languageCode;
    private String deviceName;

    public VerifyEventBean() {
    }

    /**
     * Arguments are stored as given, in field order, with no checks, so any of them may be null.
     */
    public VerifyEventBean(String response, String pinHash, String notificationId, MobileOs os,
                           LanguageCode languageCode, String deviceName) {
        this.response = response;
        this.pinHash = pinHash;
        this.notificationId = notificationId;
        this.os = os;
        this.languageCode = languageCode;
        this.deviceName = deviceName;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getPinHash() {
        return pinHash;
    }

    public void setPinHash(String pinHash) {
        this.pinHash = pinHash;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public MobileOs getOs() {
        return os;
    }

    public void setOs(MobileOs os) {
        this.os = os;
    }

    public LanguageCode getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(LanguageCode languageCode) {
        this.languageCode = languageCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal beans always get equal hashes.
        return Objects.hash(response, pinHash, notificationId, os, languageCode, deviceName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            // Comparing getClass rather than using instanceof keeps a subclass instance from ever
            // equalling a base instance, so equals stays symmetric.
            return false;
        }
        final VerifyEventBean other = (VerifyEventBean) obj;
        // Enum constants are singletons, so == is enough for os and languageCode and also handles
        // null; the strings go through Objects.equals to allow nulls.
        return Objects.equals(response, other.response) && Objects.equals(pinHash, other.pinHash)
                && Objects.equals(notificationId, other.notificationId) && os == other.os
                && languageCode == other.languageCode && Objects.equals(deviceName, other.deviceName);
    }
}
