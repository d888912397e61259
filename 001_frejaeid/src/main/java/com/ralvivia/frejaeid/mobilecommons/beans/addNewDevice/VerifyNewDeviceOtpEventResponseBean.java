/*
 * Holds the reply to a verified new-device OTP: a user id, a primary email and an avatar picture,
 * all kept as plain mutable Strings. Both constructors exist so the bean can be filled through
 * setters or in one call. Equality and hashing use all three fields, so two replies count as equal
 * only when every value matches.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice;

import com.ralvivia.frejaeid.commons.beans.log.IrrelevantForLogging;
import com.ralvivia.frejaeid.commons.beans.log.MaskingOption;
import com.ralvivia.frejaeid.commons.beans.log.SensitiveData;
import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

import java.util.Objects;

public class VerifyNewDeviceOtpEventResponseBean implements ResponseBean {

    private String uuid;

    /**
     * The email carries the SensitiveData annotation with the email masking option, while the
     * avatar is marked IrrelevantForLogging.
     */
    @SensitiveData(maskingOption = MaskingOption.MASK_EMAIL)
    private String primaryEmail;

    @IrrelevantForLogging
    private String avatarPicture;

    public VerifyNewDeviceOtpEventResponseBean() {
        // Default constructor
    }

    public VerifyNewDeviceOtpEventResponseBean(final String uuid, final String primaryEmail, final String avatarPicture) {
        this.uuid = uuid;
        this.primaryEmail = primaryEmail;
        this.avatarPicture = avatarPicture;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(final String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public String getAvatarPicture() {
        return avatarPicture;
    }

    public void setAvatarPicture(final String avatarPicture) {
        this.avatarPicture = avatarPicture;
    }

    @Override
    public int hashCode() {
        // This hashes the same three fields that equals compares, so equal beans always get the
        // same hash. Null fields are allowed, because Objects.hash accepts nulls.
        return Objects.hash(uuid, primaryEmail, avatarPicture);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing with getClass rather than instanceof means an instance of a subclass is never
        // equal to an instance of this class, even when every field matches.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final VerifyNewDeviceOtpEventResponseBean other = (VerifyNewDeviceOtpEventResponseBean) obj;
        // Objects.equals treats two nulls as equal. So two beans with a null uuid and identical
        // email and avatar are equal, but a null uuid never equals a non-null one.
        if (!Objects.equals(this.uuid, other.uuid)) {
            return false;
        }
        if (!Objects.equals(this.primaryEmail, other.primaryEmail)) {
            return false;
        }
        if (!Objects.equals(this.avatarPicture, other.avatarPicture)) {
            return false;
        }
        return true;
    }
}
