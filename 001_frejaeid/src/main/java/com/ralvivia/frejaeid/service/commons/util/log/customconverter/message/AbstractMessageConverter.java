/*
 * Base for converters that render a log event's message; convert only delegates to the subclass
 * hook, so all message formatting lives in getFormattedMessage.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customconverter.message;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Prints a message from log line.
 *
 */
public abstract class AbstractMessageConverter extends PatternConverter {
    @Override
    protected String convert(LoggingEvent event) {
        return getFormattedMessage(event);
    }

    protected abstract String getFormattedMessage(LoggingEvent event);
}
