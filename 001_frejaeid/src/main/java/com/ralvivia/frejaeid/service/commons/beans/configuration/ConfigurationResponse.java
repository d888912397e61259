package com.ralvivia.frejaeid.service.commons.beans.configuration;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.vertx.FrejaResponse;

/**
 * Marker interface for configuration responses.
 * 
 */
public interface ConfigurationResponse extends LoggableBean, FrejaResponse {

}
