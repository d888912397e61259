package com.ralvivia.frejaeid.mobilecommons.beans.registration.token;

import com.ralvivia.frejaeid.mobilecommons.beans.ResponseBean;

/**
 * Response of the verifyOtp event.
 */
public class VerifyOtpEventResponseBean implements ResponseBean {
}
