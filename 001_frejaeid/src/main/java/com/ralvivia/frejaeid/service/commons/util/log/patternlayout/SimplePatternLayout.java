/*
 * A log4j pattern layout that parses its pattern with SimplePatternParser; unlike the JSON layout
 * it keeps the default ignoresThrowable, so appenders print stack traces separately.
 */
package com.ralvivia.frejaeid.service.commons.util.log.patternlayout;

import com.ralvivia.frejaeid.service.commons.util.log.patternparser.SimplePatternParser;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

public class SimplePatternLayout extends PatternLayout {
    public SimplePatternLayout(String pattern) {
        super(pattern);
    }

    @Override
    protected PatternParser createPatternParser(String pattern) {
        return new SimplePatternParser(pattern);
    }
}
