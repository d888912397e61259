/*
 * Holds a token-parameter request made of three values: a user info string, its UserInfoType and a
 * registration id. equals and hashCode both cover all three fields, so two beans built from the
 * same values match and can serve as the same map key. toString joins the raw field values.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.registration.token;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.MaskingOption;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.mobilecommons.enums.UserInfoType;

import java.util.Objects;

public class GetTokenParamEventBean implements LoggableBean {

    /**
     * Carries the MASK_EMAIL masking option. The kind of identifier it holds is given by
     * userInfoType and is not checked here.
     */
    @SensitiveData(maskingOption = MaskingOption.MASK_EMAIL)
    private String userInfo;
    private UserInfoType userInfoType;
    private String registrationId;

    public GetTokenParamEventBean() {
    }

    /**
     * No validation is done, so any argument may be null and is stored as given.
     */
    public GetTokenParamEventBean(String userInfo, UserInfoType userInfoType, String registrationId) {
        this.userInfo = userInfo;
        this.userInfoType = userInfoType;
        this.registrationId = registrationId;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfoType getUserInfoType() {
        return userInfoType;
    }

    public void setUserInfoType(UserInfoType userInfoType) {
        this.userInfoType = userInfoType;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userInfo, userInfoType, registrationId);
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
        final GetTokenParamEventBean other = (GetTokenParamEventBean) obj;
        if (!Objects.equals(this.userInfo, other.userInfo)) {
            return false;
        }
        if (!Objects.equals(this.registrationId, other.registrationId)) {
            return false;
        }
        // Enum constants are singletons, so an identity comparison is exact and also treats two
        // nulls as equal.
        if (this.userInfoType != other.userInfoType) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Builds the text by direct concatenation of all three fields, with null printed as
        // "null". The concatenation does not consult the annotation on userInfo.
        return "GetTokenParamEventBean{" + "userInfo=" + userInfo + ", userInfoType=" + userInfoType + ", registrationId=" + registrationId + '}';
    }
}
