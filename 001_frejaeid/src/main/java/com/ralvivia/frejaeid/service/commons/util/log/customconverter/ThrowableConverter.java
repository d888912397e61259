/*
 * Turns an event's exception into an extra JSON member, `, "stacktrace" : "..."`, or an empty
 * string when the event carries no throwable. The full stack-trace text is first masked with the
 * rules for the event's logger. It is then escaped as JSON string content and put into the
 * template.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customconverter;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.ralvivia.frejaeid.service.commons.util.log.LogMessageMaskingService;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaCommonOperationVerticle;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Converts throwable content for logging into json format.
 */
public class ThrowableConverter extends PatternConverter {

    private final LogMessageMaskingService logMessageMaskingService = new LogMessageMaskingService();

    private static final String STACKTRACE_PLACEHOLDER = "#STACKTRACE#";
    /**
     * Starts with a comma so it can follow the previous JSON member directly.
     */
    private static final String STACKTRACE_FORMAT = ", \"stacktrace\" : \"" + STACKTRACE_PLACEHOLDER + "\"";

    @Override
    protected String convert(LoggingEvent event) {
        if (event.getThrowableInformation() == null) {
            return "";
        }
        // exception stack trace that is coming from exception logging
        String originalStackTrace = ExceptionUtils.getStackTrace(event.getThrowableInformation().getThrowable());
        // exception stack trace after original stack trace is masked
        String stackTraceToLog = logMessageMaskingService.getMessageToLog(originalStackTrace, event, FrejaCommonOperationVerticle.getMaskMessageRules());
        // Escaping quotes, backslashes and line breaks is what lets a multi-line trace sit inside
        // one JSON string value.
        String jsonCompatibleStacktrace = new String(JsonStringEncoder.getInstance().quoteAsString(stackTraceToLog));
        // String.replace swaps the placeholder literally, so characters in the trace carry no
        // regex meaning.
        return STACKTRACE_FORMAT.replace(STACKTRACE_PLACEHOLDER, jsonCompatibleStacktrace);
    }
}
