/*
 * Extends log4j's pattern parser with extra conversion letters. When the base parser reaches a
 * conversion character, it calls finalizeConverter, which maps ten letters to custom converters
 * and passes any other letter back to log4j. Three of the ten (message, values and date-time) come
 * from subclass factory methods. That lets one switch serve both the JSON and the plain output
 * while the other seven converters are shared.
 */
package com.ralvivia.frejaeid.service.commons.util.log.patternparser;

import com.ralvivia.frejaeid.service.commons.util.log.customconverter.FlowConverter;
import com.ralvivia.frejaeid.service.commons.util.log.customconverter.MicroserviceNameConverter;
import com.ralvivia.frejaeid.service.commons.util.log.customconverter.MicroserviceVersionConverter;
import com.ralvivia.frejaeid.service.commons.util.log.customconverter.RequestConverter;
import com.ralvivia.frejaeid.service.commons.util.log.customconverter.SessionConverter;
import com.ralvivia.frejaeid.service.commons.util.log.customconverter.ThrowableConverter;
import com.ralvivia.frejaeid.service.commons.util.log.customconverter.UuidConverter;

import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;

abstract class AbstractPatternParser extends PatternParser {

    private static final char MESSAGE_CHAR = 'm';
    private static final char MICROSERVICE_NAME_CHAR = 'M';
    private static final char MICROSERVICE_VERSION_CHAR = 'V';

    private static final char FLOW_CHAR = 'f';
    private static final char UUID_CHAR = 'u';
    private static final char SESSION_CHAR = 's';
    private static final char REQUEST_CHAR = 'r';

    private static final char VALUES_CHAR = 'v';

    private static final char DATE_TIME_CHAR = 'd';
    private static final char THROWABLE_CHAR = 'e';

    public AbstractPatternParser(String pattern) {
        super(pattern);
    }

    @Override
    protected void finalizeConverter(char c) {
        // Letters log4j already defines, such as 'd', 'm' and 'r', are caught here first, so a
        // pattern that uses them gets these converters instead of the built-in ones.
        switch (c) {
        case MESSAGE_CHAR:
            // The pending literal text is cleared before the converter is added so it is not
            // emitted a second time. Each case builds its converter with no arguments, so any
            // width or alignment modifiers parsed for the letter are not handed to it.
            currentLiteral.setLength(0);
            addConverter(getMessageConverter());
            break;
        case MICROSERVICE_NAME_CHAR:
            currentLiteral.setLength(0);
            addConverter(new MicroserviceNameConverter());
            break;
        case MICROSERVICE_VERSION_CHAR:
            currentLiteral.setLength(0);
            addConverter(new MicroserviceVersionConverter());
            break;
        case FLOW_CHAR:
            currentLiteral.setLength(0);
            addConverter(new FlowConverter());
            break;
        case UUID_CHAR:
            currentLiteral.setLength(0);
            addConverter(new UuidConverter());
            break;
        case SESSION_CHAR:
            currentLiteral.setLength(0);
            addConverter(new SessionConverter());
            break;
        case REQUEST_CHAR:
            currentLiteral.setLength(0);
            addConverter(new RequestConverter());
            break;
        case VALUES_CHAR:
            currentLiteral.setLength(0);
            addConverter(getLoggableBeanConverter());
            break;
        case DATE_TIME_CHAR:
            currentLiteral.setLength(0);
            addConverter(getDateTimeConverter());
            break;
        case THROWABLE_CHAR:
            currentLiteral.setLength(0);
            addConverter(new ThrowableConverter());
            break;
        default:
            // Unknown letters and log4j's remaining ones, such as 'p' or 'c', fall through to the
            // standard handling.
            super.finalizeConverter(c);

        }
    }

    /**
     * finalizeConverter calls these three factories once per occurrence of their letter, so a
     * pattern containing '%m' twice asks getMessageConverter twice and gets two converters.
     */
    protected abstract PatternConverter getLoggableBeanConverter();

    protected abstract PatternConverter getDateTimeConverter();

    protected abstract PatternConverter getMessageConverter();
}
