package com.ralvivia.frejaeid.commons.beans.log;

/**
 * Marker for beans that may be written to the log through the FrejaLogger bean overloads.
 */
public interface LoggableBean {
}
