/*
 * Holds the log4j layout in use and lets a logging-pattern option swap it for one of three preset
 * layouts. The presets are static shared instances, so two LogPattern objects built from the same
 * preset hold the same layout object.
 */
package com.ralvivia.frejaeid.service.commons.util.log;

import com.ralvivia.frejaeid.service.commons.enums.LoggingPattern;
import com.ralvivia.frejaeid.service.commons.util.log.patternlayout.JsonPatternLayout;
import com.ralvivia.frejaeid.service.commons.util.log.patternlayout.SimplePatternLayout;

import java.util.Objects;

import org.apache.log4j.PatternLayout;

public class LogPattern {

    private static final PatternLayout SIMPLE_LOG_PATTERN = new SimplePatternLayout(
            "%d %-5p %c - [microservice:%M flow:%f session:%s request:%r uuid:%u] %m %v%n");
    /**
     * Here %c{1} keeps only the last dot-separated segment of the logger name, so lines are
     * shorter than the full-class-name form.
     */
    private static final PatternLayout SIMPLE_SHORT_LOG_PATTERN = new SimplePatternLayout(
            "%d %-5p %c{1} - [ms:%M flow:%f ses:%s req:%r uuid:%u] %m %v%n");
    /**
     * %v and %e follow the quoted message with no comma between them, so whatever they expand to
     * must either be empty or bring its own leading comma for the line to stay valid JSON.
     */
    private static final PatternLayout JSON_LOG_PATTERN = new JsonPatternLayout(
            "{\"time\" : \"%d\", \"level\" : \"%-5p\", \"class\" : \"%c\", \"microservice\" : \"%M\", \"version\" : \"%V\", \"flow\" : \"%f\", \"session\" : \"%s\", \"request\" : \"%r\", \"uuid\" : \"%u\", \"message\" : \"%m\"%v%e}%n");

    private PatternLayout logPattern;

    public LogPattern(PatternLayout logPattern) {
        this.logPattern = logPattern;
    }

    public static LogPattern createDefaultLogPattern() {
        return new LogPattern(SIMPLE_LOG_PATTERN);
    }

    public static LogPattern createJsonLogPattern() {
        return new LogPattern(JSON_LOG_PATTERN);
    }

    /**
     * An option outside the three known values leaves the current layout unchanged, and a null
     * option makes the enum switch throw NullPointerException.
     */
    public void setPatternsBasedOnCmdOption(LoggingPattern loggingPattern) {
        switch (loggingPattern) {
        case SIMPLE_PATTERN:
            setLogPattern(SIMPLE_LOG_PATTERN);
            break;
        case SIMPLE_SHORT_PATTERN:
            setLogPattern(SIMPLE_SHORT_LOG_PATTERN);
            break;
        case JSON_PATTERN:
            setLogPattern(JSON_LOG_PATTERN);
            break;
        default:
            break;
        }
    }

    public PatternLayout getLogPattern() {
        return logPattern;
    }

    public void setLogPattern(PatternLayout logPattern) {
        this.logPattern = logPattern;
    }

    @Override
    public int hashCode() {
        return Objects.hash(logPattern);
    }

    /**
     * Equality, like the hash, looks only at the held layout and depends on how PatternLayout
     * compares itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LogPattern other = (LogPattern) obj;
        if (!Objects.equals(logPattern, other.logPattern))
            return false;
        return true;
    }
}
