/*
 * Request to resend an account-restore step, identified by user info, its type, a registration id
 * and the language to use. All four fields take part in both equals and hashCode, which keeps the
 * two consistent. There is no toString override, so printing shows Object's default
 * class-name-and-hash text.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.restore;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.beans.log.MaskingOption;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.mobilecommons.enums.UserInfoType;

import java.util.Objects;

public class ResendRestoreAccountEventBean implements LoggableBean {

    private UserInfoType userInfoType;
    /**
     * Carries the MASK_EMAIL masking option. Which kind of value it holds comes from userInfoType.
     */
    @SensitiveData(maskingOption = MaskingOption.MASK_EMAIL)
    private String userInfo;
    private String registrationId;
    private LanguageCode languageCode;

    public ResendRestoreAccountEventBean() {
    }

    /**
     * Takes userInfoType before userInfo, unlike RestoreAccountEventBean, whose constructor takes
     * userInfo first. Swapping the enum and userInfo will not compile. userInfo and registrationId
     * are both Strings, though, so swapping those two compiles and silently stores them in each
     * other's fields.
     */
    public ResendRestoreAccountEventBean(UserInfoType userInfoType, String userInfo, String registrationId, LanguageCode languageCode) {
        this.userInfoType = userInfoType;
        this.userInfo = userInfo;
        this.registrationId = registrationId;
        this.languageCode = languageCode;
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
        final ResendRestoreAccountEventBean other = (ResendRestoreAccountEventBean) obj;
        // String fields are compared with Objects.equals, which matches null to null, before the
        // enum fields. The order only decides which mismatch ends the check first.
        if (!Objects.equals(this.userInfo, other.userInfo)) {
            return false;
        }
        if (!Objects.equals(this.registrationId, other.registrationId)) {
            return false;
        }
        // Enum fields compare by identity, which is exact for enum constants and also matches null
        // to null.
        if (this.userInfoType != other.userInfoType) {
            return false;
        }
        if (this.languageCode != other.languageCode) {
            return false;
        }
        return true;
    }

}
