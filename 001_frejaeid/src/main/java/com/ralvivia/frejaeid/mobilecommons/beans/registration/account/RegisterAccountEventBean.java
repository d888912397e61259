/*
 * Mutable bean for registering an account, holding a user info string, the kind of that info and a
 * language. It is filled either through the three-argument constructor or through the no-arg
 * constructor plus setters. The user info is the only field with a SensitiveData marker.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.registration.account;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.MaskingOption;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.mobilecommons.enums.UserInfoType;

import java.util.Objects;

public class RegisterAccountEventBean implements LoggableBean {

    @SensitiveData(maskingOption = MaskingOption.MASK_EMAIL)
    private String userInfo;
    private UserInfoType userInfoType;
    private LanguageCode languageCode;

    /**
     * Leaves all three fields null until setters run, which equals and hashCode both accept.
     */
    public RegisterAccountEventBean() {
    }

    public RegisterAccountEventBean(String userInfo, UserInfoType userInfoType, LanguageCode languageCode) {
        this.userInfo = userInfo;
        this.userInfoType = userInfoType;
        this.languageCode = languageCode;
    }

    public String getUserInfo() {
        return userInfo;
    }

    /**
     * Setters change fields that hashCode reads, so a bean altered after being put into a hash set
     * or used as a map key can no longer be found there.
     */
    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfoType getUserInfoType() {
        return userInfoType;
    }

    public void setUserInfoType(UserInfoType userInfoType) {
        this.userInfoType = userInfoType;
    }

    public LanguageCode getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(LanguageCode languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userInfo, userInfoType, languageCode);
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
        RegisterAccountEventBean other = (RegisterAccountEventBean) obj;
        if (!Objects.equals(userInfo, other.userInfo)) {
            return false;
        }
        // Enum fields are compared with != because each constant is a single instance, and null
        // matches only null.
        if (userInfoType != other.userInfoType) {
            return false;
        }
        if (languageCode != other.languageCode) {
            return false;
        }
        return true;
    }

}
