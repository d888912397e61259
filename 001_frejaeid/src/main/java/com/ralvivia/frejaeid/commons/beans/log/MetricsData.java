package com.ralvivia.frejaeid.commons.beans.log;

/**
 * Metrics carried in the log context and written inline with log and event duration beans.
 */
public class MetricsData implements LoggableBean {
}
