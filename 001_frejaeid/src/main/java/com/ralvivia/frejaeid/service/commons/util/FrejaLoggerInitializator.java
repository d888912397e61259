/*
 * Configures log4j at startup: it sets one level across a fixed list of logger names, chooses the
 * shared layout from a command-line pattern option, and attaches console, syslog or daily-rolling
 * file appenders to a second, wider list of logger names. Every appender takes its layout from the
 * single static LogPattern. Call setLoggingPatternBasedOnCmdOption before any add call so that the
 * chosen pattern reaches the appender. Each add call builds one appender and attaches that same
 * instance to every listed logger.
 */
package com.ralvivia.frejaeid.service.commons.util;

import com.ralvivia.frejaeid.service.commons.enums.LoggingPattern;
import com.ralvivia.frejaeid.service.commons.util.log.LogPattern;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SyslogAppender;

public class FrejaLoggerInitializator {

    /**
     * Each constant's name string is passed to Level.toLevel in setLoggingLevel, so it must stay a
     * valid log4j level name.
     */
    public enum LogLevel {
        TRACE("TRACE"),
        DEBUG("DEBUG"),
        INFO("INFO"),
        ERROR("ERROR");

        private final String logLevelName;

        LogLevel(String logLevelName){
            this.logLevelName = logLevelName;
        }

        public String getLogLevelName() {
            return logLevelName;
        }

        /**
         * The match is exact and case-sensitive, so input such as "debug" or "WARN" returns null.
         * setLoggingLevel dereferences its argument, so callers must handle that null first.
         */
        public static LogLevel getByLogLevelName(String logLevelName) {
            for (LogLevel logLevel : values()) {
                if (logLevel.logLevelName.equals(logLevelName)) {
                    return logLevel;
                }
            }
            return null;
        }
    }

    public static final String ROOT_FREJAEID_LOGGER_NAME = "com.ralvivia.frejaeid";
    private static final String HAZELCAST_LOGGER_NAME = "com.hazelcast";
    private static final String VERTX_LOGGER_NAME = "io.vertx";
    private static final String LITSEC_LOGGER_NAME = "se.litsec";
    private static final String ELEGNAMNDEN_LOGGER_NAME = "se.elegnamnden";
    private static final String PROTOCOL_MESSAGE_LOGGER_NAME = "PROTOCOL_MESSAGE";
    private static final String OPEN_SAML_LOGGER_NAME = "org.opensaml";
    private static final String SHIBBOLETH_LOGGER_NAME = "net.shibboleth.idp";
    private static final String XMLSEC_LOGGER_NAME = "org.apache.xml.security";
    private static final LogPattern logPattern = LogPattern.createDefaultLogPattern();
    private static final String DAILY_DATE_PATTERN = "'.'yyyy-MM-dd";
    public static final LogLevel DEFAULT_LOG_LEVEL = LogLevel.INFO;

    public static void setLoggingLevel(LogLevel logLevel) {
        // Only these six loggers get the level. The Hazelcast, Vert.x and XML security loggers
        // still receive appenders but keep whatever level they already had.
        List<String> loggerNames = Arrays.asList(ROOT_FREJAEID_LOGGER_NAME, PROTOCOL_MESSAGE_LOGGER_NAME,
                LITSEC_LOGGER_NAME, ELEGNAMNDEN_LOGGER_NAME, OPEN_SAML_LOGGER_NAME, SHIBBOLETH_LOGGER_NAME);

        for (String loggerName : loggerNames) {
            Logger logger = LogManager.getLogger(loggerName);
            if (logger != null) {
                logger.setLevel(Level.toLevel(logLevel.getLogLevelName()));
            }
        }
    }

    public static void setLoggingPatternBasedOnCmdOption(LoggingPattern loggingPattern) {
        logPattern.setPatternsBasedOnCmdOption(loggingPattern);
    }

    public static void addConsoleAppenders() {
        ConsoleAppender consoleAppender = new ConsoleAppender(logPattern.getLogPattern());
        addAppenderToLoggers(consoleAppender);
    }

    public static void addSyslogAppenders() {
        SyslogAppender syslogAppender = new SyslogAppender();
        syslogAppender.setLayout(logPattern.getLogPattern());
        // Sends to a syslog daemon on the local host under facility LOCAL1. Facility printing is
        // off, so the facility name stays out of the message text, while the header adds the
        // timestamp and host fields.
        syslogAppender.setSyslogHost("localhost");
        syslogAppender.setFacility("LOCAL1");
        syslogAppender.setFacilityPrinting(false);
        syslogAppender.setHeader(true);
        addAppenderToLoggers(syslogAppender);
    }

    public static void addFileAppenders(String filePath) throws IOException {
        // Rolls the file once a day. The closed file is renamed with a suffix of a dot followed by
        // year-month-day. Throws IOException when the file cannot be opened.
        DailyRollingFileAppender fileAppender = new DailyRollingFileAppender(
                    logPattern.getLogPattern(), filePath, DAILY_DATE_PATTERN);
        addAppenderToLoggers(fileAppender);
    }

    /**
     * Repeated calls add further appenders rather than replacing earlier ones, so calling the same
     * add method twice writes every line twice to that target.
     */
    private static void addAppenderToLoggers(Appender appender) {
        addAppenderToLogger(appender, LogManager.getLogger(ROOT_FREJAEID_LOGGER_NAME));
        addAppenderToLogger(appender, LogManager.getLogger(HAZELCAST_LOGGER_NAME));
        addAppenderToLogger(appender, LogManager.getLogger(VERTX_LOGGER_NAME));
        addAppenderToLogger(appender, LogManager.getLogger(LITSEC_LOGGER_NAME));
        addAppenderToLogger(appender, LogManager.getLogger(ELEGNAMNDEN_LOGGER_NAME));
        addAppenderToLogger(appender, LogManager.getLogger(PROTOCOL_MESSAGE_LOGGER_NAME));
        addAppenderToLogger(appender, LogManager.getLogger(OPEN_SAML_LOGGER_NAME));
        addAppenderToLogger(appender, LogManager.getLogger(SHIBBOLETH_LOGGER_NAME));
        addAppenderToLogger(appender, LogManager.getLogger(XMLSEC_LOGGER_NAME));
    }

    private static void addAppenderToLogger(Appender appender, Logger logger) {
        if (logger != null) {
            logger.addAppender(appender);
        }
    }

}
