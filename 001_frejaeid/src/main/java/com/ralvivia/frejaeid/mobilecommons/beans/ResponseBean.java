package com.ralvivia.frejaeid.mobilecommons.beans;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

/**
 * Marker for the beans that the server sends back as the payload of a mobile event response.
 */
public interface ResponseBean extends LoggableBean {
}
