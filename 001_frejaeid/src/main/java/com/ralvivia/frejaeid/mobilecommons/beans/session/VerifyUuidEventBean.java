package com.ralvivia.frejaeid.mobilecommons.beans.session;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

/**
 * Request of the verifyUuid event.
 */
public class VerifyUuidEventBean implements LoggableBean {
}
