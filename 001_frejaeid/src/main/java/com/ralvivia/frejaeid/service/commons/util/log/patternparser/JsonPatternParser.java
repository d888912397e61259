/*
 * Supplies the JSON converters for the message ('m'), values ('v') and date-time ('d') letters, so
 * a pattern parsed by this class renders those three fields as JSON. Every other letter is handled
 * by the parent's switch or by log4j. Each factory returns a new converter for each occurrence of
 * its letter.
 */
package com.ralvivia.frejaeid.service.commons.util.log.patternparser;

import com.ralvivia.frejaeid.service.commons.util.log.customconverter.datetime.JsonDateTimeConverter;
import com.ralvivia.frejaeid.service.commons.util.log.customconverter.loggablebean.JsonLoggableBeanConverter;
import com.ralvivia.frejaeid.service.commons.util.log.customconverter.message.JsonMessageConverter;

import org.apache.log4j.helpers.PatternConverter;

public class JsonPatternParser extends AbstractPatternParser {

    public JsonPatternParser(String pattern) {
        super(pattern);
    }

    @Override
    protected PatternConverter getLoggableBeanConverter() {
        return new JsonLoggableBeanConverter();
    }

    @Override
    protected PatternConverter getDateTimeConverter() {
        return new JsonDateTimeConverter();
    }

    @Override
    protected PatternConverter getMessageConverter() {
        return new JsonMessageConverter();
    }

}
