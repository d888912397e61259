/*
 * Request to start restoring an account from a user info value, its type and a language code.
 * equals and hashCode use the same three fields. Like the resend request it has no toString
 * override, so printing shows Object's default text. It carries no registration id;
 * RestoreAccountEventResponseBean holds one.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.restore;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.MaskingOption;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.mobilecommons.enums.UserInfoType;

import java.util.Objects;

public class RestoreAccountEventBean implements LoggableBean {

    /**
     * Carries the MASK_EMAIL masking option. Its meaning depends on userInfoType.
     */
    @SensitiveData(maskingOption = MaskingOption.MASK_EMAIL)
    private String userInfo;
    private UserInfoType userInfoType;
    private LanguageCode languageCode;

    public RestoreAccountEventBean() {
    }

    /**
     * Arguments come in the order userInfo, userInfoType, languageCode. Nothing is validated, so
     * nulls are stored as given.
     */
    public RestoreAccountEventBean(String userInfo, UserInfoType userInfoType, LanguageCode languageCode) {
        this.userInfo = userInfo;
        this.userInfoType = userInfoType;
        this.languageCode = languageCode;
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
        final RestoreAccountEventBean other = (RestoreAccountEventBean) obj;
        if (!Objects.equals(this.userInfo, other.userInfo)) {
            return false;
        }
        // Enum fields compare by identity, which is exact for enum constants and lets two nulls
        // match.
        if (this.userInfoType != other.userInfoType) {
            return false;
        }
        if (this.languageCode != other.languageCode) {
            return false;
        }
        return true;
    }

}
