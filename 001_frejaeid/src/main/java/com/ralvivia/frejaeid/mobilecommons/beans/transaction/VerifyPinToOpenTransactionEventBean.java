package com.ralvivia.frejaeid.mobilecommons.beans.transaction;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

/**
 * Request of the verifyPinToOpenTransaction event.
 */
public class VerifyPinToOpenTransactionEventBean implements LoggableBean {
}
