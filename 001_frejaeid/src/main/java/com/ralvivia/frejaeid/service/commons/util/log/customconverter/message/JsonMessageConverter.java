/*
 * Turns a log event's rendered message into text that can sit inside a JSON string, first passing
 * it through masking rules obtained from the verticle class.
 */
package com.ralvivia.frejaeid.service.commons.util.log.customconverter.message;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.ralvivia.frejaeid.service.commons.util.log.LogMessageMaskingService;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaCommonOperationVerticle;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Prints a message from log line that is formatted to json.
 *
 */
public class JsonMessageConverter extends AbstractMessageConverter {
    private final LogMessageMaskingService logMessageMaskingService = new LogMessageMaskingService();


    @Override
    protected String getFormattedMessage(LoggingEvent event) {
        String originalMessage = event.getRenderedMessage();
        // A null message becomes the literal text null and never reaches the masking service.
        String messageToLog = originalMessage == null ? "null"
                : logMessageMaskingService.getMessageToLog(originalMessage, event,
                        FrejaCommonOperationVerticle.getMaskMessageRules());
        // Escapes quotes, backslashes and control characters but adds no surrounding quotes, so
        // the layout pattern has to supply them.
        return new String(JsonStringEncoder.getInstance().quoteAsString(messageToLog));
    }
}
