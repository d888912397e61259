package com.ralvivia.frejaeid.mobilecommons.beans;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

/**
 * Request of an event that needs no data. It carries nothing, so it travels unencrypted.
 */
public class EmptyMobileRequestBean implements LoggableBean {
}
