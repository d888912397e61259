package com.ralvivia.frejaeid.service.commons.util.log.customconverter;

import com.ralvivia.frejaeid.service.commons.util.LogContext;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Custom log4j converter, to extract session id from the log context.
 */
public class SessionConverter extends PatternConverter {

    @Override
    protected String convert(LoggingEvent event) {
        // The value is read when the event is formatted, from the current LogContext.
        return LogContext.get().getSessionId();
    }

}
