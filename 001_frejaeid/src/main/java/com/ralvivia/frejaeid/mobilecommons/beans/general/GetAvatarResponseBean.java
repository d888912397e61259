/*
 * Immutable response that wraps one avatar string, set once in the constructor. It has no equals
 * or hashCode, so two instances compare by identity.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.general;

import com.ralvivia.frejaeid.commons.beans.log.IrrelevantForLogging;
import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

/**
 * POJO class for avatar responses.
 */
public class GetAvatarResponseBean implements ResponseBean {

    @IrrelevantForLogging
    private final String avatar;

    public GetAvatarResponseBean(final String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return this.avatar;
    }
}
