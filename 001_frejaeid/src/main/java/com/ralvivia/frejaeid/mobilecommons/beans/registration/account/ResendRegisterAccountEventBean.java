/*
 * Mutable bean holding the same user info, info type and language as the registration bean, plus a
 * registrationId string. It is built either by the four-argument constructor or by the no-arg
 * constructor with setters. All four fields take part in equality and hashing, and only the user
 * info carries a SensitiveData marker.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.registration.account;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.MaskingOption;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.mobilecommons.enums.UserInfoType;

import java.util.Objects;

public class ResendRegisterAccountEventBean implements LoggableBean {

    private UserInfoType userInfoType;
    @SensitiveData(maskingOption = MaskingOption.MASK_EMAIL)
    private String userInfo;
    private String registrationId;
    private LanguageCode languageCode;

    /**
     * Parameter order differs from field order: userInfo comes second and registrationId last.
     * Both are Strings, so passing them the wrong way round still compiles, and callers must keep
     * the positions right.
     */
    public ResendRegisterAccountEventBean(UserInfoType userInfoType, String userInfo, LanguageCode languageCode,
                                          String registrationId) {
        this.userInfoType = userInfoType;
        this.userInfo = userInfo;
        this.registrationId = registrationId;
        this.languageCode = languageCode;
    }

    /**
     * Leaves every field null, and no setter checks its argument, so a partly filled bean can
     * exist and still be compared and hashed.
     */
    public ResendRegisterAccountEventBean() {
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setLanguageCode(LanguageCode languageCode) {
        this.languageCode = languageCode;
    }

    public LanguageCode getLanguageCode() {
        return languageCode;
    }

    public UserInfoType getUserInfoType() {
        return userInfoType;
    }

    public void setUserInfoType(UserInfoType userInfoType) {
        this.userInfoType = userInfoType;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    @Override
    public int hashCode() {
        // The hash lists the fields in a different order from the checks in equals, which is
        // harmless because both cover the same four fields.
        return Objects.hash(userInfoType, userInfo, registrationId, languageCode);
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
        ResendRegisterAccountEventBean other = (ResendRegisterAccountEventBean) obj;
        if (!Objects.equals(userInfo, other.userInfo)) {
            return false;
        }
        if (!Objects.equals(registrationId, other.registrationId)) {
            return false;
        }
        // Enum fields are compared by reference, which holds because each constant exists once.
        if (userInfoType != other.userInfoType) {
            return false;
        }
        if (languageCode != other.languageCode) {
            return false;
        }
        return true;
    }

}
