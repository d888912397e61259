/*
 * Returns the event's rendered message as it is, without the masking and JSON escaping that the
 * JSON variant applies.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customconverter.message;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Prints a message from log line.
 *
 */
public class SimpleMessageConverter extends AbstractMessageConverter {
    @Override
    protected String getFormattedMessage(LoggingEvent event) {
        return event.getRenderedMessage();
    }
}
