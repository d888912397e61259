/*
 * Marker for loggable responses; FrejaResponse extends it and adds nothing.
 */
package com.ralvivia.frejaeid.commons.vertx;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

public interface AbstractFrejaResponse extends LoggableBean {
}
