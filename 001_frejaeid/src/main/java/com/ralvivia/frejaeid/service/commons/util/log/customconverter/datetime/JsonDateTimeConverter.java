/*
 * Supplies the ISO instant formatter to the base converter, so the time prints in UTC ending in Z,
 * with no zone offset.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customconverter.datetime;

import java.time.format.DateTimeFormatter;

/**
 * Prints {@link DateTimeFormatter#ISO_INSTANT} date.
 *
 */
public class JsonDateTimeConverter extends AbstractDateTimeConverter {
    @Override
    protected DateTimeFormatter getDateTimeFormatter() {
        return DateTimeFormatter.ISO_INSTANT;
    }
}
