/*
 * Carries a request to verify the one-time password when a new device is added. It adds no fields
 * or behaviour of its own and passes all six values straight to the VerifyEventBean constructor.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.addNewDevice;

import com.ralvivia.frejaeid.mobilecommons.beans.VerifyEventBean;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.mobilecommons.enums.MobileOs;

/**
 * POJO class for add new device OTP requests.
 *
 */
public class VerifyNewDeviceOtpEventBean extends VerifyEventBean {

    public VerifyNewDeviceOtpEventBean() {
        super();
    }

    public VerifyNewDeviceOtpEventBean(final String challengeResponse, final String pinHash, final String notificationId, final MobileOs os,
            final LanguageCode langCode, final String deviceName) {
        // The arguments go through in the same order they arrive, so reordering the four String
        // parameters here would put values into the wrong parent fields.
        super(challengeResponse, pinHash, notificationId, os, langCode, deviceName);
    }
}
