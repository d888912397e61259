/*
 * Request to update a token's device details: notification id, language code, device model,
 * friendly name and OS version, plus a request identifier handed to IdentifierRequestBean. All
 * five own fields are plain Strings, including the language code, which the restore requests hold
 * as a LanguageCode enum. equals, hashCode and toString cover only these five fields, so the
 * request identifier plays no part in them.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.session;

import com.ralvivia.frejaeid.mobilecommons.beans.IdentifierRequestBean;

import java.util.Objects;

public class UpdateTokenDetailsEventBean extends IdentifierRequestBean {

    private String notificationId;
    private String languageCode;
    private String deviceModel;
    private String deviceFriendlyName;
    private String mobileOsVersion;

    public UpdateTokenDetailsEventBean() {
    }

    /**
     * requestIdentifier sits fifth, between deviceFriendlyName and mobileOsVersion. All six
     * parameters are Strings, so a call with the arguments out of order compiles and stores values
     * in the wrong fields.
     */
    public UpdateTokenDetailsEventBean(String notificationId, String languageCode, String deviceModel, String deviceFriendlyName, String requestIdentifier,
            String mobileOsVersion) {
        // The parent constructor must run first, so the identifier is handed up before any field
        // here is set.
        super(requestIdentifier);
        this.notificationId = notificationId;
        this.languageCode = languageCode;
        this.deviceModel = deviceModel;
        this.deviceFriendlyName = deviceFriendlyName;
        this.mobileOsVersion = mobileOsVersion;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceFriendlyName() {
        return deviceFriendlyName;
    }

    public void setDeviceFriendlyName(String deviceFriendlyName) {
        this.deviceFriendlyName = deviceFriendlyName;
    }

    public String getMobileOsVersion() {
        return mobileOsVersion;
    }

    public void setMobileOsVersion(String mobileOsVersion) {
        this.mobileOsVersion = mobileOsVersion;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so beans that are equal here always
        // get equal hashes.
        return Objects.hash(notificationId, languageCode, deviceModel, deviceFriendlyName, mobileOsVersion);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // an instance of this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UpdateTokenDetailsEventBean other = (UpdateTokenDetailsEventBean) obj;
        if (!Objects.equals(this.notificationId, other.notificationId)) {
            return false;
        }
        if (!Objects.equals(this.languageCode, other.languageCode)) {
            return false;
        }
        if (!Objects.equals(this.deviceModel, other.deviceModel)) {
            return false;
        }
        if (!Objects.equals(this.deviceFriendlyName, other.deviceFriendlyName)) {
            return false;
        }
        if (!Objects.equals(this.mobileOsVersion, other.mobileOsVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints all five fields by concatenation, with nulls shown as "null". The request
        // identifier does not appear.
        return "UpdateTokenDetailsEventBean{" + "notificationId=" + notificationId + ", languageCode=" + languageCode + ", deviceModel=" + deviceModel + ", deviceFriendlyName=" + deviceFriendlyName + ", mobileOsVersion=" + mobileOsVersion + '}';
    }
}
