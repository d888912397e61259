/*
 * Supplies the plain-text converters for the message ('m'), values ('v') and date-time ('d')
 * letters, so a pattern parsed by this class renders those three fields as plain text. Every other
 * letter is handled by the parent's switch or by log4j. Each factory returns a new converter for
 * each occurrence of its letter.
 */
package com.ralvivia.frejaeid.service.commons.util.log.patternparser;

import com.ralvivia.frejaeid.service.commons.util.log.customconverter.datetime.SimpleDateTimeConverter;
import com.ralvivia.frejaeid.service.commons.util.log.customconverter.loggablebean.SimpleLoggableBeanConverter;
import com.ralvivia.frejaeid.service.commons.util.log.customconverter.message.SimpleMessageConverter;

import org.apache.log4j.helpers.PatternConverter;

public class SimplePatternParser extends AbstractPatternParser {

    public SimplePatternParser(String pattern) {
        super(pattern);
    }

    @Override
    protected PatternConverter getLoggableBeanConverter() {
        return new SimpleLoggableBeanConverter();
    }

    @Override
    protected PatternConverter getDateTimeConverter() {
        return new SimpleDateTimeConverter();
    }

    @Override
    protected PatternConverter getMessageConverter() {
        return new SimpleMessageConverter();
    }

}
