/*
 * Marker bounding the requests that message wrappers carry; it adds nothing to LoggableBean.
 */
package com.ralvivia.frejaeid.commons.vertx;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

public interface FrejaRequest extends LoggableBean {
}
