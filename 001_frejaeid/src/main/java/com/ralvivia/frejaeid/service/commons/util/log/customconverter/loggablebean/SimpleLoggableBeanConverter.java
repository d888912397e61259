/*
 * Prefixes the serialized bean JSON with a pipe and a "Values:" label for plain-text log lines.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customconverter.loggablebean;

/**
 * Prints values in format | Values: ...
 *
 */
public class SimpleLoggableBeanConverter extends AbstractLoggableBeanConverter {
    private static final String VALUES_FORMAT = "| Values: " + VALUES_PLACEHOLDER;

    @Override
    protected String getValuesFormat() {
        return VALUES_FORMAT;
    }
}
