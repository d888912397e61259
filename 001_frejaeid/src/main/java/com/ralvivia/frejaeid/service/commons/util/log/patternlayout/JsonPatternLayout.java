/*
 * A log4j pattern layout whose parser is JsonPatternParser, so pattern letters resolve to its
 * converters; returning false from ignoresThrowable tells appenders that this layout handles
 * exceptions itself.
 */
package com.ralvivia.frejaeid.service.commons.util.log.patternlayout;

import com.ralvivia.frejaeid.service.commons.util.log.patternparser.JsonPatternParser;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

public class JsonPatternLayout extends PatternLayout {

    public JsonPatternLayout(String pattern) {
        super(pattern);
    }

    @Override
    protected PatternParser createPatternParser(String pattern) {
        return new JsonPatternParser(pattern);
    }

    @Override
    public boolean ignoresThrowable() {
        return false;
    }
}
