/*
 * Logging contract with trace, debug, info, warn and error levels. Each level takes either a
 * message with format arguments or a LoggableBean paired with a message, and error also accepts a
 * plain message or a message with a Throwable.
 */
package com.ralvivia.frejaeid.commons.log;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;

public interface FrejaLogger {

    void trace(String logMessage, Object... args);

    void trace(LoggableBean loggableBean, String logMessage);

    void debug(String logMessage, Object... args);

    void debug(LoggableBean loggableBean, String logMessage);

    void info(String logMessage, Object... args);

    void info(LoggableBean loggableBean, String logMessage);

    void error(String logMessage);

    void error(String logMessage, Object... args);

    void error(String logMessage, Throwable throwable);

    void error(LoggableBean loggableBean, String logMessage);

    void warn(String logMessage, Object... args);

    void warn(LoggableBean loggableBean, String logMessage);

}
