package com.ralvivia.frejaeid.service.commons.util.log.customconverter.datetime;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Prints date in format yyyy-MM-dd HH:mm:ss,SSS in UTC timezone, followed by 'UTC'.
 *
 */
public class SimpleDateTimeConverter extends AbstractDateTimeConverter {
    /**
     * Used as a zone ID, separate from the quoted 'UTC' literal in the pattern.
     */
    private static final String UTC = "UTC";
    private static final String SIMPLE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS 'UTC'";

    @Override
    protected DateTimeFormatter getDateTimeFormatter() {
        // The zone is required because an Instant has no calendar fields, so yyyy or HH would fail
        // without it.
        return DateTimeFormatter.ofPattern(SIMPLE_TIME_FORMAT).withZone(ZoneId.of(UTC));
    }
}
