/*
 * Request type for verifying an OTP that adds no fields to VerifyEventBean. Its constructor
 * forwards the response, PIN hash, notification id, OS, language and device name to the parent in
 * that order.
 */
package com.ralvivia.frejaeid.mobilecommons.beans.registration.token;

import com.ralvivia.frejaeid.mobilecommons.beans.VerifyEventBean;
import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.mobilecommons.enums.MobileOs;

public class VerifyOtpEventBean extends VerifyEventBean {

    public VerifyOtpEventBean() {
    }

    public VerifyOtpEventBean(String response, String pinHash, String notificationId, MobileOs mobileOs, LanguageCode languageCode, String deviceName) {
        super(response, pinHash, notificationId, mobileOs, languageCode, deviceName);
    }
}
