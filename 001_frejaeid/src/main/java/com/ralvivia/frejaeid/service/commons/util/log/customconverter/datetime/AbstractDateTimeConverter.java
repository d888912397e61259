/*
 * Formats the wall-clock time at the moment a log line is rendered, using a formatter that each
 * subclass supplies.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customconverter.datetime;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Converter that prints current time.
 *
 */
public abstract class AbstractDateTimeConverter extends PatternConverter {
    @Override
    protected String convert(LoggingEvent event) {
        // The event itself is not consulted, so the printed time is when this converter runs, not
        // when the event was created.
        return getDateTimeFormatter().format(Instant.now());
    }

    protected abstract DateTimeFormatter getDateTimeFormatter();
}
