/*
 * Emits the bean as a "values" member; the leading comma lets it follow a preceding member inside
 * the same JSON object.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customconverter.loggablebean;

/**
 * Prints values in json format.
 *
 */
public class JsonLoggableBeanConverter extends AbstractLoggableBeanConverter {
    private static final String VALUES_FORMAT = ", \"values\" : " + VALUES_PLACEHOLDER;

    @Override
    protected String getValuesFormat() {
        return VALUES_FORMAT;
    }
}
