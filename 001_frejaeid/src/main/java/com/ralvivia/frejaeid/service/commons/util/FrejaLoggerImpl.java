package com.ralvivia.frejaeid.service.commons.util;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;

import java.util.function.Consumer;

import org.slf4j.Logger;

/**
 * Wraps an SLF4J logger. The bean overloads attach the bean to this thread's log context for one
 * log call only.
 */
public class FrejaLoggerImpl implements FrejaLogger {

    private final Logger logger;

    /**
     * Package-private, so instances are made through FrejaLoggerProvider in this package.
     */
    FrejaLoggerImpl(Logger logger) {
        this.logger = logger;
    }

    /**
     * Log a message to level TRACE
     *
     * @param msg
     */
    @Override
    public void trace(String msg, Object... objs) {
        if (logger.isTraceEnabled()) {
            logger.trace(msg, objs);
        }
    }

    /**
     * Log a message and a bean to level TRACE
     *
     * @param msg
     */
    @Override
    public void trace(LoggableBean loggableBean, String msg) {
        logWithLoggableBean(loggableBean, logger.isTraceEnabled(), msg, s -> logger.trace(s));
    }

    /**
     * Log a message to level DEBUG
     *
     * @param msg
     */
    @Override
    public void debug(String msg, Object... objs) {
        if (logger.isDebugEnabled()) {
            logger.debug(msg, objs);
        }
    }

    /**
     * Log a message and a bean to level DEBUG
     *
     * @param msg
     */
    @Override
    public void debug(LoggableBean loggableBean, String msg) {
        logWithLoggableBean(loggableBean, logger.isDebugEnabled(), msg, s -> logger.debug(s));
    }

    /**
     * Log a message to level INFO
     *
     * @param msg
     */
    @Override
    public void info(String msg, Object... objs) {
        if (logger.isInfoEnabled()) {
            logger.info(msg, objs);
        }
    }

    /**
     * Log a message and a bean to level INFO
     *
     * @param msg
     */
    @Override
    public void info(LoggableBean loggableBean, String msg) {
        logWithLoggableBean(loggableBean, logger.isInfoEnabled(), msg, messageToLog -> logger.info(messageToLog));
    }

    /**
     * Log a message to level ERROR
     *
     * @param msg
     */
    @Override
    public void error(String msg) {
        if (logger.isErrorEnabled()) {
            logger.error(msg);
        }
    }

    /**
     * Log a message to level ERROR
     *
     * @param msg
     */
    @Override
    public void error(String msg, Object... objs) {
        if (logger.isErrorEnabled()) {
            logger.error(msg, objs);
        }
    }

    @Override
    public void error(String msg, Throwable th) {
        if (logger.isErrorEnabled()) {
            logger.error(msg, th);
        }
    }

    /**
     * Log a message and a bean to level ERROR
     *
     * @param msg
     */
    @Override
    public void error(LoggableBean loggableBean, String msg) {
        logWithLoggableBean(loggableBean, logger.isErrorEnabled(), msg, messageLog -> logger.error(messageLog));
    }

    /**
     * Log a message to level WARN
     *
     * @param msg
     */
    @Override
    public void warn(String msg, Object... objs) {
        if (logger.isWarnEnabled()) {
            logger.warn(msg, objs);
        }
    }

    /**
     * Log a message and a bean to level WARN
     *
     * @param msg
     */
    @Override
    public void warn(LoggableBean loggableBean, String msg) {
        logWithLoggableBean(loggableBean, logger.isWarnEnabled(), msg, s -> logger.warn(s));
    }

    /**
     * The bean is set only when the level is enabled, so disabled levels never touch LogContext.
     * It is cleared in finally, so even if the logger throws, the bean is not left on the thread
     * and attached to later, unrelated lines.
     */
    private void logWithLoggableBean(LoggableBean loggableBean, boolean isLogLevelEnabled,
                                     String msg, Consumer<String> logConsumer) {
        if (isLogLevelEnabled) {
            // LogContext.get() creates the thread's bean if there is none, so this never sees
            // null.
            LogContext.get().setLoggableBean(loggableBean);
            try {
                logConsumer.accept(msg);
            } finally {
                // Clears only the loggable bean. The rest of the thread's LogBean stays as it was.
                LogContext.get().setLoggableBean(null);
            }
        }
    }
}
