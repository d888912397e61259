/*
 * Prints the loggable bean from the current LogContext as JSON inside a format string that the
 * subclass supplies. The #VALUES# marker in that format is replaced by the serialized bean, and
 * nothing is printed when no bean is set.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customconverter.loggablebean;

import com.ralvivia.frejaeid.commons.beans.log.LoggableBean;
import com.ralvivia.frejaeid.service.commons.util.LogContext;
import com.ralvivia.frejaeid.service.commons.util.log.LoggingJsonService;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Converter that prints values from {@link LoggableBean}.
 *
 */
public abstract class AbstractLoggableBeanConverter extends PatternConverter {
    protected static final String VALUES_PLACEHOLDER = "#VALUES#";

    private final LoggingJsonService loggingJsonService = new LoggingJsonService();

    @Override
    protected String convert(LoggingEvent event) {
        LoggableBean loggableBean = LogContext.get().getLoggableBean();

        // A missing bean yields an empty string, so the whole segment, prefix text included, drops
        // out of the line.
        if (loggableBean == null) {
            return "";
        }

        return getValuesFormat().replace(VALUES_PLACEHOLDER,
                loggingJsonService.serializeToLoggingJson(loggableBean));
    }

    protected abstract String getValuesFormat();
}
